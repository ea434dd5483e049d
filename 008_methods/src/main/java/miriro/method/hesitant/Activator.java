package miriro.method.hesitant;

/**
 * Entry point of the plug-in jar: getActivator returns the method itself.
 */
public class Activator {

	private static HesitantAggregation _method = new HesitantAggregation();

	private Activator() {
	}

	public static HesitantAggregation getActivator() {
		return _method;
	}

}
