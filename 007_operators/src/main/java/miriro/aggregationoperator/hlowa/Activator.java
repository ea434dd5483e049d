package miriro.aggregationoperator.hlowa;

/**
 * Entry point of the plug-in jar: getActivator returns the operator itself.
 */
public class Activator {

	private static HLOWA _operator = new HLOWA();

	private Activator() {
	}

	public static HLOWA getActivator() {
		return _operator;
	}

}
