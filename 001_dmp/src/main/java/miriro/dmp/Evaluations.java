/*
 * Keeps one Valuation per triple of expert, alternative and criterion ids, and keeps that map in
 * step with the problem's elements and domains by listening to three sources of change. Public
 * setters and removers change the map, then push a sorted snapshot from getAll to the registered
 * EvaluationsListeners. readEvaluation fills entries silently, and readingComplete then sends a
 * single notification. Element events create null slots for expert/criterion pairs without sons,
 * drop entries for pairs that have sons, and rekey entries when an element is modified. Domain
 * events set to null any valuation whose domain instance changed or is no longer present.
 */
package miriro.dmp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import miriro.dmp.adjustments.Adjustments;
import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.adjustments.ElementsDomainsListener;
import miriro.dmp.framework.Framework;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.domains.FrameworkDomainsListener;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.FrameworkElementsListener;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.paremetervalidator.ParameterValidator;
import miriro.valuation.Valuation;
import miriro.valuation.domain.IDomain;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Evaluations implements FrameworkDomainsListener, ElementsDomainsListener, FrameworkElementsListener {

    /**
     * A key mapped to null is an open slot waiting for a valuation, which is different from an
     * absent key. rmEvaluation and the domain handlers keep the key and null the value.
     * rmEvaluationValue and the element handlers drop the key.
     */
    private Map<MyKey, Valuation>   _evaluationsValues = null;
    private Framework               _framework         = null;
    private Adjustments             _adjustments       = null;
    private FrameworkElements       _frameworkElements = null;
    private FrameworkDomains        _frameworkDomains  = null;
    private ElementsDomains         _elementsDomains   = null;
    /**
     * Set once by the constructor from the framework elements. The element handlers use these
     * managers to list elements and find their sons, and elementsDomainsChange uses them to turn
     * stored ids back into elements.
     */
    private ElementManager          _expertsManager    = null;
    private ElementManager          _alternativesManager = null;
    private ElementManager          _criterionsManager = null;
    private List<EvaluationsListener> _listeners        = null;
    /**
     * True only while the ELEMENT_MODIFY branch of frameworkChange rekeys entries. During that
     * time listeners get several intermediate notifications, and isInElementModify lets them tell
     * those apart from the final one.
     */
    private boolean                 _inElementModify   = false;

    /**
     * Orders snapshot rows by expert id, then alternative id, then criterion id, using
     * String.compareTo. For example, ("e1","a10","c9") sorts before ("e1","a2","c1") because the
     * character '1' is less than '2' at index 1 of the alternative id.
     */
    private class Sorter implements Comparable<Sorter> {
        String expert = null;
        String alternative = null;
        String criterion = null;
        Valuation valuation = null;
        
        @Override
        public int compareTo(Evaluations.Sorter o) {
            int result = 0;
            
            result = expert.compareTo(o.expert);
            if (result == 0)
                result = alternative.compareTo(o.alternative);
            if (result == 0)
                result = criterion.compareTo(o.criterion);
            
            return result;
        }
    }
    
    /**
     * Equality and hashCode cover all three ids, so separate instances built from the same ids
     * find the same map entry.
     */
    private class MyKey implements Cloneable {
        private String  _expert;
        private String  _alternative;
        private String  _criterion = null;

        public MyKey() {
            _alternative = null;
            _expert = null;
        }
        
        public void setExpert    (String expert)    { _expert    = expert; }
        public void setAlternative(String alternative) { _alternative = alternative; }
        public void setCriterion (String criterion) { _criterion = criterion; }

        /**
         * Maps an element type to the id stored for it, and returns null for any other type.
         */
        public String get(ProblemElementType type) {
            switch (type) {
                case Alternative:
                    return _alternative;
                case Expert:
                    return _expert;
                case Criterion:
                    return _criterion;
                default:
                    return null;
            }
        }

        @Override
        public String toString()
        {
            return new StringBuilder("[ ").append( _expert ).append(" : ").append( _alternative ).append(" : ").append( _criterion ).append(" ]").toString();
        }

        @Override
        public boolean equals(Object object) {
            if (this == object)
                return true;
            if (object == null)
                return false;
            if (object.getClass() != getClass())
                return false;
            final MyKey other = (MyKey) object;
            
            return new EqualsBuilder()
                .append(_expert,other._expert)
                .append(_alternative,other._alternative)
                .append(_criterion,other._criterion)
                .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 31)
                .append(_expert)
                .append(_alternative)
                .append(_criterion)
                .toHashCode();
        }

        /**
         * Gives the copy its own String instances for each non-null id, and keeps null ids as
         * null.
         */
        @Override
        public Object clone() {
            Object result = null;

            try {
                result = super.clone();
            } catch (Exception e) {
            }

            if (_expert != null)
                ((MyKey) result)._expert = new String(_expert); 
            else
                ((MyKey) result)._expert = null;

            if (_alternative != null)
                ((MyKey) result)._alternative = new String(_alternative); 
            else
                ((MyKey) result)._alternative = null;

            if (_criterion != null)
                ((MyKey) result)._criterion = new String(_criterion); 
            else
                ((MyKey) result)._criterion = null;

            return result;
        }
    }

    /**
     * The framework and adjustments are dereferenced at once to cache their element, domain and
     * manager objects. Registration with the three change sources comes last, after every field is
     * set.
     */
    public Evaluations(Framework framework, Adjustments adjustments) {
        _evaluationsValues = new HashMap<>();
        _listeners = new ArrayList<>();

        _framework = framework;
        _adjustments = adjustments;

        _frameworkElements = _framework.getFrameworkElements();
        _frameworkDomains  = _framework.getFrameworkDomains();
        _elementsDomains   = _adjustments.getElementsDomains();
        _expertsManager    = _frameworkElements.getElementManager( ProblemElementType.Expert );
        _alternativesManager = _frameworkElements.getElementManager( ProblemElementType.Alternative );
        _criterionsManager = _frameworkElements.getElementManager( ProblemElementType.Criterion );

        _frameworkElements.addFrameworkElementsListener( this );
        _frameworkDomains.addFrameworkDomainsListener( this );
        _elementsDomains.addElementsDomainsListener( this );
    }
    
    /**
     * Each element is checked for null and then for its expected type, in the order expert,
     * alternative, criterion, so the first bad argument in that order is the one reported. A wrong
     * type throws IllegalArgumentException.
     */
    private MyKey getKey( ProblemElement expert, ProblemElement alternative, ProblemElement criterion )
    {
        MyKey result = new MyKey();
        
        ParameterValidator.notNull( expert, "expert" );
        if (expert.getType() != ProblemElementType.Expert)
            throw new IllegalArgumentException("Illegal element type");
        result.setExpert( expert.getId() );
        
        ParameterValidator.notNull( alternative, "alternative" );
        if (alternative.getType() != ProblemElementType.Alternative)
            throw new IllegalArgumentException("Illegal element type");
        result.setAlternative( alternative.getId() );

        ParameterValidator.notNull( criterion, "criterion" );
        if (criterion.getType() != ProblemElementType.Criterion)
            throw new IllegalArgumentException("Illegal element type");
        result.setCriterion( criterion.getId() );

       return result;
    }
    
    public void setEvaluation( ProblemElement expert, ProblemElement alternative, ProblemElement criterion, Valuation valuation )
    {
        // put replaces any earlier value. Listeners get EVALUATIONS_MODIFY with a null oldValue
        // and the full snapshot as newValue, even when the stored value did not change.
        _evaluationsValues.put(getKey( expert, alternative, criterion ), valuation);
        notifyEvaluationsChange(this, EvaluationsListener.EVALUATIONS_MODIFY, null, getAll());  
    }

    /**
     * Intended for bulk loading without a notification per entry. The caller must call
     * readingComplete afterwards so that listeners see the loaded state.
     */
    public void readEvaluation( ProblemElement expert, ProblemElement alternative, ProblemElement criterion, Valuation valuation )
    {
        _evaluationsValues.put(getKey( expert, alternative, criterion ), valuation);
    }

    public void readingComplete() {
        notifyEvaluationsChange( this, EvaluationsListener.EVALUATIONS_MODIFY, null, getAll() );
    }
    
    public Valuation getEvaluation( ProblemElement expert, ProblemElement alternative, ProblemElement criterion ) {
        return _evaluationsValues.get( getKey( expert, alternative, criterion ) );
    }

    public void rmEvaluation( ProblemElement expert, ProblemElement alternative, ProblemElement criterion )
    {
        MyKey key = getKey( expert, alternative, criterion );
        
        // If the key is absent, nothing changes and no event is sent. If it is present, the key
        // stays with a null value, so the slot is kept.
        if (_evaluationsValues.containsKey(key)) {
            _evaluationsValues.put( key, null );
            notifyEvaluationsChange(this, EvaluationsListener.EVALUATIONS_MODIFY, null, getAll());
        }
    }

    /**
     * Unlike rmEvaluation, this deletes the key. Each call that removes a key sends its own
     * notification, so loops in frameworkChange may send several.
     */
    private void rmEvaluationValue( ProblemElement expert, ProblemElement alternative, ProblemElement criterion )
    {
        MyKey key = getKey( expert, alternative, criterion );
        
        if (_evaluationsValues.containsKey(key)) {
            _evaluationsValues.remove(key);
            notifyEvaluationsChange( this, EvaluationsListener.EVALUATIONS_MODIFY, null, getAll() );
        }
    }
    
    /**
     * Each row is {expertId, alternativeId, criterionId, valuation}, and the valuation may be
     * null. An empty map gives a zero-length array.
     */
    public Object[][] getAll() {
        List<Object[]>      result = new LinkedList<>();
        
        List<Sorter> temp = new LinkedList<>();
        for( MyKey key : _evaluationsValues.keySet() ) {
            
            Sorter s = new Sorter();
            s.expert = key.get(ProblemElementType.Expert);
            s.alternative = key.get(ProblemElementType.Alternative);
            s.criterion = key.get(ProblemElementType.Criterion);
            s.valuation = _evaluationsValues.get(key);
            
            temp.add(s);
        }
        
        Collections.sort(temp);
        
        for( Sorter e : temp ) {
            result.add(new Object[] { e.expert, e.alternative, e.criterion, e.valuation });
        }
        
        return result.toArray(new Object[0][0]);
    }

    public void clear()
    {
        // Skipped when the map is already empty, so repeated resets send NEW_EVALUATIONS only
        // once.
        if (_evaluationsValues.size() != 0)
        {
            _evaluationsValues.clear();
            notifyEvaluationsChange(this, EvaluationsListener.NEW_EVALUATIONS, null, getAll());
        }
    }
    
    public void addEvaluationsListener( EvaluationsListener listener ) {
        _listeners.add( listener );
        // Only the newly added listener gets this initial NEW_EVALUATIONS snapshot. The list
        // accepts duplicates, so a listener added twice is called twice for every later event.
        listener.evaluationsChange( this, EvaluationsListener.NEW_EVALUATIONS, null, getAll() );  
    }
    
    public void removeEvaluationsListener( EvaluationsListener listener ) { _listeners.remove( listener ); }
    public void notifyEvaluationsChange(Object source, String property, Object oldValue, Object newValue) {
        // Listeners are called synchronously in the order they were registered.
        for( EvaluationsListener listener : _listeners ) {
            listener.evaluationsChange( source, property, oldValue, newValue );
        }
    }
     
    public boolean isInElementModify() { return _inElementModify; }
    
    @Override
    // FrameworkElementsListener
    public void frameworkChange(Object source, String property, Object oldValue, Object newValue) {
        
        // NEW_FRAMEWORK, FRAMEWORK_ELEMENTS_CLEAR and FRAMEWORK_ELEMENTS_CHANGE all discard every
        // evaluation.
        if (FrameworkElementsListener.NEW_FRAMEWORK.equals( property ) ) {
        
            clear();
            
        } else if (FrameworkElementsListener.FRAMEWORK_ELEMENTS_CLEAR.equals( property ) ) {
            
            clear();
            
        } else if ( FrameworkElementsListener.FRAMEWORK_ELEMENTS_CHANGE.equals( property ) ) {
            
            clear();
            
        } else if ( FrameworkElementsListener.NEW_ELEMENT.equals( property ) ) {
            
            // Rebuilds slots from the full current element lists, not from the added element
            // alone. For example, take experts e1 and e2 where e2 has a son, criterion c1, and
            // alternatives a1 and a2. The slots (e1,a1,c1) and (e1,a2,c1) are added, and any
            // entries for e2 are removed.
            ProblemElement[] experts = _expertsManager.getAll();
            ProblemElement[] alternatives = _alternativesManager.getAll();
            ProblemElement[] criterions = _criterionsManager.getAll();
            
            for (ProblemElement expert : experts ) {
                final ProblemElement[] expertSons = _expertsManager.getElementSons( expert );
                
                for (ProblemElement criterion : criterions ) {
                    final ProblemElement[] criterionSons = _criterionsManager.getElementSons( criterion );

                    // definir evaluación sólo en la propia pareja experto-criterio 
                    if ( expertSons.length == 0 && criterionSons.length == 0) {
                        for (ProblemElement alternative : alternatives ) {
                            MyKey key = getKey( expert, alternative, criterion );
                            if ( !_evaluationsValues.containsKey(key) ) {
                                // Each new null slot sends its own EVALUATIONS_MODIFY through
                                // setEvaluation.
                                setEvaluation(expert, alternative, criterion, null);
                               
                            }
                        }
                    } else {
                        // eliminar evaluación en la propia pareja cuando se le agregan hijos
                        for (ProblemElement alternative : alternatives ) {
                            MyKey key = getKey( expert, alternative, criterion );
                            if ( _evaluationsValues.containsKey(key) )
                                rmEvaluationValue( expert, alternative, criterion );
                        }
                    }
                }
            }
            
        } else if ( FrameworkElementsListener.ELEMENT_REMOVE.equals( property ) ) {
            
            ProblemElement[] experts = _expertsManager.getAll();
            ProblemElement[] alternatives = _alternativesManager.getAll();
            ProblemElement[] criterions = _criterionsManager.getAll();
            // Collects every key that is still valid, meaning an expert and criterion without sons
            // combined with each alternative, so stale entries can be found afterwards.
            Set<MyKey>          keys = new HashSet<>();
            
            for (ProblemElement expert : experts ) {

                final ProblemElement[] expertSons = _expertsManager.getElementSons( expert );
                
                for (ProblemElement criterion : criterions ) {

                    final ProblemElement[] criterionSons = _criterionsManager.getElementSons( criterion );
                    
                    for (ProblemElement alternative : alternatives ) {
                        
                        if ( expertSons.length == 0 && criterionSons.length == 0) {
                            
                            MyKey key = getKey( expert, alternative, criterion );
                            keys.add(key);
                            if ( !_evaluationsValues.containsKey(key) ) {                                
                                setEvaluation(expert, alternative, criterion, null);
                             }

                        } else {
                            
                            // Entries for pairs that have sons are deleted. When no such entry
                            // exists, rmEvaluationValue changes nothing.
                            rmEvaluationValue( expert, alternative, criterion );
                        }
                    }
                }
                
            }

            // The keys are copied into an array first so that entries can be removed without
            // changing the key set while it is being iterated.
            MyKey[] auxKeys = _evaluationsValues.keySet().toArray( new MyKey[0] );
            boolean notify = false;
            // Any entry not in the valid set is dropped, such as one naming the removed element,
            // and a single notification covers all of them.
            for (MyKey auxKey:auxKeys) {
                if (!keys.contains(auxKey)) {
                    _evaluationsValues.remove( auxKey );
                    notify = true;
                }
            }

            if( notify )
                notifyEvaluationsChange(this, EvaluationsListener.EVALUATIONS_MODIFY, null, getAll());

        } else if ( FrameworkElementsListener.ELEMENT_MODIFY.equals( property ) ) {
            
            // Set before any rekeying, so every intermediate notification sent from this branch
            // sees isInElementModify as true.
            _inElementModify = true;
            
            ProblemElement[] experts = _expertsManager.getAll();
            ProblemElement[] alternatives = _alternativesManager.getAll();
            ProblemElement[] criterions = _criterionsManager.getAll();
            
            // oldValue is the element as it was and newValue is the element as it is now. Both
            // must be ProblemElement instances, otherwise the cast throws.
            ProblemElement oldElement = (ProblemElement) oldValue;
            ProblemElement newElement = (ProblemElement) newValue;
            
            for (ProblemElement expert : experts ) {

                final ProblemElement[] expertSons = _expertsManager.getElementSons( expert );
                
                for (ProblemElement criterion : criterions ) {

                    final ProblemElement[] criterionSons = _criterionsManager.getElementSons( criterion );
                    
                    // en el caso en que el elemento modificado está en clave
                    if ( expertSons.length == 0 && criterionSons.length == 0 ) {
                        
                        for (ProblemElement alternative : alternatives ) {
                            
                          boolean             modifyEvaluations = true;
                          ProblemElement      newExpert = expert;
                          ProblemElement      oldExpert = expert;
                          ProblemElement      newCriterion = criterion;
                          ProblemElement      oldCriterion = criterion;
                          ProblemElement      newAlternative = alternative;
                          ProblemElement      oldAlternative = alternative;
                              
                          // The new element is compared with the current expert, then the
                          // alternative, then the criterion. Only the first role that matches
                          // takes the old element in the old key.
                          if (newElement.equals(expert) ){
                              
                              oldExpert = oldElement;
                              newExpert = newElement;
                              
                          } else if (newElement.equals(alternative) ){
                              
                              oldAlternative = oldElement;
                              newAlternative = newElement;
                              
                          } else if (newElement.equals(criterion) ){
                              
                              oldCriterion = oldElement;
                              newCriterion = newElement;
                              
                          } else
                                modifyEvaluations = false;
                          
                          if (modifyEvaluations) {
                              
                              // The old key is removed and the existing value, possibly null, is
                              // stored under the new key, so a key that did not change keeps its
                              // value; when there was no old entry a null slot is created.
                              if (_evaluationsValues.containsKey( getKey( oldExpert, oldAlternative, oldCriterion ) ) ) {

                                  // The value is read before the old entry is deleted, so it can
                                  // be stored under the new key.
                                  Valuation valuation = getEvaluation(oldExpert, oldAlternative, oldCriterion);
                                  rmEvaluationValue( oldExpert, oldAlternative, oldCriterion );
                                  setEvaluation(newExpert, newAlternative, newCriterion, valuation);

                              } else
                                  setEvaluation(newExpert, newAlternative, newCriterion, null);

                          }
                      }
                        
                    } else {

                        for (ProblemElement alternative : alternatives ) {

                            // For pairs with sons, only an entry still keyed by the old element is
                            // dropped. No new slot is created.
                            if (newElement.equals(expert) ) {
                                
                                if (_evaluationsValues.containsKey( getKey( oldElement, alternative, criterion ) ) )
                                    rmEvaluationValue( oldElement, alternative, criterion );
                                
                            } else if (newElement.equals(alternative) ) {
                                
                                if (_evaluationsValues.containsKey( getKey( expert, oldElement, criterion ) ) )
                                    rmEvaluationValue( expert, oldElement, criterion );
                                
                            } else if (newElement.equals(criterion) ) {
                                
                                if (_evaluationsValues.containsKey( getKey( expert, alternative, oldElement ) ) ) 
                                    rmEvaluationValue( expert, alternative, oldElement );
                            }
                        }
                    }
                }
                
            }

            // Cleared before the closing notification, so only this last EVALUATIONS_MODIFY
            // reports isInElementModify as false.
            _inElementModify = false;
            notifyEvaluationsChange(this, EvaluationsListener.EVALUATIONS_MODIFY, null, getAll());
            
        }

    }

    // ElementsDomainsListener
    @Override
    public void elementsDomainsChange(Object source, String property, Object oldValue, Object newValue) {
        
        if (ElementsDomainsListener.NEW_ELEMENTS_DOMAINS.equals( property ) ) {
            
            // A new set of element domains discards every evaluation.
            clear();
            
        } else if (ElementsDomainsListener.ELEMENTS_DOMAINS_CHANGE.equals( property ) ) {

            // The whole recheck is skipped while the framework elements are still sending their
            // own notifications.
            if (!_frameworkElements.isNotifying()) {

                boolean notify = false;

                if (_evaluationsValues.size() > 0) {

                    // Putting null under an existing key does not change the map's structure, so
                    // this iteration over keySet can continue.
                    for (MyKey key : _evaluationsValues.keySet()) {

                        Valuation valuation = _evaluationsValues.get(key);

                        if (valuation != null) {
                            
                            // Stored ids are resolved back to elements so that the domain expected
                            // for the triple can be generated again.
                            ProblemElement expert = _expertsManager.get(key.get(ProblemElementType.Expert));
                            ProblemElement alternative = _alternativesManager.get(key.get(ProblemElementType.Alternative));
                            ProblemElement criterion = _criterionsManager.get(key.get(ProblemElementType.Criterion));


                            // Index 1 of the returned array is read as the triple's domain. A null
                            // result means no domain applies, and the valuation is then set to
                            // null.
                            Object[] generateDomain = _elementsDomains.generateDomain(expert, alternative, criterion);

                            if (generateDomain != null) {
                                
                                IDomain domain = (IDomain) generateDomain[1];

                                // The check uses identity, so a valuation loses its value whenever
                                // its domain is a different instance, even an equal one.
                                if (valuation.getDomain() != domain) {
                                    notify = true;
                                    _evaluationsValues.put(key, null);
                                }

                            } else {

                                notify = true;
                                _evaluationsValues.put(key, null);

                            }
                        }

                    }
                }
                
                if(notify) {
                    notifyEvaluationsChange(this, EvaluationsListener.EVALUATIONS_MODIFY, null, getAll());
                }
            }
        }
        
    }

    // FrameworkDomainsListener
    @Override
    public void frameworkDomainsChange(Object source, String property, Object oldValue, Object newValue) {
        
        if (FrameworkDomainsListener.NEW_FRAMEWORK_DOMAINS.equals( property ) ) {
            
            // A new set of framework domains discards every evaluation.
            clear();

        } else if (FrameworkDomainsListener.DOMAIN_CHANGE.equals( property ) ) {

            boolean notify = false;
            
            if (_evaluationsValues.size() > 0) {
                
                for (MyKey key : _evaluationsValues.keySet()) {

                    Valuation valuation = _evaluationsValues.get(key);

                    if (valuation != null) {

                        // oldValue is the domain that changed. Only valuations holding that exact
                        // instance are set to null, and their keys stay.
                        if (valuation.getDomain() == oldValue) {
                            
                            notify = true;
                            
                            _evaluationsValues.put(key, null);
                        }
                    }
                }
            }
            
            if( notify )
                notifyEvaluationsChange(this, EvaluationsListener.EVALUATIONS_MODIFY, null, getAll());
            
        } else if (FrameworkDomainsListener.DOMAIN_REMOVE.equals( property ) ) {
            
            boolean notify = false;
            
            if (_evaluationsValues.size() > 0) {
            
                // These are the domains left after the removal. A valuation whose domain instance
                // is not among them is set to null.
                IDomain[] domains = _frameworkDomains.getAllDomains();

                for (MyKey key : _evaluationsValues.keySet()) {

                    Valuation valuation = _evaluationsValues.get(key);

                    if (valuation != null) {

                        int numDomain = 0;
                        boolean find = false;

                        IDomain domain = valuation.getDomain();

                        // A linear search by identity. For example, with domains [d1, d2] and a
                        // valuation on d3, numDomain reaches 2, find stays false, and the slot is
                        // set to null.
                        while ((numDomain < domains.length) && (!find)) {
                            if (domains[numDomain] == domain)
                                find = true;
                            else
                                numDomain++;
                        }

                        if (!find) {

                            _evaluationsValues.put(key, null);
                            notify = true;
                        }
                    }
                }
            }
            
            if( notify )
                notifyEvaluationsChange(this, EvaluationsListener.EVALUATIONS_MODIFY, null, getAll());
        }
        
    }

}
