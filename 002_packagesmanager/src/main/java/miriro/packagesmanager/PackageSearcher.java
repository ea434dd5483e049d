/*
 * Scans one directory for jar files and builds a PackageProperties from the main manifest
 * attributes of each jar that start with "miriro-". It keeps only those whose type entry equals
 * the requested type. getPackageProperties also records the jar's full path and an activator class
 * name derived from the file name, which PackageLoader.loadPackage later reads.
 */
package miriro.packagesmanager;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import miriro.paremetervalidator.ParameterValidator;

public class PackageSearcher {

	/**
	 * Returns null when no manifest attribute starts with "miriro-"; any read failure becomes
	 * IllegalArgumentException.
	 */
	private PackageProperties getPackageProperties(String path, String file) {
		try {
			PackageProperties result = null;
			String packagePath = path + System.getProperty("file.separator") + file;
			try (JarInputStream jarStream = new JarInputStream(new FileInputStream(packagePath))) {
				Manifest manifest = jarStream.getManifest();
				// A jar with no manifest gives null here, and the resulting exception becomes
				// IllegalArgumentException.
				Attributes attributes = manifest.getMainAttributes();
				for (Object key : attributes.keySet()) {
					String aux = key.toString();
					if (aux.startsWith("miriro-")) {
						// Path and activator are set once, on the first matching attribute.
						if (result == null) {
							result = new PackageProperties();
							result.setPropertyValue("path", packagePath);
							// Drops the last four characters, ".jar", then keeps the text before
							// the first underscore: "miriro.foo_1.0.jar" gives
							// "miriro.foo.Activator".
							String activator = file.substring(0, file.length() - 4);
							activator = activator.split("_")[0];
							activator = activator + ".Activator";
							result.setPropertyValue("activator", activator);
						}
						// Stored without the seven-character prefix, so "miriro-type" becomes
						// "type".
						result.setPropertyValue(aux.substring(7), attributes.getValue(aux));
					}
				}
			}
			return result;
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid package.");
		}
	}

	public List<PackageProperties> searchPackagesByType(String path, String type) {
		List<PackageProperties> result = new LinkedList<PackageProperties>();
		ParameterValidator.notNull(path, "path");
		ParameterValidator.notNull(type, "type");
		File directory = new File(path);
		// A path that is not a directory gives an empty list; jars that fail to read are skipped
		// by the catch below.
		if (directory.isDirectory()) {
			for (String filename : directory.list())
				if (filename.endsWith(".jar")) {
					try {
						PackageProperties packageProperties = getPackageProperties(path, filename);
						if (packageProperties != null) {
							if (type.equals(packageProperties.getPropertyValue("type")))
								result.add(packageProperties);
						}
					} catch (IllegalArgumentException e) {
						// Ignore
					}
				}
		}
		return result;
	}

}
