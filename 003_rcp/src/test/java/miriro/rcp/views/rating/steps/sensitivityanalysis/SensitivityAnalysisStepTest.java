package miriro.rcp.views.rating.steps.sensitivityanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import miriro.aggregationoperator.AggregationOperatorType;
import miriro.dmp.Problem;
import miriro.dmp.ProblemResult;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.dmp.framework.method.Method;
import miriro.rcp.Activator;
import miriro.rcp.views.rating.RatingView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * The sensitivity analysis step, which charts how the ranking changes with a criterion's weight.
 */
class SensitivityAnalysisStepTest {

	/**
	 * Analyses two criteria of equal weight for one alternative, counting the analyses.
	 */
	private static class TwoCriteria extends Method {
		private int _runs = 0;

		public String getName() {
			return "Two criteria";
		}

		public String getDescription() {
			return "";
		}

		public String[] getProcess() {
			return new String[0];
		}

		public AggregationOperatorType getOperatorType() {
			return null;
		}

		public int test(Problem problem) {
			return 0;
		}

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

		public ProblemResult evaluateProblem(Problem problem) {
			return null;
		}
	}

	@Test
	void analysesTwoCriteriaAndAgainAfterClearing() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null);
		Shell shell = new Shell(Display.getDefault());
		new Activator().start((BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> null));
		final TwoCriteria method = new TwoCriteria();
		RatingView view = new RatingView() {
			@Override
			public Method getMethod() {
				return method;
			}
		};
		Composite parent = new Composite(shell, SWT.NONE);
		view.createPartControl(parent);
		SensitivityAnalysisStep step = new SensitivityAnalysisStep(view, new CTabFolder(parent, SWT.NONE));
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
