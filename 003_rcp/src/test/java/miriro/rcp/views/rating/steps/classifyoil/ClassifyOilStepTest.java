/*
 * Checks that ClassifyOilStep counts as completed once it is activated, even when the method
 * classifies nothing. NoOils returns an empty map from every step call and reports a numeric
 * results domain from 0 to 10. The test runs in its own shell and is skipped without a display.
 */
package miriro.rcp.views.rating.steps.classifyoil;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.HashMap;

import miriro.rcp.views.rating.RatingViewFixture;
import miriro.rcp.views.rating.RatingViewFixture.StubMethod;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The oil classification step, which the analysis step follows.
 */
class ClassifyOilStepTest {

	/**
	 * Classifies no oil, on a scale from 0 to 10.
	 */
	public static class NoOils extends StubMethod {
		public NoOils() {
			super("Oils", null);
		}

		@Override
		public Object step(String stepName, Object input) {
			// An empty map stands for a run that classified no oil.
			return new HashMap<Object, Object>();
		}

		public IDomain getResultsDomain() {
			return new NumericDomain(0, 10);
		}
	}

	@Test
	void classifyingCompletesTheStep() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null);
		Shell shell = new Shell(Display.getDefault());
		RatingViewFixture.startActivator();
		Composite parent = new Composite(shell, SWT.NONE);
		ClassifyOilStep step = new ClassifyOilStep(RatingViewFixture.view(parent, new NoOils()),
				new CTabFolder(parent, SWT.NONE));
		step.create();
		step.setActive(true);
		// Next, to the analysis step, is offered only for a completed step.
		assertTrue(step.isCompleted());
		shell.dispose();
	}
}
