/*
 * Eagerly created singleton that hands every caller the same DomainFactory; the private
 * constructor blocks other instances.
 */
package miriro.valuation.domain;

public class Activator {

	private static Activator _activator = new Activator();

	private DomainFactory _domainFactory = new DomainFactory();

	private Activator() {
	}

	public static Activator getActivator() {
		return _activator;
	}

	public DomainFactory getDomainFactory() {
		return _domainFactory;
	}

}
