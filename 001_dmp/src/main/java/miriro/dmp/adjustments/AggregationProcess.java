/*
 * Stores, for the expert and criterion hierarchies, which aggregation operator and weights combine
 * each node's sons, plus a flag that marks an operator as fixed. Each hierarchy uses three maps
 * with matching keys. The null key stands for the root, and entries are made for non-leaf elements
 * on the first two levels below it. setExpertOperator and setCriterionOperator update one node and
 * return its unfixed non-leaf sons for the caller to update next. isValid checks that every key
 * has an operator and that weighted operators have weights. Every mutating method notifies
 * listeners.
 */
package miriro.dmp.adjustments;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import miriro.aggregationoperator.AggregationOperator;
import miriro.aggregationoperator.WeightedAggregationOperator;
import miriro.dmp.framework.Framework;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.paremetervalidator.ParameterValidator;

public class AggregationProcess {
	
	//Constantes
	public static final String CRITERIA = "CRITERIA";
	/**
	 * These two strings select the hierarchy in createElement and are the only values aggregateBy
	 * accepts.
	 */
	public static final String EXPERTS = "EXPERTS";
	
	//Atributos
	private Framework _framework;
	/**
	 * Both managers are looked up once in the constructor; the hierarchy is read from them again
	 * in initialization, setOperator and isValid.
	 */
	private ElementManager _expertsManager;
	private ElementManager _criteriaManager;
	/**
	 * The three expert maps share the keys built by createElement; a key with a null operator
	 * means none has been chosen yet, which isValid rejects.
	 */
	private Map<ProblemElement, AggregationOperator> _expertsOperators;
	private Map<ProblemElement, Boolean> _fixedExpertsOperators;
	private Map<ProblemElement, Object> _expertsOperatorsWeights;
	private Map<ProblemElement, AggregationOperator> _criteriaOperators;
	private Map<ProblemElement, Boolean> _fixedCriteriaOperators;
	private Map<ProblemElement, Object> _criteriaOperatorsWeights;
	/**
	 * Defaults to CRITERIA in createStructure, so clear resets it too.
	 */
	private String _aggregateBy;
	private List<AggregationProcessListener> _listeners = new LinkedList<AggregationProcessListener>();
	
	//Construtor
	private AggregationProcess(){
		// Builds empty maps only; the managers are not set yet, so initialization has to wait for
		// the public constructor.
		createStructure();
	}
	
	public AggregationProcess(Framework framework){
		this();
		_framework = framework;
		FrameworkElements frameworkElements = _framework.getFrameworkElements();
		_criteriaManager = frameworkElements.getElementManager(ProblemElementType.Criterion);
		_expertsManager = frameworkElements.getElementManager(ProblemElementType.Expert);
		// Runs after both managers are assigned, since initialization reads them.
		initialization();
	}
	
	//Métodos privados
	private void createStructure(){
		_expertsOperators = new HashMap<ProblemElement, AggregationOperator>();
		_fixedExpertsOperators = new HashMap<ProblemElement, Boolean>();
		_expertsOperatorsWeights = new HashMap<ProblemElement, Object>();
		_criteriaOperators = new HashMap<ProblemElement, AggregationOperator>();
		_fixedCriteriaOperators = new HashMap<ProblemElement, Boolean>();
		_criteriaOperatorsWeights = new HashMap<ProblemElement, Object>();
		_aggregateBy = AggregationProcess.CRITERIA;
	}
	
	private void initialization(){
		// Typed as String so that the null argument below selects the id-taking getElementSons
		// rather than the ProblemElement one.
		String id = null;
		//Itera sobre os experts da raiz
		createElement(null, AggregationProcess.EXPERTS);
		// Registers the root under the null key, then each root son that has sons, then each son
		// of those that itself has sons; leaves and deeper levels get no entry. For example, root
		// son A with son B, where B has son C, gives the keys null, A and B.
		for (ProblemElement son : _expertsManager.getElementSons(id)){
			if (_expertsManager.getElementSons(son).length > 0){
				//Expert da raiz
				createElement(son, AggregationProcess.EXPERTS);
				//Itera sobre os experts do expert
				for (ProblemElement subSon : _expertsManager.getElementSons(son)){
					if (_expertsManager.getElementSons(subSon).length > 0){
						//Expert do expert
						createElement(subSon, AggregationProcess.EXPERTS);
					}
				}
			}
		}
		//Itera sobre os criterios da raiz
		createElement(null, AggregationProcess.CRITERIA);
		// The same two-level walk for criteria, reusing the null id for the root.
		for (ProblemElement son : _criteriaManager.getElementSons(id)){
			if (_criteriaManager.getElementSons(son).length > 0){
				//Criterio da raiz
				createElement(son, AggregationProcess.CRITERIA);
				//Itera sobre os criterios do criterio
				for (ProblemElement subSon : _criteriaManager.getElementSons(son)){
					if (_criteriaManager.getElementSons(subSon).length > 0){
						//Criterio do criterio
						createElement(subSon, AggregationProcess.CRITERIA);
					}
				}
			}
		}
	}
	
	private void createElement(ProblemElement problemElement, String elementType){
		if (elementType.equals(AggregationProcess.CRITERIA)){
			// Puts overwrite, so a repeated call resets the node to no operator, not fixed and no
			// weights.
			_criteriaOperators.put(problemElement, null);
			_fixedCriteriaOperators.put(problemElement, false);
			_criteriaOperatorsWeights.put(problemElement, null);
		}
		else{
			_expertsOperators.put(problemElement, null);
			_fixedExpertsOperators.put(problemElement, false);
			_expertsOperatorsWeights.put(problemElement, null);
		}
		
	}
	
	//Métodos públicos
	public void aggregateBy(String elementType){
		ParameterValidator.notNull(elementType, "elementType");
		// Only the two class constants pass; any other string throws before the state or the
		// listeners are touched.
		if (!(elementType.equals(AggregationProcess.CRITERIA) || (elementType.equals(AggregationProcess.EXPERTS)))){
			throw new IllegalArgumentException("Illegal element type.");
		}
		_aggregateBy = elementType;
		notifyAggregationProcessChange(this, AggregationProcessListener.AGGREGATION_PROCESS_CHANGE, null, null);
	}
	
	public String getAggregateBy(){
		return _aggregateBy;
	}
	
	/**
	 * Overwrites the element's operator and weights. Returns its direct non-leaf sons whose
	 * operator is not fixed (a son with no entry is not fixed), so the caller can pass the change
	 * down to them. Listeners are
	 * notified after the maps are updated.
	 */
	private ProblemElement[] setOperator(ProblemElement problemElement, AggregationOperator newOperator, Object newWeights,
												Map<ProblemElement, AggregationOperator> operators,
												Map<ProblemElement, Boolean> fixedOperators,
												Map<ProblemElement, Object> operatorsWeights,
												ElementManager elementManager){
		// The node's own fixed flag is not consulted, and a node without an entry gains one here,
		// which isValid will then check.
		operators.put(problemElement, newOperator);
		operatorsWeights.put(problemElement, newWeights);
		List<ProblemElement> result = new LinkedList<ProblemElement>();
		for (ProblemElement son : elementManager.getElementSons(problemElement)){
			if (elementManager.getElementSons(son).length > 0){
				// A missing flag counts as not fixed, and leaf sons are never returned. For
				// example, sons X (has sons, unfixed), Y (has sons, fixed) and Z (leaf) give [X].
				if (!Boolean.TRUE.equals(fixedOperators.get(son))){
					result.add(son);
				}
			}
		}
		notifyAggregationProcessChange(this, AggregationProcessListener.AGGREGATION_PROCESS_CHANGE, null, null);
		return result.toArray(new ProblemElement[0]);
	}
	
	public ProblemElement[] setExpertOperator(ProblemElement expert, AggregationOperator newOperator, Object newWeights){
		return setOperator(expert, newOperator, newWeights, _expertsOperators, _fixedExpertsOperators, _expertsOperatorsWeights, _expertsManager);
	}
	
	public ProblemElement[] setCriterionOperator(ProblemElement criterion, AggregationOperator newOperator, Object newWeights){
		return setOperator(criterion, newOperator, newWeights, _criteriaOperators, _fixedCriteriaOperators, _criteriaOperatorsWeights, _criteriaManager);
	}
	
	public void fixExpertOpertor(ProblemElement expert, boolean fix){
		// Stores the flag even for an element that initialization did not register; setOperator
		// reads it when deciding which sons to return.
		_fixedExpertsOperators.put(expert, fix);
		notifyAggregationProcessChange(this, AggregationProcessListener.AGGREGATION_PROCESS_CHANGE, null, null);
	}
	
	public void fixCriterionOpertor(ProblemElement criterion, boolean fix){
		_fixedCriteriaOperators.put(criterion, fix);
		notifyAggregationProcessChange(this, AggregationProcessListener.AGGREGATION_PROCESS_CHANGE, null, null);
	}
	
	public AggregationOperator getExpertOperator(ProblemElement expert){
		return _expertsOperators.get(expert);
	}
	
	public AggregationOperator getCriterionOperator(ProblemElement criterion){
		return _criteriaOperators.get(criterion);
	}
	
	public boolean getFixedExpertOperator(ProblemElement expert){
		// A missing entry reads as false instead of failing while unboxing null.
		return Boolean.TRUE.equals(_fixedExpertsOperators.get(expert));
	}
	
	public boolean getFixedCriterionOperator(ProblemElement criterion){
		return Boolean.TRUE.equals(_fixedCriteriaOperators.get(criterion));
	}
	
	public Object getExpertOperatorWeights(ProblemElement expert){
		return _expertsOperatorsWeights.get(expert);
	}
	
	public Object getCriterionOperatorWeights(ProblemElement criterion){
		return _criteriaOperatorsWeights.get(criterion);
	}
	
	public boolean isValid(){
		
		//Valida semânticamente os operadores de agregação dos experts com hierarquia.
		if (_expertsManager.getAll().length > 1){
			for (ProblemElement key : _expertsOperators.keySet()){
				AggregationOperator operator = _expertsOperators.get(key);
				//Operador de agregação não definido?
				if (operator == null){
					return false;
				}
				//Operador de agregação ponderado?
				if (operator instanceof WeightedAggregationOperator){
					//Operador de agregação ponderado sem definição de pesos?
					Object weights = _expertsOperatorsWeights.get(key);
					if (weights == null){
						return false;
					}
				}
			}
		}
		
		//Valida semânticamente os operadores de agregação dos critérios com hierarquia.
		if (_criteriaManager.getAll().length > 1){
			for (ProblemElement key : _criteriaOperators.keySet()){
				AggregationOperator operator = _criteriaOperators.get(key);
				//Operador de agregação não definido?
				if (operator == null){
					return false;
				}
				//Operador de agregação ponderado?
				if (operator instanceof WeightedAggregationOperator){
					//Operador de agregação ponderado sem definição de pesos?
					Object weights = _criteriaOperatorsWeights.get(key);
					if (weights == null){
						return false;
					}
				}
			}
		}
		return true;
	}
	
	public void clear(){
		createStructure();
		// Rebuilds all six maps from the current hierarchy, which drops every chosen operator,
		// weight and fixed flag and resets aggregation to CRITERIA.
		initialization();
		notifyAggregationProcessChange(this, AggregationProcessListener.AGGREGATION_PROCESS_CHANGE, null, null);
	}
	
	public void addAggregationProcessListener(AggregationProcessListener aggregationProcessListener){
		_listeners.add(aggregationProcessListener);
		// The new listener is called immediately, so it starts in sync with the current state.
		aggregationProcessListener.aggregationProcessChange(this, AggregationProcessListener.AGGREGATION_PROCESS_CHANGE, null, null);
	}
	
	public void removeAggregationProcessListener(AggregationProcessListener aggregationProcessListener){
		_listeners.remove(aggregationProcessListener);
	}
	
	public void notifyAggregationProcessChange(Object source, String property, Object oldValue, Object newValue){
		// Walks the live list, so listeners must not add or remove listeners while they are being
		// notified.
		for(AggregationProcessListener listener : _listeners){
			listener.aggregationProcessChange(source, property, oldValue, newValue);
		}
	}
}
