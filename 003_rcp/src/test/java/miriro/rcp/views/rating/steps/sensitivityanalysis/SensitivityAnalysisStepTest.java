package miriro.rcp.views.rating.steps.sensitivityanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.HashMap;
import java.util.Map;

import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.views.rating.RatingViewFixture;
import miriro.rcp.views.rating.RatingViewFixture.StubMethod;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The sensitivity analysis step, which charts how the ranking changes with a criterion's weight.
 */
class SensitivityAnalysisStepTest {

	/**
	 * Analyses two criteria of equal weight for one alternative, counting the analyses.
	 */
	private static class TwoCriteria extends StubMethod {
		private int _runs = 0;

		private TwoCriteria() {
			super("Two criteria", null);
		}

		@Override
		public Object step(String stepName, Object input) {
			_runs++;
			ProblemElement alternative = new ProblemElement("x", ProblemElementType.Alternative);
			Map<ProblemElement, Double> weights = new HashMap<ProblemElement, Double>();
			Map<ProblemElement, Map<ProblemElement, Double>> lower = new HashMap<ProblemElement, Map<ProblemElement, Double>>();
			Map<ProblemElement, Map<ProblemElement, Double>> upper = new HashMap<ProblemElement, Map<ProblemElement, Double>>();
			for (String id : new String[] { "c1", "c2" }) {
				ProblemElement criterion = new ProblemElement(id, ProblemElementType.Criterion);
				weights.put(criterion, 0.5);
				lower.put(criterion, Map.of(alternative, 0.2));
				upper.put(criterion, Map.of(alternative, 0.8));
			}
			Map<String, Object> tables = new HashMap<String, Object>();
			tables.put("Criteria weight", weights);
			Map<String, Object> sensitivity = new HashMap<String, Object>();
			sensitivity.put("Criteria lower TOPSIS", lower);
			sensitivity.put("Criteria upper TOPSIS", upper);
			return new Object[] { tables, sensitivity };
		}
	}

	@Test
	void analysesTwoCriteriaAndAgainAfterClearing() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null);
		Shell shell = new Shell(Display.getDefault());
		RatingViewFixture.startActivator();
		TwoCriteria method = new TwoCriteria();
		Composite parent = new Composite(shell, SWT.NONE);
		SensitivityAnalysisStep step = new SensitivityAnalysisStep(RatingViewFixture.view(parent, method),
				new CTabFolder(parent, SWT.NONE));
		step.create();
		// With no criterion chosen in the table, a chart of one of the two criteria shows.
		step.setActive(true);
		assertTrue(step.isCompleted());

		// A step before it changed: the analysis is made again when the step shows again.
		step.clear();
		assertFalse(step.isCompleted());
		step.setActive(true);
		assertEquals(2, method._runs);
		assertTrue(step.isCompleted());
		shell.dispose();
	}
}
