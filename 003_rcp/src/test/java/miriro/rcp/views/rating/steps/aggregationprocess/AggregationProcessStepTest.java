package miriro.rcp.views.rating.steps.aggregationprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;

import miriro.aggregationoperator.AggregationOperatorType;
import miriro.dmp.Problem;
import miriro.dmp.ProblemResult;
import miriro.dmp.framework.elements.ElementManager;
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
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * The operator trees of the aggregation step for experts with a group.
 */
class AggregationProcessStepTest {

	@Test
	void treesShowTheGroupsUnderAll() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null);
		Shell shell = new Shell(Display.getDefault());
		new Activator().start((BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> null));
		Problem problem = Activator.getDefault().getProblem();
		ElementManager experts = problem.getFramework().getFrameworkElements()
				.getElementManager(ProblemElementType.Expert);
		experts.add(new ProblemElement("e", ProblemElementType.Expert));
		experts.add(new ProblemElement("g", ProblemElementType.Expert));
		experts.add(new ProblemElement("g", "g:a", ProblemElementType.Expert));
		final Method method = new Method() {
			public String getName() {
				return "Any";
			}

			public String getDescription() {
				return "";
			}

			public String[] getProcess() {
				return new String[0];
			}

			public AggregationOperatorType getOperatorType() {
				return AggregationOperatorType.LINGUISTIC;
			}

			public int test(Problem problem) {
				return 0;
			}

			public Object step(String stepName, Object input) {
				return null;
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
		AggregationProcessStep step = new AggregationProcessStep(view, new CTabFolder(parent, SWT.NONE));
		// Expanding the trees used to give the All row itself as its child, without end.
		step.create();

		Tree expertsTree = null;
		for (Object child : ((Composite) step.getPanel().getChildren()[0]).getChildren())
			if (child instanceof Tree && expertsTree == null)
				expertsTree = (Tree) child;
		assertEquals(1, expertsTree.getItemCount());
		assertEquals(1, expertsTree.getItem(0).getItemCount());
		assertEquals("g", expertsTree.getItem(0).getItem(0).getText(0));
		shell.dispose();
	}
}
