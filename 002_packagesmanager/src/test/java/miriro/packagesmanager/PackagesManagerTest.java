/*
 * Checks package search and loading. The jar helper writes jars with chosen manifest attributes
 * and, optionally, compiled classes. The search keeps only the readable jars of the asked type,
 * and they expose id, type, activator and path. The loader then calls the activator of a found
 * package, and it throws IllegalArgumentException when the jar lacks that class.
 */
package miriro.packagesmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackagesManagerTest {

	@TempDir
	Path dir;

	/**
	 * The name may hold a subfolder such as plugins/, which has to exist first; null classes give
	 * a jar with only a manifest.
	 */
	private void jar(String name, Map<String, String> attributes, Path classes) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.forEach((k, v) -> manifest.getMainAttributes().putValue(k, v));
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(dir.resolve(name).toFile()), manifest)) {
			if (classes != null)
				for (Path p : Files.walk(classes).filter(Files::isRegularFile).toList()) {
					out.putNextEntry(new JarEntry(classes.relativize(p).toString().replace('\\', '/')));
					out.write(Files.readAllBytes(p));
					out.closeEntry();
				}
		}
	}

	@Test
	void searchKeepsOnlyJarsOfTheTypeWithTheirProperties() throws Exception {
		// The asserts show that the activator comes from the file name before '_' (a.b gives
		// a.b.Activator) and that the miriro- prefix is dropped from the property keys.
		jar("a.b_1.0.jar", Map.of("miriro-type", "operator", "miriro-id", "owa"), null);
		jar("c.d_2.jar", Map.of("miriro-type", "method"), null);
		// Another type, no type at all, a file that is not a jar and a .txt file are all skipped,
		// and the search does not fail on them.
		jar("plain.jar", Map.of("Other", "x"), null);
		Files.writeString(dir.resolve("broken.jar"), "not a jar");
		Files.writeString(dir.resolve("e.f_1.0.txt"), "ignored");

		PackageSearcher searcher = Activator.getActivator().getPackagesManager().getPackageSearcher();
		List<PackageProperties> found = searcher.searchPackagesByType(dir.toString(), "operator");

		assertEquals(1, found.size());
		PackageProperties p = found.get(0);
		assertEquals("owa", p.getPropertyValue("id"));
		assertEquals("operator", p.getPropertyValue("type"));
		assertEquals("a.b.Activator", p.getPropertyValue("activator"));
		assertTrue(p.getPropertyValue("path").endsWith("a.b_1.0.jar"));
		// A missing folder yields an empty list, while a null folder throws.
		assertEquals(0, searcher.searchPackagesByType(dir.resolve("missing").toString(), "operator").size());
		assertThrows(IllegalArgumentException.class, () -> searcher.searchPackagesByType(null, "operator"));
	}

	@Test
	void loadsThePackageActivatorOutsideEclipse() throws Exception {
		Path src = dir.resolve("src/x/y/Activator.java");
		Files.createDirectories(src.getParent());
		// toString returns "loaded", so the test can tell that the loaded object is this
		// activator.
		Files.writeString(src, "package x.y; public class Activator { private static final Activator A = new Activator();"
				+ " public static Activator getActivator() { return A; } public String toString() { return \"loaded\"; } }");
		Path classes = Files.createDirectories(dir.resolve("classes"));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), src.toString()));
		Path plugins = Files.createDirectories(dir.resolve("plugins"));
		jar("plugins/x.y_1.0.0.jar", Map.of("miriro-type", "t"), classes);
		// Same type but no classes, so its activator z.w.Activator cannot be loaded.
		jar("plugins/z.w_1.0.0.jar", Map.of("miriro-type", "t"), null);

		PackagesManager manager = Activator.getActivator().getPackagesManager();
		List<PackageProperties> found = manager.getPackageSearcher().searchPackagesByType(plugins.toString(), "t");
		// The two found packages are told apart by their activator name.
		PackageProperties good = found.stream().filter(p -> p.getPropertyValue("activator").equals("x.y.Activator")).findFirst().get();
		PackageProperties missing = found.stream().filter(p -> p != good).findFirst().get();

		// loadPackage returns the object from the package's getActivator.
		assertEquals("loaded", manager.getPackageLoader().loadPackage(good).toString());
		assertThrows(IllegalArgumentException.class, () -> manager.getPackageLoader().loadPackage(missing));
	}
}
