/*
 * Eagerly created singleton that hands every caller the same LabelFactory; the private constructor
 * blocks other instances.
 */
package miriro.valuation.domain.fuzzyset;

public class Activator {

	private static Activator _activator = new Activator();

	private LabelFactory _labelFactory = new LabelFactory();

	private Activator() {
	}

	public static Activator getActivator() {
		return _activator;
	}

	public LabelFactory getLabelFactory() {
		return _labelFactory;
	}

}
