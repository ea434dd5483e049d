/*
 * Checks that GenerateLHStep shows the hierarchy returned by its method, and that it forgets it on
 * clear and generates it again when shown. The stub method returns {3, 5}, and the step is
 * expected to print that as "[3, 5]". The panel's first child is a composite whose second child is
 * the hierarchy label. Its second child is the chart panel. The test is skipped without a display.
 */
package miriro.rcp.views.rating.steps.generatelh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import miriro.dmp.framework.method.Method;
import miriro.rcp.views.rating.RatingViewFixture;
import miriro.rcp.views.rating.RatingViewFixture.StubMethod;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The step that generates the linguistic hierarchy and shows it as a list and a chart.
 */
class GenerateLHStepTest {

	@Test
	void generatesAgainAfterClearing() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null);
		Shell shell = new Shell(Display.getDefault());
		RatingViewFixture.startActivator();
		Method method = new StubMethod("LH", null) {
			@Override
			public Object step(String stepName, Object input) {
				return new int[] { 3, 5 };
			}
		};
		Composite parent = new Composite(shell, SWT.NONE);
		GenerateLHStep step = new GenerateLHStep(RatingViewFixture.view(parent, method),
				new CTabFolder(parent, SWT.NONE));
		step.create();
		step.setActive(true);
		assertTrue(step.isCompleted());
		Control[] children = step.getPanel().getChildren();
		// This reference is kept across clear(). The last assertion then shows that the same label
		// widget is refilled, not replaced.
		Label lh = (Label) ((Composite) children[0]).getChildren()[1];
		assertEquals("[3, 5]", lh.getText());

		// A step before it changed; resizing the empty chart panel leaves it empty.
		step.clear();
		assertFalse(step.isCompleted());
		// Resizing fires the chart panel's resize handling. After clear there is no hierarchy, so
		// no chart control should be created.
		children[1].setSize(300, 200);
		assertEquals(0, ((Composite) children[1]).getChildren().length);

		// Shown again, the hierarchy is generated anew.
		step.setActive(true);
		assertTrue(step.isCompleted());
		assertEquals("[3, 5]", lh.getText());
		shell.dispose();
	}
}
