package miriro.method.elh;

/**
 * Entry point of the plug-in jar: getActivator returns the method itself.
 */
public class Activator {

	private static ExtendedLinguisticHierarchies _method = new ExtendedLinguisticHierarchies();

	private Activator() {
	}

	public static ExtendedLinguisticHierarchies getActivator() {
		return _method;
	}

}
