/*
 * Starts the assembled application inside the test JVM through EclipseStarter, with the built
 * operator and method jars copied into the working folder, and checks from a watcher thread what
 * the running workbench loaded and shows. The workbench and model classes come from bundle class
 * loaders, so the test reaches them only through the reflective helpers call and field, and every
 * UI step goes through onUi, which runs it synchronously on the display thread and rethrows its
 * exception here. The watcher records each observation as a string in seen while the main thread
 * is blocked in EclipseStarter.run; after the application ends, the main thread joins the watcher
 * and compares everything at once. The second test reads the built miriro.rcp jar's manifest and
 * matches its exported packages against the classes inside its embedded model jars.
 */
package miriro.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The assembled program (target/app/plugins) as the start script runs it. The workbench classes live in the
 * framework's class loaders, so the running program is looked at through reflection.
 */
class StartTest {

	/**
	 * The miriro.app.dir system property must be set, since both tests resolve their jars from
	 * this folder.
	 */
	private static final Path PLUGINS = Paths.get(System.getProperty("miriro.app.dir"), "plugins");

	/**
	 * Starts the program in this JVM with the built plug-in jars in its working folder, then from a second thread:
	 * the operators and methods it loaded, the window, the perspective and its views and the switcher, after
	 * switching to Gathering (and the rows of its Evaluations view) and back, and last the language menu's command
	 * for Spanish, which restarts.
	 */
	@Test
	void opensInFrameworkSwitchesAndRestartsInTheChosenLanguage() throws Exception {
		// The test is skipped, not failed, when no X display is available, because the workbench
		// must open a window.
		assumeTrue(System.getenv("DISPLAY") != null);
		Path run = Paths.get("").toAbsolutePath(); // the working folder (surefire's)
		// Removes a language file left by an earlier run, so the last assertion can only see what
		// this run's Spanish command writes.
		Files.deleteIfExists(run.resolve("language"));
		// Maps "operators" and "methods" to the ids or names the copied jars declare; each key
		// stays an empty set when the built folder is missing, and then the program must load
		// none.
		Map<String, Set<String>> declared = new TreeMap<>(); // the operator ids and method names of the jars
		for (String kind : new String[] { "operators", "methods" }) {
			Path folder = Files.createDirectories(run.resolve(kind));
			Path built = Paths.get(System.getProperty("miriro." + kind));
			// Old jars are deleted first so a jar from an earlier build cannot be loaded and break
			// the equality with declared.
			for (Path jar : jars(folder)) {
				Files.delete(jar);
			}
			declared.put(kind, new TreeSet<>());
			for (Path jar : Files.isDirectory(built) ? jars(built) : new ArrayList<Path>()) {
				Files.copy(jar, folder.resolve(jar.getFileName()));
				try (JarFile plugin = new JarFile(jar.toFile())) {
					Attributes manifest = plugin.getManifest().getMainAttributes();
					// Every built jar must carry the attribute; a value such as "a,b" adds "a" and
					// "b" to the set.
					declared.get(kind).addAll(Arrays.asList(manifest.getValue(kind.equals("methods") ? "miriro-name" : "miriro-id").split(",")));
				}
			}
		}
		// Lists every plug-in except the framework and the launcher as a reference: URL, so each
		// jar is used in place. Common, event and felix scr are started at start level 2,
		// core.runtime is started at the default level, and the rest are only installed, e.g.
		// "reference:file:/…/org.eclipse.equinox.common-….jar@2:start".
		StringBuilder bundles = new StringBuilder();
		for (Path jar : jars(PLUGINS)) {
			String name = jar.getFileName().toString();
			if (!name.matches("org\\.eclipse\\.(osgi|equinox\\.launcher)-.*")) {
				bundles.append(bundles.length() == 0 ? "" : ",").append("reference:").append(jar.toUri())
						.append(name.matches("(org\\.eclipse\\.equinox\\.(common|event)|org\\.apache\\.felix\\.scr)-.*") ? "@2:start"
								: name.startsWith("org.eclipse.core.runtime-") ? "@start" : "");
			}
		}
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.bundles", bundles.toString());
		properties.put("osgi.install.area", PLUGINS.getParent().toUri().toString());
		properties.put("osgi.configuration.area", run.resolve("configuration").toUri().toString());
		properties.put("osgi.instance.area", run.resolve("workspace").toUri().toString());
		// A clean start together with -clearPersistedState discards cached bundles and the saved
		// layout, so every run begins with these jars and the default perspective.
		properties.put("osgi.clean", "true");
		properties.put("eclipse.application", "miriro.rcp.application");
		EclipseStarter.setInitialProperties(properties);
		// startup brings the framework up and returns the system bundle context, but the
		// application itself only runs later, in EclipseStarter.run on this thread.
		BundleContext context = EclipseStarter.startup(new String[] { "-consoleLog", "-clearPersistedState" }, null);
		Bundle workbench = bundle(context, "org.eclipse.ui.workbench");
		Bundle rcp = bundle(context, "miriro.rcp");
		// PlatformUI has to be loaded through the workbench bundle, because this test's own class
		// loader cannot see it.
		Class<?> platformUI = workbench.loadClass("org.eclipse.ui.PlatformUI");

		// The watcher and the display thread fill these; the main thread reads them only after
		// join, which makes their writes visible to it.
		Map<String, Set<String>> loaded = new TreeMap<>();
		List<String> seen = new ArrayList<>();
		Thread watcher = new Thread(() -> {
			try {
				Object switcher = null;
				// Polls every 200 ms up to 600 times, about 120 seconds, until the workbench runs
				// and the activator returns a switcher; if it never does, switcher stays null, a
				// later step throws, and the catch below records the error.
				for (int i = 0; i < 600 && switcher == null; i++) {
					Thread.sleep(200);
					if ((Boolean) call(platformUI, "isWorkbenchRunning")) {
						switcher = onUi(platformUI, () -> call(call(rcp.loadClass("miriro.rcp.Activator"), "getDefault"),
								"getPerspectiveSwitcher"));
					}
				}
				Object activator = call(rcp.loadClass("miriro.rcp.Activator"), "getDefault");
				Object problem = call(activator, "getProblem");
				Object operators = call(call(problem, "getAdjustments"), "getAggregationOperatorsManager");
				loaded.put("operators", new TreeSet<>());
				// Unions the operator ids over every AggregationOperatorType constant, so the set
				// can equal the ids declared across all operator jars.
				for (Object type : rcp.loadClass("miriro.aggregationoperator.AggregationOperatorType").getEnumConstants()) {
					loaded.get("operators").addAll(Arrays.asList((String[]) call(operators, "getAggregationOperatorsByType", type)));
				}
				Object methods = call(call(call(problem, "getFramework"), "getFrameworkMethod"), "getMethodsManager");
				loaded.put("methods", new TreeSet<>(Arrays.asList((String[]) call(methods, "getMethodsNames"))));
				// A final copy, because lambdas cannot capture switcher, which the polling loop
				// reassigns.
				Object perspectiveSwitcher = switcher;
				seen.add((String) onUi(platformUI, () -> describe(platformUI, perspectiveSwitcher)));
				seen.add((String) onUi(platformUI, () -> {
					// Running the switcher's _gathering action changes the perspective the way
					// pressing its button does.
					call(field(perspectiveSwitcher, "_gathering"), "run");
					return describe(platformUI, perspectiveSwitcher);
				}));
				seen.add((String) onUi(platformUI, () -> evaluationRows(rcp, platformUI, problem)));
				seen.add((String) onUi(platformUI, () -> reopenedEvaluations(rcp, platformUI, problem, run)));
				seen.add((String) onUi(platformUI, () -> {
					call(field(perspectiveSwitcher, "_framework"), "run");
					return describe(platformUI, perspectiveSwitcher);
				}));
				// A change marks the title; the open file, once removed, is reported and let go.
				Class<?> type = rcp.loadClass("miriro.dmp.framework.elements.ProblemElementType");
				Object expert = rcp.loadClass("miriro.dmp.framework.elements.ProblemElement")
						.getConstructor(String.class, type).newInstance("e1", type.getField("Expert").get(null));
				// An empty file gives fileOpen a path; the reported title has the working folder
				// path cut out, so it reads "/open.miriro" on any machine.
				Path open = Files.writeString(run.resolve("open.miriro"), "");
				seen.add((String) onUi(platformUI, () -> {
					call(call(call(call(problem, "getFramework"), "getFrameworkElements"), "getElementManager",
							type.getField("Expert").get(null)), "add", expert);
					String title = title(platformUI);
					call(activator, "fileOpen", open.toString());
					return title + ", " + title(platformUI).replace(run.toString(), "");
				}));
				// The file is removed while it is open, and the program is then expected to show a
				// notice in a second shell.
				Files.delete(open);
				Object display = call(call(platformUI, "getWorkbench"), "getDisplay");
				Object removed = rcp.loadClass("miriro.rcp.nl.Messages").getField("FileRemove").get(null);
				// For example, with 6 entries in seen, told is 7: the loop ends as soon as the
				// shell scan adds an entry, or after 50 tries of 200 ms, about 10 seconds.
				int told = seen.size() + 1; // once the notice is seen
				for (int i = 0; i < 50 && seen.size() < told; i++) {
					Thread.sleep(200);
					onUi(platformUI, () -> {
						for (Object shell : (Object[]) call(display, "getShells")) {
							// Any visible shell other than the main window counts as the notice;
							// its text is compared to the FileRemove message, and it is closed so
							// it no longer blocks the window.
							if ((Boolean) call(shell, "isVisible") && shell != call(window(platformUI), "getShell")) {
								seen.add("told: " + call(shell, "getText").equals(removed));
								call(shell, "close");
							}
						}
						return null;
					});
				}
				seen.add((String) onUi(platformUI, () -> title(platformUI) + ", file open " + call(activator, "isFileOpen")
						+ ", " + call(activator, "getEditorState")));
				seen.add((String) onUi(platformUI, () -> closedViewsLetGo(rcp, platformUI, perspectiveSwitcher, problem)));
				onUi(platformUI, () -> call(activator, "clearProblem"));
				Object ui = call(platformUI, "getWorkbench");
				Object commands = call(ui, "getService", workbench.loadClass("org.eclipse.ui.commands.ICommandService"));
				Object handlers = call(ui, "getService", workbench.loadClass("org.eclipse.ui.handlers.IHandlerService"));
				// deserialize parses the command id with its parameter in parentheses, so the
				// command arrives with miriro.rcp.locale set to es.
				Object spanish = call(commands, "deserialize", "miriro.rcp.commands.ModifyLanguage(miriro.rcp.locale=es)");
				// Queued with asyncExec, so the watcher ends without waiting on the command, which
				// ends the workbench with a restart; a failure is recorded in seen, since nothing
				// could catch it here.
				call(call(ui, "getDisplay"), "asyncExec", (Runnable) () -> {
					try {
						call(handlers, "executeCommand", spanish, null);
					} catch (Exception e) {
						seen.add(e.toString());
					}
				});
			} catch (Throwable e) {
				seen.add(e.toString());
				try {
					onUi(platformUI, () -> call(call(platformUI, "getWorkbench"), "close"));
				} catch (Exception notRunning) {
				}
			}
		});
		watcher.start();
		// Blocks this thread, which becomes the display thread, until the application ends, and
		// returns its exit object.
		Object exitCode = EclipseStarter.run(null);
		watcher.join();
		EclipseStarter.shutdown();

		// Sorted maps and sets make the order of the jars and of the loading irrelevant; if the
		// watcher failed before loading, this fails first while seen holds the error.
		assertEquals(declared, loaded);
		assertEquals(List.of("miriro FrameworkPerspective [AlternativesView, CriterionsView, DomainsView, ExpertsView]"
				+ " checked [_framework], rating enabled false, banner shown true",
				"miriro GatheringPerspective [DomainsAssignmentView, EvaluationsView]"
						+ " checked [_gathering], rating enabled false, banner shown true",
				"evaluation rows 1",
				"reopened evaluations show [29, 29-57], the closed one listens false",
				"miriro FrameworkPerspective [AlternativesView, CriterionsView, DomainsView, ExpertsView]"
						+ " checked [_framework], rating enabled false, banner shown true",
				"* miriro, miriro - /open.miriro", "told: true", "* miriro, file open false, DIRTY",
				"closed views threw []"),
				seen);
		assertEquals(23, exitCode); // IApplication.EXIT_RESTART
		// The Spanish command is expected to write its locale code to the language file in the
		// working folder.
		assertEquals("es", Files.readString(run.resolve("language")));
	}

	/**
	 * Plug-in bundles require miriro.rcp and so see only what it exports: every package of the embedded model jars.
	 */
	@Test
	void bundleHoldsItsClassPathAndExportsEveryModelPackage() throws IOException {
		try (JarFile bundle = new JarFile(PLUGINS.resolve("miriro.rcp-1.0.0.jar").toFile())) {
			Attributes manifest = bundle.getManifest().getMainAttributes();
			Set<String> modelPackages = new TreeSet<>();
			// "." is the bundle's own root, so only the listed jars must exist as entries inside
			// the bundle.
			for (String entry : manifest.getValue("Bundle-ClassPath").split(",")) {
				if (entry.equals(".")) {
					continue;
				}
				assertNotNull(bundle.getJarEntry(entry), entry);
				// Only the embedded miriro model jars count, except the stubs jar.
				if (entry.startsWith("lib/miriro.") && !entry.equals("lib/miriro.stubs.jar")) {
					try (JarInputStream lib = new JarInputStream(bundle.getInputStream(bundle.getJarEntry(entry)))) {
						for (JarEntry e = lib.getNextJarEntry(); e != null; e = lib.getNextJarEntry()) {
							if (e.getName().endsWith(".class")) {
								// For example, "miriro/valuation/Numeric.class" yields the package
								// "miriro.valuation"; duplicates collapse in the set.
								modelPackages.add(e.getName().substring(0, e.getName().lastIndexOf('/')).replace('/', '.'));
							}
						}
					}
				}
			}
			// Export-Package must list exactly those packages and nothing else; an entry carrying
			// attributes would not match its plain package name.
			assertEquals(modelPackages, new TreeSet<>(Arrays.asList(manifest.getValue("Export-Package").split(","))));
		}
	}

	/**
	 * Adds an element of each kind while Gathering shows the assignments, then brings the Evaluations view up and
	 * counts its rows; the problem is cleared again.
	 */
	private static String evaluationRows(Bundle rcp, Class<?> platformUI, Object problem) throws Exception {
		Object elements = call(call(problem, "getFramework"), "getFrameworkElements");
		Class<?> type = rcp.loadClass("miriro.dmp.framework.elements.ProblemElementType");
		// Adds one element named "x" of every ProblemElementType kind; the expected result is
		// "evaluation rows 1".
		for (Object kind : type.getEnumConstants()) {
			call(call(elements, "getElementManager", kind), "add", rcp.loadClass("miriro.dmp.framework.elements.ProblemElement")
					.getConstructor(String.class, type).newInstance("x", kind));
		}
		Object page = call(window(platformUI), "getActivePage");
		// showView returns the view part, whose private _table holds the rows being counted.
		int rows = (Integer) call(field(call(page, "showView", "miriro.rcp.views.EvaluationsView"), "_table"), "getItemCount");
		call(call(rcp.loadClass("miriro.rcp.Activator"), "getDefault"), "clearProblem");
		return "evaluation rows " + rows;
	}

	/**
	 * Closes the Evaluations view and opens it again, then opens a problem whose real value 0.29 and real interval
	 * [0.29, 0.57] it shows in hundredths on selecting their rows, and whether the closed view still hears the
	 * evaluations; the problem is cleared again.
	 */
	private static String reopenedEvaluations(Bundle rcp, Class<?> platformUI, Object problem, Path run) throws Exception {
		Object page = call(window(platformUI), "getActivePage");
		// The closed instance is kept so the result can tell whether the evaluations still hold it
		// as a listener.
		Object closed = call(page, "findView", "miriro.rcp.views.EvaluationsView");
		call(page, "hideView", closed);
		Object view = call(page, "showView", "miriro.rcp.views.EvaluationsView");
		// Formatting with "" yields NumericDomain and with "Interval" yields
		// IntervalNumericDomain, both from 0.0 to 1.0.
		String domain = "<type>miriro.valuation.domain.numeric.%sNumericDomain</type><min>0.0</min><max>1.0</max>"
				+ "<values>1</values><range>true</range>";
		String row = "<expert>e</expert><alternative>%s</alternative><criterion>c</criterion>";
		Path file = Files.writeString(run.resolve("evaluations.miriro"), "<problem><problemElements>"
				+ "<experts><expert>e</expert></experts><criteria><criterion><name>c</name><cost>false</cost></criterion>"
				+ "</criteria><alternatives><alternative>a</alternative><alternative>b</alternative></alternatives>"
				+ "</problemElements><domains><domain><name>real</name>" + String.format(domain, "")
				+ "</domain><domain><name>interval</name>" + String.format(domain, "Interval") + "</domain></domains>"
				+ "<domainAssignments><assignment>" + String.format(row, "a") + "<domain>real</domain><block>false</block>"
				+ "</assignment><assignment>" + String.format(row, "b") + "<domain>interval</domain><block>false</block>"
				+ "</assignment></domainAssignments><evaluations><evaluation>" + String.format(row, "a")
				+ "<type>miriro.valuation.Numeric</type><measure>0.29</measure></evaluation><evaluation>"
				+ String.format(row, "b") + "<type>miriro.valuation.Interval</type><min>0.29</min><max>0.57</max>"
				+ "</evaluation></evaluations></problem>");
		// Constructing ReadXML with the path is what loads the file here; the instance itself is
		// not kept.
		rcp.loadClass("miriro.rcp.xml.ReadXML").getConstructor(String.class).newInstance(file.toString());
		List<Object> shown = new ArrayList<>();
		Object table = field(view, "_table");
		for (Object item : (Object[]) call(table, "getItems")) {
			// Each row is selected and the evaluation part refreshed, so the spinners hold that
			// row's value before they are read.
			call(table, "setSelection", item);
			call(view, "refreshEvaluationPart");
			// Element 3 of a row's data is the domain name; the "real" row reads the single
			// spinner, and other rows join the lower and upper spinners with "-", giving [29,
			// 29-57].
			shown.add("real".equals(((Object[]) call(item, "getData"))[3])
					? call(field(view, "_numericEvaluationSpinner"), "getSelection")
					: call(field(view, "_intervalEvaluationLowerLimitSpinner"), "getSelection") + "-"
							+ call(field(view, "_intervalEvaluationUpperLimitSpinner"), "getSelection"));
		}
		call(call(rcp.loadClass("miriro.rcp.Activator"), "getDefault"), "clearProblem");
		Files.delete(file);
		return "reopened evaluations show " + shown + ", the closed one listens "
				+ ((List<?>) field(call(problem, "getEvaluations"), "_listeners")).contains(closed);
	}

	/**
	 * Closes the Domains assignment view in Gathering and the Domains and Experts views in Framework, then changes the
	 * domains, the assignments and the experts, and clears the problem: what the closed views throw is told.
	 */
	private static String closedViewsLetGo(Bundle rcp, Class<?> platformUI, Object switcher, Object problem) throws Exception {
		// Each array's first entry names the switcher action that opens the perspective, and the
		// rest are view ids under miriro.rcp.views.
		for (String[] views : new String[][] { { "_gathering", "DomainsAssignmentView" }, { "_framework", "DomainsView", "ExpertsView" } }) {
			call(field(switcher, views[0]), "run");
			Object page = call(window(platformUI), "getActivePage");
			for (int i = 1; i < views.length; i++) {
				call(page, "hideView", call(page, "findView", "miriro.rcp.views." + views[i]));
			}
		}
		Object display = call(call(platformUI, "getWorkbench"), "getDisplay");
		Object handler = call(display, "getRuntimeExceptionHandler");
		Set<String> thrown = new TreeSet<>();
		// Errors thrown in UI callbacks are collected as messages in place of the default
		// handling; the set collapses repeated messages, and the former handler is put back before
		// returning.
		call(display, "setRuntimeExceptionHandler", (Consumer<RuntimeException>) e -> thrown.add(e.getMessage()));
		call(call(call(problem, "getFramework"), "getFrameworkDomains"), "add", "d",
				rcp.loadClass("miriro.valuation.domain.numeric.NumericDomain").getConstructor(double.class, double.class).newInstance(0, 1));
		Class<?> type = rcp.loadClass("miriro.dmp.framework.elements.ProblemElementType");
		Class<?> element = rcp.loadClass("miriro.dmp.framework.elements.ProblemElement");
		Object assignments = call(call(problem, "getAdjustments"), "getElementsDomains");
		// The exact signature is looked up because call accepts null for any parameter type and
		// could pick a different five-parameter method.
		assignments.getClass().getMethod("setDomain", element, element, element, String.class, boolean.class).invoke(assignments, null, null, null, "d", false);
		call(call(call(call(problem, "getFramework"), "getFrameworkElements"), "getElementManager", type.getField("Expert").get(null)),
				"add", element.getConstructor(String.class, type).newInstance("e", type.getField("Expert").get(null)));
		call(call(rcp.loadClass("miriro.rcp.Activator"), "getDefault"), "clearProblem");
		call(display, "setRuntimeExceptionHandler", handler);
		return "closed views threw " + thrown;
	}

	private static Object window(Class<?> platformUI) throws Exception {
		return call(call(platformUI, "getWorkbench"), "getActiveWorkbenchWindow");
	}

	private static String title(Class<?> platformUI) throws Exception {
		return (String) call(call(window(platformUI), "getShell"), "getText");
	}

	/** Title, perspective, views, checked switcher buttons, Rating's state and whether the banner is shown. */
	private static String describe(Class<?> platformUI, Object switcher) throws Exception {
		Object window = window(platformUI);
		Object page = call(window, "getActivePage");
		List<String> views = new ArrayList<>();
		for (Object reference : (Object[]) call(page, "getViewReferences")) {
			// The greedy pattern keeps only the part after the last dot, e.g.
			// "miriro.rcp.views.EvaluationsView" becomes "EvaluationsView".
			views.add(((String) call(reference, "getId")).replaceAll(".*\\.", ""));
		}
		Collections.sort(views);
		List<String> checked = new ArrayList<>();
		for (String action : new String[] { "_framework", "_gathering", "_rating" }) {
			if ((Boolean) call(field(switcher, action), "isChecked")) {
				checked.add(action);
			}
		}
		Object banner = field(switcher, "_banner");
		// A banner counts as shown only if it is visible and laid out taller than zero pixels;
		// height is read from the Rectangle's public field.
		boolean shown = (Boolean) call(banner, "isVisible") && (Integer) field(call(banner, "getBounds"), "height") > 0;
		return call(call(window, "getShell"), "getText") + " "
				+ ((String) call(call(page, "getPerspective"), "getId")).replaceAll(".*\\.", "") + " " + views + " checked "
				+ checked + ", rating enabled " + call(field(switcher, "_rating"), "isEnabled") + ", banner shown " + shown;
	}

	private static Object onUi(Class<?> platformUI, Callable<Object> task) throws Exception {
		// Slot 0 holds the result and slot 1 the exception; syncExec blocks until the task has run
		// on the display thread, and a checked exception cannot leave the Runnable, so it is
		// carried out and rethrown on the calling thread.
		Object[] result = new Object[2];
		call(call(call(platformUI, "getWorkbench"), "getDisplay"), "syncExec", (Runnable) () -> {
			try {
				result[0] = task.call();
			} catch (Exception e) {
				result[1] = e;
			}
		});
		if (result[1] != null) {
			throw (Exception) result[1];
		}
		return result[0];
	}

	/** The public method of that name whose parameters take the arguments (a Class target: a static method). */
	private static Object call(Object target, String name, Object... args) throws Exception {
		// The first public method, in getMethods order, whose name, count and argument types fit
		// is used; a null argument fits any parameter type, and a boxed argument never fits a
		// primitive parameter, because isInstance on a primitive class is false.
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length && accepts(method, args)) {
				// Needed when a public method is declared on a class that is not public, which
				// would otherwise make invoke fail.
				method.setAccessible(true);
				return method.invoke(target instanceof Class ? null : target, args);
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + name);
	}

	private static boolean accepts(Method method, Object[] args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i] != null && !method.getParameterTypes()[i].isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Object field(Object target, String name) throws Exception {
		// getDeclaredField sees only a class's own fields, so the hierarchy is walked upward, and
		// a subclass's field hides one of the same name above it.
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static List<Path> jars(Path folder) throws IOException {
		List<Path> jars = new ArrayList<>();
		// Only the folder itself is searched, not subfolders, and the order of the jars is not
		// defined.
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder, "*.jar")) {
			stream.forEach(jars::add);
		}
		return jars;
	}

	private static Bundle bundle(BundleContext context, String symbolicName) {
		// Returns the first installed bundle with that symbolic name and throws if none is
		// installed.
		for (Bundle bundle : context.getBundles()) {
			if (symbolicName.equals(bundle.getSymbolicName())) {
				return bundle;
			}
		}
		throw new IllegalStateException(symbolicName);
	}
}
