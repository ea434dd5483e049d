/*
 * Holds one eagerly created instance, reachable through getActivator, that owns a single
 * PackagesManager.
 */
package miriro.packagesmanager;

public class Activator {

	private static Activator _activator = new Activator();

	private PackagesManager _packagesManager = new PackagesManager();

	private Activator() {
	}

	public static Activator getActivator() {
		return _activator;
	}

	public PackagesManager getPackagesManager() {
		return _packagesManager;
	}

}
