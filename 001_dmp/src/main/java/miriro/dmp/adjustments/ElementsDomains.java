package miriro.dmp.adjustments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import miriro.dmp.framework.Framework;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.domains.FrameworkDomainsListener;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.FrameworkElementsListener;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.paremetervalidator.ParameterValidator;
import miriro.valuation.domain.IDomain;

/**
 * Dominios atribuidos aos elementos do problema. Each assignment binds an expert, alternative and
 * criterion id triple, where a null id means "all", to a domain name of the FrameworkDomains and
 * a block flag. Assignments keep their insertion order. A triple gets the domain of the most
 * specific assignment covering it: its own ids first, then each parent id, then "all", nested in
 * the order expert, alternative, criterion. Assignments never reach down, so an assignment on a
 * son does not cover its parent.
 */
public class ElementsDomains implements FrameworkElementsListener,
		FrameworkDomainsListener {

	/**
	 * Domain name and block flag of one assignment.
	 */
	private static class Assignment {
		String _domain;
		boolean _block;

		Assignment(String domain, boolean block) {
			_domain = domain;
			_block = block;
		}
	}

	// Atributos
	/**
	 * Keys are lists of three ids {expert, alternative, criterion}, any of which may be null.
	 */
	private Map<List<String>, Assignment> _assignments = new LinkedHashMap<List<String>, Assignment>();
	private FrameworkElements _frameworkElements;
	private FrameworkDomains _frameworkDomains;
	private List<ElementsDomainsListener> _listeners = new ArrayList<ElementsDomainsListener>();

	/**
	 * Construtor parametrizado que recebe por parametro o framework.
	 * 
	 * @param framework
	 *            Framework.
	 */
	public ElementsDomains(Framework framework) {
		ParameterValidator.notNull(framework, "framework");
		_frameworkElements = framework.getFrameworkElements();
		_frameworkDomains = framework.getFrameworkDomains();
		// Registration calls back at once, so the fields above must be set first.
		_frameworkElements.addFrameworkElementsListener(this);
		_frameworkDomains.addFrameworkDomainsListener(this);
	}

	/**
	 * Position of an element type in a key.
	 */
	private static int getPosition(ProblemElementType type) {
		switch (type) {
			case Expert:
				return 0;
			case Alternative:
				return 1;
			default:
				return 2;
		}
	}

	/**
	 * A null element gives the null id; an element of another type throws
	 * IllegalArgumentException.
	 */
	private static String getId(ProblemElement element, ProblemElementType type) {
		if (element == null) {
			return null;
		}
		if (element.getType() != type) {
			throw new IllegalArgumentException("Illegal element type");
		}
		return element.getId();
	}

	private List<String> getKey(ProblemElement expert, ProblemElement alternative,
			ProblemElement criterion) {
		return Arrays.asList(getId(expert, ProblemElementType.Expert),
				getId(alternative, ProblemElementType.Alternative),
				getId(criterion, ProblemElementType.Criterion));
	}

	/**
	 * The ids that cover an element, most specific first: its own id, its parent's and so on up to
	 * the root, then null. A null element is covered by null alone.
	 */
	private List<String> getCoveringIds(ProblemElement element, ProblemElementType type) {
		List<String> result = new LinkedList<String>();
		if (element != null) {
			ElementManager manager = _frameworkElements.getElementManager(type);
			result.add(element.getId());
			String parent = element.getParent();
			while (parent != null) {
				result.add(parent);
				ProblemElement parentElement = manager.get(parent);
				parent = (parentElement == null) ? null : parentElement.getParent();
			}
		}
		result.add(null);
		return result;
	}

	/**
	 * The stored keys that cover the triple, most specific first.
	 */
	private List<List<String>> getCoveringKeys(ProblemElement expert,
			ProblemElement alternative, ProblemElement criterion) {
		List<List<String>> result = new LinkedList<List<String>>();
		List<String> alternatives = getCoveringIds(alternative, ProblemElementType.Alternative);
		List<String> criteria = getCoveringIds(criterion, ProblemElementType.Criterion);
		for (String expertId : getCoveringIds(expert, ProblemElementType.Expert)) {
			for (String alternativeId : alternatives) {
				for (String criterionId : criteria) {
					List<String> key = Arrays.asList(expertId, alternativeId, criterionId);
					if (_assignments.containsKey(key)) {
						result.add(key);
					}
				}
			}
		}
		return result;
	}

	private void checkDomainName(String domainName) {
		ParameterValidator.notNull(domainName, "domainName");
		if (_frameworkDomains.get(domainName) == null) {
			throw new IllegalArgumentException("Inexistent domain");
		}
	}

	private Assignment getAssignment(List<String> key) {
		Assignment result = _assignments.get(key);
		if (result == null) {
			throw new IllegalArgumentException("Inexistent assignment");
		}
		return result;
	}

	/**
	 * Adds the assignment, or replaces an existing one in its place. A triple covered by a blocked
	 * assignment, its own included, is refused with IllegalArgumentException.
	 */
	public void setDomain(ProblemElement expert, ProblemElement alternative,
			ProblemElement criterion, String domainName, boolean block) {
		List<String> key = getKey(expert, alternative, criterion);
		checkDomainName(domainName);
		if (isBlock(expert, alternative, criterion)) {
			throw new IllegalArgumentException("Blocked assignment");
		}
		_assignments.put(key, new Assignment(domainName, block));
		notifyElementsDomainsChange(this,
				ElementsDomainsListener.ELEMENTS_DOMAINS_CHANGE, null, getAll());
	}

	/**
	 * Changes the domain of an existing assignment, keeping its place and block flag.
	 */
	public void modifyDomain(ProblemElement expert, ProblemElement alternative,
			ProblemElement criterion, String domainName) {
		Assignment assignment = getAssignment(getKey(expert, alternative, criterion));
		checkDomainName(domainName);
		assignment._domain = domainName;
		notifyElementsDomainsChange(this,
				ElementsDomainsListener.ELEMENTS_DOMAINS_CHANGE, null, getAll());
	}

	/**
	 * Blocks or unblocks an existing assignment.
	 */
	public void modifyBlockDomain(ProblemElement expert, ProblemElement alternative,
			ProblemElement criterion, boolean block) {
		getAssignment(getKey(expert, alternative, criterion))._block = block;
		notifyElementsDomainsChange(this,
				ElementsDomainsListener.ELEMENTS_DOMAINS_CHANGE, null, getAll());
	}

	/**
	 * Removes the assignment of exactly this triple, blocked or not. An unknown triple is ignored
	 * and no event is sent.
	 */
	public void rmDomain(ProblemElement expert, ProblemElement alternative,
			ProblemElement criterion) {
		if (_assignments.remove(getKey(expert, alternative, criterion)) != null) {
			notifyElementsDomainsChange(this,
					ElementsDomainsListener.ELEMENTS_DOMAINS_CHANGE, null, getAll());
		}
	}

	/**
	 * True when an assignment covering the triple, its own included, is blocked.
	 */
	public boolean isBlock(ProblemElement expert, ProblemElement alternative,
			ProblemElement criterion) {
		return isBlock(getCoveringKeys(expert, alternative, criterion));
	}

	private boolean isBlock(List<List<String>> keys) {
		for (List<String> key : keys) {
			if (_assignments.get(key)._block) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Domain assigned to exactly this triple, without inheritance, or null.
	 */
	public IDomain getDomain(ProblemElement expert, ProblemElement alternative,
			ProblemElement criterion) {
		Assignment assignment = _assignments.get(getKey(expert, alternative, criterion));
		return (assignment == null) ? null : _frameworkDomains.get(assignment._domain);
	}

	/**
	 * Effective domain of the triple: {domain name, the IDomain instance held by the
	 * FrameworkDomains, block flag of the assignment used, isBlock of the triple}, or null when no
	 * assignment covers it.
	 */
	public Object[] generateDomain(ProblemElement expert, ProblemElement alternative,
			ProblemElement criterion) {
		List<List<String>> keys = getCoveringKeys(expert, alternative, criterion);
		if (keys.isEmpty()) {
			return null;
		}
		Assignment assignment = _assignments.get(keys.get(0));
		return new Object[] { assignment._domain,
				_frameworkDomains.get(assignment._domain), assignment._block, isBlock(keys) };
	}

	/**
	 * One row {expert id, alternative id, criterion id, domain name, Boolean block} per
	 * assignment, in insertion order.
	 */
	public Object[][] getAll() {
		List<Object[]> result = new LinkedList<Object[]>();
		for (Map.Entry<List<String>, Assignment> entry : _assignments.entrySet()) {
			List<String> key = entry.getKey();
			result.add(new Object[] { key.get(0), key.get(1), key.get(2),
					entry.getValue()._domain, entry.getValue()._block });
		}
		return result.toArray(new Object[0][0]);
	}

	/**
	 * Notifies with NEW_ELEMENTS_DOMAINS only when something was actually removed.
	 */
	public void clear() {
		if (!_assignments.isEmpty()) {
			_assignments.clear();
			notifyElementsDomainsChange(this,
					ElementsDomainsListener.NEW_ELEMENTS_DOMAINS, null, getAll());
		}
	}

	/**
	 * The new listener at once receives the current assignments as NEW_ELEMENTS_DOMAINS.
	 */
	public void addElementsDomainsListener(ElementsDomainsListener listener) {
		_listeners.add(listener);
		listener.elementsDomainsChange(this,
				ElementsDomainsListener.NEW_ELEMENTS_DOMAINS, null, getAll());
	}

	public void removeElementsDomainsListener(ElementsDomainsListener listener) {
		_listeners.remove(listener);
	}

	public void notifyElementsDomainsChange(Object source, String property,
			Object oldValue, Object newValue) {
		for (ElementsDomainsListener listener : _listeners) {
			listener.elementsDomainsChange(source, property, oldValue, newValue);
		}
	}

	/**
	 * Drops the assignments that hold an id no longer in its manager.
	 */
	private boolean rmMissingElements() {
		boolean result = false;
		ElementManager[] managers = {
				_frameworkElements.getElementManager(ProblemElementType.Expert),
				_frameworkElements.getElementManager(ProblemElementType.Alternative),
				_frameworkElements.getElementManager(ProblemElementType.Criterion) };
		// Copying the keys lets entries be removed while looping.
		for (List<String> key : new ArrayList<List<String>>(_assignments.keySet())) {
			for (int pos = 0; pos < 3; pos++) {
				if ((key.get(pos) != null) && !managers[pos].contains(key.get(pos))) {
					_assignments.remove(key);
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Replaces an element id by another in every key, keeping the order of the assignments.
	 */
	private boolean renameElement(ProblemElementType type, String oldId, String newId) {
		int pos = getPosition(type);
		boolean result = false;
		Map<List<String>, Assignment> assignments = new LinkedHashMap<List<String>, Assignment>();
		for (Map.Entry<List<String>, Assignment> entry : _assignments.entrySet()) {
			List<String> key = entry.getKey();
			if (oldId.equals(key.get(pos))) {
				key = new ArrayList<String>(key);
				key.set(pos, newId);
				result = true;
			}
			assignments.put(key, entry.getValue());
		}
		_assignments = assignments;
		return result;
	}

	@Override
	// FrameworkElementsListener
	public void frameworkChange(Object source, String property, Object oldValue,
			Object newValue) {
		boolean notify = false;
		if (FrameworkElementsListener.FRAMEWORK_ELEMENTS_CHANGE.equals(property)
				|| FrameworkElementsListener.ELEMENT_REMOVE.equals(property)) {
			// A removed element's sons become roots, so they lose what they inherited from it.
			notify = rmMissingElements();
		} else if (FrameworkElementsListener.ELEMENT_MODIFY.equals(property)) {
			// modifyId sends the elements, ElementManager.set only their ids.
			String oldId = (oldValue instanceof ProblemElement)
					? ((ProblemElement) oldValue).getId() : (String) oldValue;
			String newId = (newValue instanceof ProblemElement)
					? ((ProblemElement) newValue).getId() : (String) newValue;
			if (!oldId.equals(newId)) {
				notify = renameElement(((ElementManager) source).getType(), oldId, newId);
			}
		}
		if (notify) {
			notifyElementsDomainsChange(this,
					ElementsDomainsListener.ELEMENTS_DOMAINS_CHANGE, null, getAll());
		}
	}

	@Override
	// FrameworkDomainsListener
	public void frameworkDomainsChange(Object source, String property,
			Object oldValue, Object newValue) {
		boolean notify = false;
		if (FrameworkDomainsListener.NEW_FRAMEWORK_DOMAINS.equals(property)) {
			if (_frameworkDomains.getAllDomains().length == 0) {
				clear();
			}
		} else if (FrameworkDomainsListener.DOMAIN_REMOVE.equals(property)) {
			for (List<String> key : new ArrayList<List<String>>(_assignments.keySet())) {
				if (_assignments.get(key)._domain.equals(oldValue)) {
					_assignments.remove(key);
					notify = true;
				}
			}
		} else if (FrameworkDomainsListener.DOMAIN_NAME_CHANGE.equals(property)) {
			for (Assignment assignment : _assignments.values()) {
				if (assignment._domain.equals(oldValue)) {
					assignment._domain = (String) newValue;
					notify = true;
				}
			}
		}
		if (notify) {
			notifyElementsDomainsChange(this,
					ElementsDomainsListener.ELEMENTS_DOMAINS_CHANGE, null, getAll());
		}
	}

}
