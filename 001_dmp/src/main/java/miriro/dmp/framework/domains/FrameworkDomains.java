/*
 * Keeps a registry of named IDomain values in a HashMap and tells registered
 * FrameworkDomainsListener objects about every change. Each mutator first updates the map and then
 * calls notifyFrameworkDomainsChange, so listeners always see the new state when called. The event
 * kind is one of the listener's string constants, and the meaning of oldValue and newValue depends
 * on it. Names are unique keys, and lookups by type compare against the runtime class text of each
 * stored domain. Iteration order of names and domains follows the HashMap, not insertion order.
 */
package miriro.dmp.framework.domains;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import miriro.paremetervalidator.ParameterValidator;
import miriro.valuation.domain.IDomain;

public class FrameworkDomains {

	// Data members
	Map<String, IDomain> _domains;
	List<FrameworkDomainsListener> _listeners = new ArrayList<FrameworkDomainsListener>();

	public FrameworkDomains() {
		_domains = new HashMap<String, IDomain>();
	}

	/**
	 * Name must be non-null and non-empty and domain non-null; a name already present throws
	 * before the map changes, so no event fires. On success NEW_DOMAIN is sent with the new domain
	 * as newValue.
	 */
	public void add(String name, IDomain domain) {
		ParameterValidator.notNull(name, "name");
		ParameterValidator.notEmpty(name, "name");
		ParameterValidator.notNull(domain, "domain");
		if (_domains.containsKey(name)) {
			throw new IllegalArgumentException("Duplicate domain name");
		}
		_domains.put(name, domain);
		notifyFrameworkDomainsChange(this, FrameworkDomainsListener.NEW_DOMAIN, null, domain);
	}

	/**
	 * A name that is absent, including null, is ignored with no event; otherwise DOMAIN_REMOVE
	 * carries the removed name as oldValue.
	 */
	public void rm(String name) {
		if (_domains.containsKey(name)) {
			_domains.remove(name);
			notifyFrameworkDomainsChange(this,
					FrameworkDomainsListener.DOMAIN_REMOVE, name, null);
		}
	}
	
	/**
	 * Renaming to the same name returns without an event. The domain object is moved to the new
	 * key and the old key dropped, and DOMAIN_NAME_CHANGE sends the two names rather than the
	 * domain.
	 */
	public void modifyName(String oldName, String newName) {
		ParameterValidator.notNull(oldName, "oldName");
		ParameterValidator.notEmpty(oldName, "oldName");
		ParameterValidator.notNull(newName, "newName");
		ParameterValidator.notEmpty(newName, "newName");
		if (!_domains.containsKey(oldName)) {
			throw new IllegalArgumentException("Inexistent name");
		}
		if(oldName.equals(newName)) return;
		if (_domains.containsKey(newName)) {
			throw new IllegalArgumentException("Duplicate name");
		}else{
			_domains.put(newName, _domains.get(oldName));
			_domains.put(oldName, null);
			_domains.remove(oldName);	
			notifyFrameworkDomainsChange(this,
					FrameworkDomainsListener.DOMAIN_NAME_CHANGE, oldName, newName);
		}
	}

	public IDomain get(String name) {
		return _domains.get(name);
	}
	
	public String[] getAllDomainsNames() {
		return _domains.keySet().toArray(new String[0]);
	}
	
	public IDomain[] getAllDomains() {
		return _domains.values().toArray(new IDomain[0]);
	}

	/**
	 * type must equal getClass().toString() of the domain, which is "class " followed by the fully
	 * qualified class name, so a bare simple name matches nothing.
	 */
	public String[] getAllDomainsNames(String type) {
		List<String> result = new LinkedList<String>();
		for(String name: _domains.keySet()){
			if(_domains.get(name).getClass().toString().equals(type)){
				result.add(name);
			}
		}
		return result.toArray(new String[0]);
	}
	
	public IDomain[] getAllDomains(String type) {
		List<IDomain> result = new LinkedList<IDomain>();
		for(IDomain domain: _domains.values()){
			if(domain.getClass().toString().equals(type)){
				result.add(domain);
			}
		}
		return result.toArray(new IDomain[0]);
	}
	
	/**
	 * Each row is a two-cell array, {name, domain}.
	 */
	public Object[][] getAll() {
		List<Object[]> result = new LinkedList<Object[]>();
		for(String key: _domains.keySet()){
			result.add(new Object[]{key, _domains.get(key)});
		}
		return result.toArray(new Object[0][0]);
	}


	/**
	 * Clearing an empty registry fires nothing; otherwise NEW_FRAMEWORK_DOMAINS is sent with
	 * getAllDomains() called after the clear, which is an empty array.
	 */
	public void clear() {
		if (_domains.size() > 0) {
			_domains.clear();
			notifyFrameworkDomainsChange(this,
					FrameworkDomainsListener.NEW_FRAMEWORK_DOMAINS, null,
					getAllDomains());
		}
	}

	/**
	 * The new listener alone gets an immediate NEW_FRAMEWORK_DOMAINS with the current domains, so
	 * it can sync without waiting for a change.
	 */
	public void addFrameworkDomainsListener(FrameworkDomainsListener listener) {
		_listeners.add(listener);
		listener.frameworkDomainsChange(this,
				FrameworkDomainsListener.NEW_FRAMEWORK_DOMAINS, null,
				getAllDomains());
	}

	public void removeFrameworkDomainsListener(FrameworkDomainsListener listener) {
		_listeners.remove(listener);
	}

	public void notifyFrameworkDomainsChange(Object source, String property,
			Object oldValue, Object newValue) {
		for (FrameworkDomainsListener listener : _listeners) {
			listener.frameworkDomainsChange(source, property, oldValue,
					newValue);
		}
	}

}
