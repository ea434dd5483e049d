package miriro.rcp.views.rating.steps.generatelh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;

import miriro.aggregationoperator.AggregationOperatorType;
import miriro.dmp.Problem;
import miriro.dmp.ProblemResult;
import miriro.dmp.framework.method.Method;
import miriro.rcp.Activator;
import miriro.rcp.views.rating.RatingView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * The step that generates the linguistic hierarchy and shows it as a list and a chart.
 */
class GenerateLHStepTest {

	@Test
	void generatesAgainAfterClearing() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null);
		Shell shell = new Shell(Display.getDefault());
		new Activator().start((BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> null));
		final Method method = new Method() {
			public String getName() {
				return "LH";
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
				return new int[] { 3, 5 };
			}

			public ProblemResult evaluateProblem(Problem problem) {
				return null;
			}
		};
		RatingView view = new RatingView() {
			@Override
			public Method getMethod() {
				return method;
			}
		};
		Composite parent = new Composite(shell, SWT.NONE);
		view.createPartControl(parent);
		GenerateLHStep step = new GenerateLHStep(view, new CTabFolder(parent, SWT.NONE));
		step.create();
		step.setActive(true);
		assertTrue(step.isCompleted());
		Control[] children = step.getPanel().getChildren();
		Label lh = (Label) ((Composite) children[0]).getChildren()[1];
		assertEquals("[3, 5]", lh.getText());

		// A step before it changed; resizing the empty chart panel leaves it empty.
		step.clear();
		assertFalse(step.isCompleted());
		children[1].setSize(300, 200);
		assertEquals(0, ((Composite) children[1]).getChildren().length);

		// Shown again, the hierarchy is generated anew.
		step.setActive(true);
		assertTrue(step.isCompleted());
		assertEquals("[3, 5]", lh.getText());
		shell.dispose();
	}
}
