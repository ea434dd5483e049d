/*
 * Holds all ProblemElement objects of one ProblemElementType, keyed by id, and forms them into a
 * tree through each element's parent id. Every change is reported through the owning
 * FrameworkElements, which fans it out to its listeners. For Criterion managers the cost flag
 * follows the tree shape: a criterion with children gets cost null and a leaf gets a non-null
 * Boolean. add and rm keep that rule as children come and go, and modifyElementCost enforces it.
 * Results that list elements are sorted by id through ProblemElement.compareTo.
 */
package miriro.dmp.framework.elements;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miriro.paremetervalidator.ParameterValidator;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ElementManager implements Cloneable {

	// Data members
	private ProblemElementType _type;
	private Map<String, ProblemElement> _elements;
	private FrameworkElements _frameworkElements;

	private ElementManager(final FrameworkElements frameworkElements) {
		super();
		_frameworkElements = frameworkElements;
		_elements = new HashMap<String, ProblemElement>();
	}

	public ElementManager(final ProblemElementType type,
			final FrameworkElements frameworkElements) {
		this(frameworkElements);
		setType(type);
	}

	/**
	 * Changing the type empties the manager, because stored elements of the old type would no
	 * longer pass the type checks; clear also fires an event.
	 */
	public void setType(final ProblemElementType type) {
		// Parameter validation
		ParameterValidator.notNull(type, "type");
		_type = type;
		clear();
	}

	public ProblemElementType getType() {
		return _type;
	}

	/**
	 * Rejects elements of another type or with an id already present. For criteria, a parent that
	 * is present loses its leaf cost (set to null) because it now has a child; a parent id not
	 * stored here is left alone.
	 */
	public void add(final ProblemElement element) {
		// Parameter validation
		ParameterValidator.notNull(element, "element");
		// Validate element type
		if (!_type.equals(element.getType())) {
			throw new IllegalArgumentException("Illegal element type.");
		}
		if (_elements.containsKey(element.getId())) {
			throw new IllegalArgumentException("Illegal element id.");
		}
		_elements.put(element.getId(), element);
		if(ProblemElementType.Criterion == _type && _elements.get(element.getParent()) != null) {
			_elements.get(element.getParent()).setCost(null);
		}	
		_frameworkElements.notifyProblemChange(this,
				FrameworkElementsListener.NEW_ELEMENT, null, element);
	}

	/**
	 * The renamed element is a clone with the new id, so listeners get the untouched old object
	 * and the new one in ELEMENT_MODIFY. Each child gets the new parent id and is renamed in turn
	 * by swapping the first literal occurrence of idOld in its own id: renaming "c1" to "c9" turns
	 * child "c1.a" into "c9.a". A child whose id lacks idOld keeps it, because the recursive call
	 * returns early on equal ids. Children's events fire before the parent's.
	 */
	public void modifyId(String idOld, String idNew) {
		ParameterValidator.notNull(idOld, "idOld");
		ParameterValidator.notEmpty(idOld, "idOld");
		ParameterValidator.notNull(idNew, "idNew");
		ParameterValidator.notEmpty(idNew, "idNew");
		if (!_elements.containsKey(idOld)) {
			throw new IllegalArgumentException("Inexistent id");
		}
		if (idNew.equals(idOld)) return;
		if (_elements.containsKey(idNew)) {
			throw new IllegalArgumentException("Duplicate id");
		}
		ProblemElement oldElement = _elements.get(idOld);
		ProblemElement newElement = (ProblemElement) oldElement.clone(); 
		newElement.setId(idNew);
		_elements.put(idNew, newElement);
		_elements.remove(idOld);
		for(ProblemElement son : getElementSons(idOld)){
			String idSonOld = son.getId();
			son.setParent(idNew);
			modifyId(idSonOld, idSonOld.replaceFirst(Pattern.quote(idOld), Matcher.quoteReplacement(idNew)));
		}
		_frameworkElements.notifyProblemChange(this,
				FrameworkElementsListener.ELEMENT_MODIFY, oldElement, newElement);
	}

	/**
	 * A node with children may only take null and a leaf only a non-null Boolean; any other value
	 * throws. The event carries no values, so listeners must read the new cost back.
	 */
	public void modifyElementCost(String id, Boolean cost) {
		ParameterValidator.notNull(id, "id");
		ParameterValidator.notEmpty(id, "id");
		if(getElementSons(id).length > 0){
			if(cost == null){
				_elements.get(id).setCost(cost);
			}else{
				throw new IllegalArgumentException("Illegal cost value");
			}
		}else{
			if(cost == null){
				throw new IllegalArgumentException("Illegal cost value");
			}else{
				_elements.get(id).setCost(cost);
			}
		}
		_frameworkElements.notifyProblemChange(this,
				FrameworkElementsListener.ELEMENT_COST_MODIFY, null, null);
	}
	

	/**
	 * Children are not removed but turned into roots with a null parent. For criteria, a parent
	 * left with no children becomes a leaf again and its cost is reset to false. The event carries
	 * the removed element as oldValue.
	 */
	public void rm(final String id) {
		ProblemElement element = _elements.get(id);
		if (element != null) {
			String idParent = element.getParent();
			_elements.remove(id);
			//Detaching sons from the removed element
			for(ProblemElement son : getElementSons(id)){
				son.setParent(null);
			}
			if(ProblemElementType.Criterion == _type && idParent != null){
				//If not has sons
				if(getElementSons(idParent).length == 0){
					_elements.get(idParent).setCost(false);
				}
			}
			_frameworkElements.notifyProblemChange(this,
					FrameworkElementsListener.ELEMENT_REMOVE, element, null);
		}
	}

	public void rm(final ProblemElement problemElement) {
		if (problemElement != null) {
			this.rm(problemElement.getId());
		}
	}

	/**
	 * A null parent selects the root elements, those whose parent is null; otherwise children are
	 * matched on the exact parent id. The scan covers the whole map each call.
	 */
	public ProblemElement[] getElementSons(String parent) {
		List<ProblemElement> result = new LinkedList<ProblemElement>();
		for (ProblemElement element : _elements.values()) {
			String auxParent = element.getParent();
			if(auxParent == null){
				if(parent == null){
					result.add(element);
				}
			}else{
				if (element.getParent().equals(parent)) {
					result.add(element);
				}
			}
		}
		Collections.sort(result);
		return result.toArray(new ProblemElement[0]);
	}

	public ProblemElement[] getElementSons(ProblemElement parent) {
		if(parent == null){
			String aux = null;
			return getElementSons(aux);
		}else{
			return getElementSons(parent.getId());
		}
	}

	/**
	 * Inserts or replaces by id with no duplicate check and no cost adjustment. A replacement
	 * fires ELEMENT_MODIFY with ids as old and new values, unlike modifyId, which passes the
	 * elements themselves.
	 */
	public void set(final ProblemElement element) {
		// Parameter validation
		ParameterValidator.notNull(element, "element");
		// Validate element type
		if (!_type.equals(element.getType())) {
			throw new IllegalArgumentException("Illegal element type.");
		}
		ProblemElement oldElement = _elements.get(element.getId());
		_elements.put(element.getId(), element);
		
		if (oldElement == null) {
			_frameworkElements.notifyProblemChange(this,
					FrameworkElementsListener.NEW_ELEMENT, null, element);
		} else {
			_frameworkElements.notifyProblemChange(this,
					FrameworkElementsListener.ELEMENT_MODIFY,
					oldElement.getId(), element.getId());
		}
	}

	public ProblemElement get(final String id) {
		return _elements.get(id);
	}

	public boolean contains(final String id) {
		return _elements.containsKey(id);
	}

	public boolean contains(final ProblemElement element) {
		return _elements.containsValue(element);
	}

	/**
	 * The full array is validated before the live map is swapped, so a null, wrongly typed or
	 * duplicate entry throws with the old contents still in place and nothing sent.
	 */
	public void setAll(final ProblemElement[] elements) {
		// Parameter validation
		ParameterValidator.notNull(elements, "elements");
		Map<String, ProblemElement> auxElements = new HashMap<String, ProblemElement>();
		// We store the information in a transaction way,
		// if some fail we do not notify any change and the original
		// information stand still valid
		for (ProblemElement element : elements) {
			ParameterValidator.notNull(element, "element");
			ProblemElementType type = element.getType();
			String id = element.getId();
			// Validate element type
			if (!_type.equals(type)) {
				throw new IllegalArgumentException("Illegal element type.");
			}
			if (auxElements.containsKey(id)) {
				throw new IllegalArgumentException("Duplicate element id.");
			}
			auxElements.put(id, element);
		}
		_elements = auxElements;
		_frameworkElements.notifyProblemChange(this,
				FrameworkElementsListener.FRAMEWORK_ELEMENTS_CHANGE, null,
				_elements);
	}

	public ProblemElement[] getAll() {
		List<ProblemElement> result = new LinkedList<ProblemElement>();
		result.addAll(_elements.values());
		Collections.sort(result);
		return result.toArray(new ProblemElement[0]);
	}

	public int size() {
		return _elements.size();
	}

	/**
	 * Fires FRAMEWORK_ELEMENTS_CHANGE even when already empty, and during construction through
	 * setType.
	 */
	public void clear() {
		_elements.clear();
		_frameworkElements.notifyProblemChange(this,
				FrameworkElementsListener.FRAMEWORK_ELEMENTS_CHANGE, null,
				_elements);
	}

	/**
	 * Gives e.g. "Criterion{c1,c2}", with ids in HashMap order rather than sorted.
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(_type.toString());
		result.append("{");
		String[] ids = _elements.keySet().toArray(new String[0]);
		if(ids.length > 0){
			result.append(ids[0]);
			for(int pos = 1, length = ids.length; pos < length; pos++){
				result.append(new StringBuilder(",").append(ids[pos]));
			}
		}
		result.append("}");
		return result.toString();
	}

	@Override
	public boolean equals(final Object object) {

		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}
		if (object.getClass() != getClass()) {
			return false;
		}
		ElementManager other = (ElementManager) object;

		return new EqualsBuilder().append(this._type, other._type)
				.append(this._elements, other._elements).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 31).append(_type.toString())
				.append(_elements).toHashCode();
	}


	/**
	 * super.clone shares the map, so setAll is needed to give the copy its own map; it holds the
	 * same element objects, shares the FrameworkElements owner, and the copy's source is sent a
	 * FRAMEWORK_ELEMENTS_CHANGE event.
	 */
	@Override
	public Object clone() {
		Object result = null;
		try {
			result = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		((ElementManager) result).setAll(this.getAll());
		return result;
	}

}
