package miriro.aggregationoperator.hlwa;

/**
 * Entry point of the plug-in jar: getActivator returns the operator itself.
 */
public class Activator {

	private static HLWA _operator = new HLWA();

	private Activator() {
	}

	public static HLWA getActivator() {
		return _operator;
	}

}
