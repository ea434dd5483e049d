package miriro.method.topsishflts;

/**
 * Entry point of the plug-in jar: getActivator returns the method itself.
 */
public class Activator {

	private static TopsisHFLTS _method = new TopsisHFLTS();

	private Activator() {
	}

	public static TopsisHFLTS getActivator() {
		return _method;
	}

}
