/*
 * Groups one element store, one method object and one domain registry, each created once in the
 * constructor and returned as the same instance by every getter, so callers share and change that
 * live state.
 */
package miriro.dmp.framework;

import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.method.FrameworkMethod;

public class Framework {
	
	private FrameworkElements _elements;
	private FrameworkMethod _method;
	private FrameworkDomains _domains;

	public Framework() {
		super();
		_elements = new FrameworkElements();
		_method = new FrameworkMethod();
		_domains = new FrameworkDomains();
	}
	
	public FrameworkElements getFrameworkElements() {
		return _elements;
	}
	
	public FrameworkMethod getFrameworkMethod() {
		return _method;
	}
	
	public FrameworkDomains getFrameworkDomains() {
		return _domains;
	}

	public void clearFrameworkElements() {
		_elements.clear();
	}

	public void clearFrameworkDomains() {
		_domains.clear();
	}
	
	/**
	 * Resets elements and domains only; the method object is left as it is.
	 */
	public void clear(){
		clearFrameworkElements();
		clearFrameworkDomains();
	}

}
