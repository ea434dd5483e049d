package miriro.aggregationoperator.choquetintegral;

/**
 * Entry point of the plug-in jar: getActivator returns the operator itself.
 */
public class Activator {

	private static ChoquetIntegral _operator = new ChoquetIntegral();

	private Activator() {
	}

	public static ChoquetIntegral getActivator() {
		return _operator;
	}

}
