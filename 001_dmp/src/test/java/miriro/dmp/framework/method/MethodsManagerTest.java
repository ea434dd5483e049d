/*
 * Checks how method plug-ins are found and shared. The plugin helper compiles an Activator source
 * and packs it in a jar whose manifest names its miriro-type. The test puts four such jars in a
 * temporary folder and sets ProblemConfiguration's methods path only while two Problems are built.
 * It then checks that both Problems share one MethodsManager, that only the Method plug-ins of
 * type method are listed (Alpha before Zeta), and that the active method belongs to each framework
 * on its own.
 */
package miriro.dmp.framework.method;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import miriro.dmp.Problem;
import miriro.dmp.ProblemConfiguration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MethodsManagerTest {

	@TempDir
	Path dir;

	/** Compiles the class of the activator and packs it as the plug-in jar pkg_1.0.0.jar. */
	private void plugin(Path folder, String pkg, String type, String body) throws Exception {
		// The file is named Activator.java because the class is public, and it sits in a folder
		// that follows the package, e.g. x.alpha gives src/x/alpha/Activator.java.
		Path src = dir.resolve("src").resolve(pkg.replace('.', '/')).resolve("Activator.java");
		Files.createDirectories(src.getParent());
		Files.writeString(src, "package " + pkg + "; " + body);
		// Each package gets its own output folder, so its jar holds only its own classes.
		Path classes = Files.createDirectories(dir.resolve("classes-" + pkg));
		// Compiles against the test classpath so that Method, Problem and ProblemResult resolve;
		// the compiler returns 0 on success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
				System.getProperty("java.class.path"), "-d", classes.toString(), src.toString()));
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("miriro-type", type);
		try (JarOutputStream out = new JarOutputStream(
				new FileOutputStream(folder.resolve(pkg + "_1.0.0.jar").toFile()), manifest)) {
			for (Path p : Files.walk(classes).filter(Files::isRegularFile).toList()) {
				// Jar entry names need '/', while relativize gives the platform's separator.
				out.putNextEntry(new JarEntry(classes.relativize(p).toString().replace('\\', '/')));
				out.write(Files.readAllBytes(p));
				out.closeEntry();
			}
		}
	}

	/**
	 * The source of a Method subclass with a singleton from getActivator, the given name, and an
	 * evaluateProblem that returns a result built from an empty map.
	 */
	private static String method(String name) {
		return "public class Activator extends miriro.dmp.framework.method.Method {"
				+ " private static final Activator A = new Activator();"
				+ " public static Activator getActivator() { return A; }"
				+ " public String getName() { return \"" + name + "\"; }"
				+ " public String getDescription() { return \"\"; }"
				+ " public String[] getProcess() { return new String[0]; }"
				+ " public miriro.aggregationoperator.AggregationOperatorType getOperatorType() { return null; }"
				+ " public int test(miriro.dmp.Problem p) { return 0; }"
				+ " public Object step(String s, Object i) { return i; }"
				+ " public miriro.dmp.ProblemResult evaluateProblem(miriro.dmp.Problem p) {"
				+ " return new miriro.dmp.ProblemResult(new java.util.HashMap<>()); } }";
	}

	@Test
	void problemsShareTheMethodsOfTheConfiguredFolder() throws Exception {
		Path folder = Files.createDirectories(dir.resolve("methods"));
		plugin(folder, "x.zeta", "method", method("Zeta"));
		plugin(folder, "x.alpha", "method", method("Alpha"));
		// Not a Method, and not of the method type: both skipped.
		plugin(folder, "x.other", "method", "public class Activator { public static Object getActivator() { return \"x\"; } }");
		// A valid Method, but of another type, so getMethod("Operator") has to return null.
		plugin(folder, "x.operator", "aggregationoperator", method("Operator"));
		ProblemConfiguration.getInstance().setMethodsPath(folder.toString());
		Problem problem = new Problem();
		Problem other = new Problem();
		ProblemConfiguration.getInstance().setMethodsPath(null);

		FrameworkMethod frameworkMethod = problem.getFramework().getFrameworkMethod();
		MethodsManager manager = frameworkMethod.getMethodsManager();
		// Both Problems were built while the path was set, and they get the very same manager.
		assertSame(manager, other.getFramework().getFrameworkMethod().getMethodsManager());
		assertArrayEquals(new String[] { "Alpha", "Zeta" }, manager.getMethodsNames());
		Method alpha = manager.getMethod("Alpha");
		assertEquals("Alpha", alpha.getName());
		assertSame(alpha, manager.getMethod("Alpha"));
		assertNull(manager.getMethod(null));
		assertNull(manager.getMethod("Operator"));
		// A Problem built after the path is reset to null sees no methods.
		assertEquals(0, new Problem().getFramework().getFrameworkMethod().getMethodsManager().getMethodsNames().length);

		// With no active method set, evaluation throws.
		assertThrows(IllegalArgumentException.class, problem::evaluateProblem);
		frameworkMethod.setActiveMethod(alpha);
		assertEquals(0, problem.evaluateProblem().size());
		// Setting alpha active on problem leaves other without one, although both share the
		// manager.
		assertNull(other.getFramework().getFrameworkMethod().getActiveMethod());
	}
}
