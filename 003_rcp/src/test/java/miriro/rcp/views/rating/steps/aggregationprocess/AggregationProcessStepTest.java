/*
 * Builds the aggregation step of a rating view inside a shell and inspects the tree of expert
 * operators it creates. step puts a fixture rating view, whose method is a stub, and a tab folder
 * in one composite. expertsTree finds the tree among the children of the step panel's first child.
 * One test checks how expert groups nest under the top row. The other opens that row's operator
 * combo with a synthetic mouse click, enters a name no item has, and checks that nothing is
 * reported and the stored operator stays. The activator is started again in each test, which is
 * skipped without a DISPLAY.
 */
package miriro.rcp.views.rating.steps.aggregationprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.LinkedList;
import java.util.List;

import miriro.aggregationoperator.AggregationOperator;
import miriro.aggregationoperator.AggregationOperatorType;
import miriro.dmp.Problem;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.dmp.framework.method.Method;
import miriro.rcp.Activator;
import miriro.rcp.views.rating.RatingViewFixture;
import miriro.rcp.views.rating.RatingViewFixture.StubMethod;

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

/**
 * The operator trees of the aggregation step: the groups of the experts, and the operator chosen
 * in a row's combo.
 */
class AggregationProcessStepTest {

	/** The aggregation step of a rating view in the given shell whose method is the given one. */
	private static AggregationProcessStep step(Shell shell, Method method) {
		// The rating view and the tab folder share this composite, created in the test's shell.
		Composite parent = new Composite(shell, SWT.NONE);
		return new AggregationProcessStep(RatingViewFixture.view(parent, method), new CTabFolder(parent, SWT.NONE));
	}

	private static Tree expertsTree(AggregationProcessStep step) {
		// Searches only the direct children of the panel's first child; null comes back when no
		// Tree is there.
		for (Object child : ((Composite) step.getPanel().getChildren()[0]).getChildren())
			if (child instanceof Tree)
				return (Tree) child;
		return null;
	}

	@Test
	void treesShowTheGroupsUnderAll() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null);
		Shell shell = new Shell(Display.getDefault());
		RatingViewFixture.startActivator();
		Problem problem = Activator.getDefault().getProblem();
		ElementManager experts = problem.getFramework().getFrameworkElements()
				.getElementManager(ProblemElementType.Expert);
		// Expert e stands alone, g has the member g:a; the asserts expect one top row whose only
		// child is g, so e gets no row under it.
		experts.add(new ProblemElement("e", ProblemElementType.Expert));
		experts.add(new ProblemElement("g", ProblemElementType.Expert));
		experts.add(new ProblemElement("g", "g:a", ProblemElementType.Expert));
		AggregationProcessStep step = step(shell, new StubMethod("Any", AggregationOperatorType.LINGUISTIC));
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
		// FillLayout lets the step's composite fill the shell, so the tree gets real size and its
		// cells real bounds.
		shell.setLayout(new FillLayout());
		RatingViewFixture.startActivator();
		Problem problem = Activator.getDefault().getProblem();
		problem.getFramework().getFrameworkElements().getElementManager(ProblemElementType.Expert)
				.add(new ProblemElement("e", ProblemElementType.Expert));
		AggregationProcessStep step = step(shell, new StubMethod("Nuclear safeguards evaluation", AggregationOperatorType.LINGUISTIC));
		step.create();
		// The nuclear method offers the weighted mean alone, whatever operators are installed.
		AggregationOperator mean = () -> "weighted mean";
		problem.getAdjustments().getAggregationProcess().setExpertOperator(null, mean, null);
		// Activate, size, open and lay out the shell before reading bounds; an unlaid-out tree
		// would give empty cell rectangles.
		step.setActive(true);
		shell.setSize(800, 600);
		shell.open();
		shell.layout(true, true);

		// Click the operator cell of the All row, type a name no item has and press Enter.
		Tree expertsTree = expertsTree(step);
		expertsTree.setSelection(expertsTree.getItem(0));
		// Column 1 holds the operator; a MouseDown 5 pixels inside the cell's top-left corner
		// lands within it and opens the editor.
		Rectangle cell = expertsTree.getItem(0).getBounds(1);
		Event click = new Event();
		click.button = 1;
		click.x = cell.x + 5;
		click.y = cell.y + 5;
		expertsTree.notifyListeners(SWT.MouseDown, click);
		CCombo combo = null;
		// The editor's combo is a child of the tree; the visible one is the combo that is open for
		// this row.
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
		// The finally block restores the status handler even if the event throws, so later code is
		// not left with the collecting handler.
		try {
			combo.notifyListeners(SWT.DefaultSelection, new Event());
		} finally {
			Policy.setStatusHandler(handler);
		}
		assertEquals(List.of(), errors);
		// assertSame requires the very lambda stored earlier, not just an operator of the same
		// name.
		assertSame(mean, problem.getAdjustments().getAggregationProcess().getExpertOperator(null));
		shell.dispose();
	}
}
