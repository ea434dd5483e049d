/*
 * Loads the activator class named in a PackageProperties from the jar at its path, then returns
 * what that class's static getActivator method gives back.
 */
package miriro.packagesmanager;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class PackageLoader {

	public Object loadPackage(PackageProperties packageProperties) {
		try {
			Class c;
			String path = packageProperties.getPropertyValue("path");	
			String activator = packageProperties.getPropertyValue("activator");
			// When the miriro.rcp bundle exists, the jar is installed as an OSGi bundle; otherwise
			// a URLClassLoader over the jar, parented by this class's loader, is used.
			Bundle bundle = Platform.getBundle("miriro.rcp");
			if (bundle != null) {
				// We are on eclipse.
				if (path.startsWith("/"))
					bundle = bundle.getBundleContext().installBundle("file://" + path);
				else
					bundle = bundle.getBundleContext().installBundle("file:///" + path);
				c = bundle.loadClass(activator);
			} else {
				// We are on other platform.
				URL classUrl = new File(path).toURI().toURL();
				URL[] classUrls = { classUrl };
				URLClassLoader ucl = new URLClassLoader(classUrls, getClass().getClassLoader());
				c = ucl.loadClass(activator);
			}
			Method method = c.getMethod("getActivator");
			return method.invoke(null);
		} catch (Exception e) {
			// Any failure, such as a null path or no getActivator method, ends here and its cause
			// is dropped.
			throw new IllegalArgumentException("Illegal package properties.");
		}
	}

}
