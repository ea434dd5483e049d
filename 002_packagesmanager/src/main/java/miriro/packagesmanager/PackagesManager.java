/*
 * Owns one PackageSearcher and one PackageLoader; the PackageProperties found by the searcher are
 * what the loader's loadPackage consumes.
 */
package miriro.packagesmanager;

public class PackagesManager {

	private PackageSearcher _packageSearcher = new PackageSearcher();

	private PackageLoader _packageLoader = new PackageLoader();

	public PackageSearcher getPackageSearcher() {
		return _packageSearcher;
	}

	public PackageLoader getPackageLoader() {
		return _packageLoader;
	}
}
