package miriro.method.oliveoil;

/**
 * Entry point of the plug-in jar: getActivator returns the method itself.
 */
public class Activator {

	private static OliveOilClassification _method = new OliveOilClassification();

	private Activator() {
	}

	public static OliveOilClassification getActivator() {
		return _method;
	}

}
