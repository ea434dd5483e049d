package miriro.method.unbalanced;

/**
 * Entry point of the plug-in jar: getActivator returns the method itself.
 */
public class Activator {

	private static UnbalancedLinguistic _method = new UnbalancedLinguistic();

	private Activator() {
	}

	public static UnbalancedLinguistic getActivator() {
		return _method;
	}

}
