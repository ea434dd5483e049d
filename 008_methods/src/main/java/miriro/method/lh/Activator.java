package miriro.method.lh;

/**
 * Entry point of the plug-in jar: getActivator returns the method itself.
 */
public class Activator {

	private static LinguisticHierarchies _method = new LinguisticHierarchies();

	private Activator() {
	}

	public static LinguisticHierarchies getActivator() {
		return _method;
	}

}
