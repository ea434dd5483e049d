package miriro.rcp.views.rating.steps.aggregationprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;
import java.util.LinkedList;
import java.util.List;

import miriro.aggregationoperator.AggregationOperator;
import miriro.aggregationoperator.AggregationOperatorType;
import miriro.dmp.Problem;
import miriro.dmp.ProblemResult;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.dmp.framework.method.Method;
import miriro.rcp.Activator;
import miriro.rcp.views.rating.RatingView;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.util.Policy;
import org.eclipse.jface.util.StatusHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * The operator trees of the aggregation step: the groups of the experts, and the operator chosen
 * in a row's combo.
 */
class AggregationProcessStepTest {

	/** A method of the given name, for linguistic operators, that solves nothing. */
	private static Method method(final String name) {
		return new Method() {
			public String getName() {
				return name;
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
	}

	/** The aggregation step of a rating view in the given shell whose method is the given one. */
	private static AggregationProcessStep step(Shell shell, final Method method) {
		RatingView view = new RatingView() {
			@Override
			public Method getMethod() {
				return method;
			}
		};
		Composite parent = new Composite(shell, SWT.NONE);
		view.createPartControl(parent);
		return new AggregationProcessStep(view, new CTabFolder(parent, SWT.NONE));
	}

	private static void startActivator() throws Exception {
		new Activator().start((BundleContext) Proxy.newProxyInstance(AggregationProcessStepTest.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> null));
	}

	private static Tree expertsTree(AggregationProcessStep step) {
		for (Object child : ((Composite) step.getPanel().getChildren()[0]).getChildren())
			if (child instanceof Tree)
				return (Tree) child;
		return null;
	}

	@Test
	void treesShowTheGroupsUnderAll() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null);
		Shell shell = new Shell(Display.getDefault());
		startActivator();
		Problem problem = Activator.getDefault().getProblem();
		ElementManager experts = problem.getFramework().getFrameworkElements()
				.getElementManager(ProblemElementType.Expert);
		experts.add(new ProblemElement("e", ProblemElementType.Expert));
		experts.add(new ProblemElement("g", ProblemElementType.Expert));
		experts.add(new ProblemElement("g", "g:a", ProblemElementType.Expert));
		AggregationProcessStep step = step(shell, method("Any"));
		// Expanding the trees used to give the All row itself as its child, without end.
		step.create();

		Tree expertsTree = expertsTree(step);
		assertEquals(1, expertsTree.getItemCount());
		assertEquals(1, expertsTree.getItem(0).getItemCount());
		assertEquals("g", expertsTree.getItem(0).getItem(0).getText(0));
		shell.dispose();
	}

	@Test
	void typedTextMatchingNoOperatorKeepsTheOperator() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null);
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		startActivator();
		Problem problem = Activator.getDefault().getProblem();
		problem.getFramework().getFrameworkElements().getElementManager(ProblemElementType.Expert)
				.add(new ProblemElement("e", ProblemElementType.Expert));
		AggregationProcessStep step = step(shell, method("Nuclear safeguards evaluation"));
		step.create();
		// The nuclear method offers the weighted mean alone, whatever operators are installed.
		AggregationOperator mean = () -> "weighted mean";
		problem.getAdjustments().getAggregationProcess().setExpertOperator(null, mean, null);
		step.setActive(true);
		shell.setSize(800, 600);
		shell.open();
		shell.layout(true, true);

		// Click the operator cell of the All row, type a name no item has and press Enter.
		Tree expertsTree = expertsTree(step);
		expertsTree.setSelection(expertsTree.getItem(0));
		Rectangle cell = expertsTree.getItem(0).getBounds(1);
		Event click = new Event();
		click.button = 1;
		click.x = cell.x + 5;
		click.y = cell.y + 5;
		expertsTree.notifyListeners(SWT.MouseDown, click);
		CCombo combo = null;
		for (Control child : expertsTree.getChildren())
			if (child instanceof CCombo && child.isVisible())
				combo = (CCombo) child;
		combo.setText("none");
		final List<IStatus> errors = new LinkedList<IStatus>();
		StatusHandler handler = Policy.getStatusHandler();
		Policy.setStatusHandler(new StatusHandler() {
			@Override
			public void show(IStatus status, String title) {
				errors.add(status);
			}
		});
		try {
			combo.notifyListeners(SWT.DefaultSelection, new Event());
		} finally {
			Policy.setStatusHandler(handler);
		}
		assertEquals(List.of(), errors);
		assertSame(mean, problem.getAdjustments().getAggregationProcess().getExpertOperator(null));
		shell.dispose();
	}
}
