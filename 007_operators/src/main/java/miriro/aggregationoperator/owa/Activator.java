package miriro.aggregationoperator.owa;

/**
 * Entry point of the plug-in jar: getActivator returns the operator itself.
 */
public class Activator {

	private static OWA _operator = new OWA();

	private Activator() {
	}

	public static OWA getActivator() {
		return _operator;
	}

}
