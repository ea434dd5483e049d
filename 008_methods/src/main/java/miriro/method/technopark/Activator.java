package miriro.method.technopark;

/**
 * Entry point of the plug-in jar: getActivator returns the method itself.
 */
public class Activator {

	private static Technopark _method = new Technopark();

	private Activator() {
	}

	public static Technopark getActivator() {
		return _method;
	}

}
