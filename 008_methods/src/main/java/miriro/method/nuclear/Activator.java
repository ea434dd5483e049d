package miriro.method.nuclear;

/**
 * Entry point of the plug-in jar: getActivator returns the method itself.
 */
public class Activator {

	private static NuclearSafeguardsEvaluation _method = new NuclearSafeguardsEvaluation();

	private Activator() {
	}

	public static NuclearSafeguardsEvaluation getActivator() {
		return _method;
	}

}
