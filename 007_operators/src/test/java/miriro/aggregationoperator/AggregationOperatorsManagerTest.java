/*
 * Tests the manager that an Activator builds from a folder of operator jars. The test loads the
 * jars built into target/operators, lists operator ids by type, looks operators up by id, and
 * checks that each jar's manifest and classes match its file name. A second test checks that a
 * null or missing folder gives a manager with no operators.
 */
package miriro.aggregationoperator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;

class AggregationOperatorsManagerTest {

	/**
	 * Absolute path of the built jars, which OperatorsTest also uses to load its operators.
	 */
	static final String OPERATORS = new File("target/operators").getAbsolutePath();

	@Test
	void servesTheOperatorsOfTheBuiltJars() throws Exception {
		AggregationOperatorsManager manager = Activator.getActivator(OPERATORS).getAggregationOperatorsManager();
		// Asking again with the same path must give back the same manager instance.
		assertSame(manager, Activator.getActivator(OPERATORS).getAggregationOperatorsManager());

		String[] linguistic = manager.getAggregationOperatorsByType(AggregationOperatorType.LINGUISTIC);
		assertArrayEquals(new String[] { "arithmetic mean", "choquet integral", "owa", "weighted mean" }, linguistic);
		// Editing the returned array must not reach the manager, so each call has to return a
		// fresh array.
		linguistic[0] = "changed by the caller";
		assertEquals("arithmetic mean", manager.getAggregationOperatorsByType(AggregationOperatorType.LINGUISTIC)[0]);
		assertArrayEquals(new String[] { "hlowa", "hlwa" },
				manager.getAggregationOperatorsByType(AggregationOperatorType.HESITANT));

		for (String id : new String[] { "choquet integral", "owa", "weighted mean", "hlowa", "hlwa" })
			assertTrue(manager.getAggregationOperator(id) instanceof WeightedAggregationOperator, id);
		assertTrue(manager.getAggregationOperator("arithmetic mean") instanceof UnweightedAggregationOperator);
		assertEquals("owa", manager.getAggregationOperator("owa").getId());
		assertNull(manager.getAggregationOperator("median"));
		assertNull(manager.getAggregationOperator(null));

		// each jar holds its own package only
		for (File file : new File(OPERATORS).listFiles()) {
			// Package folder taken from the jar name: the text before the first '_', with dots
			// turned into slashes, so "a.b_x.jar" gives "a/b/"; a jar name without '_' makes
			// substring throw.
			String folder = file.getName().substring(0, file.getName().indexOf('_')).replace('.', '/') + "/";
			try (JarFile jar = new JarFile(file)) {
				assertEquals("aggregationoperator", jar.getManifest().getMainAttributes().getValue("miriro-type"));
				jar.stream().filter(e -> e.getName().endsWith(".class"))
						.forEach(e -> assertTrue(e.getName().startsWith(folder) && e.getName().indexOf('/', folder.length()) < 0, e.getName()));
			}
		}
	}

	@Test
	void noFolderGivesNoOperators() {
		// A null path and a folder that does not exist must both give an empty manager.
		for (String path : new String[] { null, OPERATORS + "/missing" }) {
			AggregationOperatorsManager manager = Activator.getActivator(path).getAggregationOperatorsManager();
			assertEquals(0, manager.getAggregationOperatorsByType(AggregationOperatorType.LINGUISTIC).length);
			assertNull(manager.getAggregationOperator("owa"));
		}
		// A different path must give a different activator.
		assertNotSame(Activator.getActivator(null), Activator.getActivator(OPERATORS));
	}

}
