/*
 * Runs AnalizeStep inside a real SWT shell, and is skipped when no display is available. The step
 * is given a stub method that averages numeric evaluations. The test first fills the shared
 * problem from Activator with experts, a group, alternatives, criteria and evaluations. It then
 * activates the step and checks or unchecks tree items one at a time. After each change it checks
 * which element lists reached the method and what the evaluation and ranking tables show. The
 * steps depend on their order: each recorded input is indexed by its call count.
 */
package miriro.rcp.views.rating.steps.analize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import miriro.aggregationoperator.AggregationOperatorType;
import miriro.dmp.Problem;
import miriro.dmp.ProblemResult;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.rcp.views.rating.RatingViewFixture;
import miriro.rcp.views.rating.RatingViewFixture.StubMethod;
import miriro.valuation.Hesitant;
import miriro.valuation.Hesitant.UnaryRelationType;
import miriro.valuation.Interval;
import miriro.valuation.Numeric;
import miriro.valuation.Valuation;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The last rating step: what it hands to the method for the elements checked in its trees, and
 * the evaluations and ranking it then shows.
 */
class AnalizeStepTest {

	/**
	 * Created once for the whole class. Each test adds its own composite to _shell.
	 */
	private static Display _display;
	private static Shell _shell;

	/**
	 * A method that ranks the alternatives by the mean of the numeric evaluations of the experts
	 * and criteria it is given, as the methods do with the process of the problem.
	 */
	private static class MeanMethod extends StubMethod {
		private Problem _problem;
		/**
		 * Holds one entry per call, in call order. The test uses it both to count calls and to
		 * read the lists passed on each call.
		 */
		private List<Object[]> _inputs = new LinkedList<Object[]>();

		private MeanMethod(Problem problem) {
			super("Mean", AggregationOperatorType.LINGUISTIC);
			_problem = problem;
		}

		@Override
		@SuppressWarnings("unchecked")
		public Object step(String stepName, Object input) {
			Object[] elements = (Object[]) input;
			_inputs.add(elements);
			Map<ProblemElement, Valuation> ranking = new HashMap<ProblemElement, Valuation>();
			for (ProblemElement alternative : (List<ProblemElement>) elements[1]) {
				double sum = 0;
				int count = 0;
				for (ProblemElement expert : (List<ProblemElement>) elements[0])
					for (ProblemElement criterion : (List<ProblemElement>) elements[2]) {
						Valuation value = _problem.getEvaluations().getEvaluation(expert, alternative, criterion);
						// Only Numeric values count. Other kinds, such as hesitant or interval
						// values, are left out of both the sum and the count.
						if (value instanceof Numeric) {
							sum += ((Numeric) value).getMeasure();
							count++;
						}
					}
				// With all three experts and both criteria, x gets (4+4+2+2+10+10)/6 ≈ 5.33 and y
				// gets (5+5+6+6+0+0)/6 ≈ 3.67.
				ranking.put(alternative, new Numeric(new NumericDomain(0, 10), sum / count));
			}
			return new Object[] { _problem.getEvaluations().getAll(), new ProblemResult(ranking) };
		}
	}

	@BeforeAll
	static void startActivator() throws Exception {
		// Skips the whole class without a display. Because of that, _shell can still be null when
		// disposeShell runs.
		assumeTrue(System.getenv("DISPLAY") != null);
		_display = Display.getDefault();
		_shell = new Shell(_display);
		RatingViewFixture.startActivator();
	}

	@AfterAll
	static void disposeShell() {
		if (_shell != null)
			_shell.dispose();
	}

	/**
	 * A depth-first, pre-order walk, so controls come back in widget-tree order. The test relies
	 * on that order to pick tables and trees by index.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> result = new LinkedList<T>();
		for (Control control : parent.getChildren()) {
			if (type.isInstance(control))
				result.add(type.cast(control));
			if (control instanceof Composite)
				result.addAll(find((Composite) control, type));
		}
		return result;
	}

	private static List<String> ids(List<?> elements) {
		List<String> result = new LinkedList<String>();
		for (Object element : elements)
			result.add(((ProblemElement) element).getId());
		return result;
	}

	/** Clicks the check box of an item, as the user does. */
	private static void check(TreeItem item, boolean checked) {
		// setChecked alone sends no SWT event. Notifying Selection with detail CHECK is what runs
		// the step's check listener.
		item.setChecked(checked);
		Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		item.getParent().notifyListeners(SWT.Selection, event);
	}

	@Test
	void rankingOfTheCheckedElements() {
		Problem problem = Activator.getDefault().getProblem();
		FrameworkElements elements = problem.getFramework().getFrameworkElements();
		ElementManager experts = elements.getElementManager(ProblemElementType.Expert);
		ElementManager alternatives = elements.getElementManager(ProblemElementType.Alternative);
		ElementManager criteria = elements.getElementManager(ProblemElementType.Criterion);
		experts.add(new ProblemElement("e", ProblemElementType.Expert));
		experts.add(new ProblemElement("g", ProblemElementType.Expert));
		// g:a and g:b are built with "g" as their first argument and appear as children of g in
		// the expert tree. Only e, g:a and g:b reach the method.
		experts.add(new ProblemElement("g", "g:a", ProblemElementType.Expert));
		experts.add(new ProblemElement("g", "g:b", ProblemElementType.Expert));
		alternatives.add(new ProblemElement("x", ProblemElementType.Alternative));
		alternatives.add(new ProblemElement("y", ProblemElementType.Alternative));
		criteria.add(new ProblemElement("c1", ProblemElementType.Criterion));
		criteria.add(new ProblemElement("c2", ProblemElementType.Criterion));
		// g:b alone puts x first; without g:b, y comes first.
		String[][] values = { { "e", "4", "5" }, { "g:a", "2", "6" }, { "g:b", "10", "0" } };
		NumericDomain domain = new NumericDomain(0, 10);
		for (String[] row : values)
			for (String criterion : new String[] { "c1", "c2" }) {
				problem.getEvaluations().setEvaluation(experts.get(row[0]), alternatives.get("x"),
						criteria.get(criterion), new Numeric(domain, Double.parseDouble(row[1])));
				problem.getEvaluations().setEvaluation(experts.get(row[0]), alternatives.get("y"),
						criteria.get(criterion), new Numeric(domain, Double.parseDouble(row[2])));
			}

		MeanMethod method = new MeanMethod(problem);
		Composite parent = new Composite(_shell, SWT.NONE);
		AnalizeStep step = new AnalizeStep(RatingViewFixture.view(parent, method), new CTabFolder(parent, SWT.NONE));
		step.create();
		// Building the trees checks every element; the method is asked only once the step shows.
		assertTrue(method._inputs.isEmpty());
		step.setActive(true);

		assertEquals(1, method._inputs.size());
		assertEquals(List.of("e", "g:a", "g:b"), ids((List<?>) method._inputs.get(0)[0]));
		assertEquals(List.of("x", "y"), ids((List<?>) method._inputs.get(0)[1]));
		assertEquals(List.of("c1", "c2"), ids((List<?>) method._inputs.get(0)[2]));
		List<Table> tables = find(step.getPanel(), Table.class);
		Table evaluations = tables.get(0), ranking = tables.get(1);
		// 3 experts × 2 alternatives × 2 criteria gives 12 rows.
		assertEquals(12, evaluations.getItemCount());
		assertEquals("x", ranking.getItem(0).getText(1));
		assertTrue(step.isCompleted());

		// Unchecking g:b leaves g partly checked: only the leaves e and g:a count.
		Tree expertsTree = find(step.getPanel(), Tree.class).get(0);
		TreeItem group = expertsTree.getItem(1);
		check(group.getItem(1), false);
		assertTrue(group.getGrayed());
		// Without g:b, x gets (4+4+2+2)/4 = 3 and y gets (5+5+6+6)/4 = 5.5, so y now ranks first.
		assertEquals(List.of("e", "g:a"), ids((List<?>) method._inputs.get(1)[0]));
		// 2 experts × 2 alternatives × 2 criteria gives 8 rows.
		assertEquals(8, evaluations.getItemCount());
		assertEquals("y", ranking.getItem(0).getText(1));
		assertEquals("1", ranking.getItem(0).getText(0));

		// With no criterion checked there is nothing to rank, and the method is not asked.
		Tree criteriaTree = find(step.getPanel(), Tree.class).get(2);
		check(criteriaTree.getItem(0), false);
		check(criteriaTree.getItem(1), false);
		// The three calls are the first activation, unchecking g:b, and unchecking c1. Unchecking
		// c2 leaves no criterion, so no further call is made.
		assertEquals(3, method._inputs.size());
		assertEquals(0, evaluations.getItemCount());
		assertEquals(0, ranking.getItemCount());

		// Values as entered are shown whatever their kind: a hesitant relation, an interval.
		HesitantFuzzySet terms = miriro.valuation.domain.Activator.getActivator().getDomainFactory()
				.buildHesitantFuzzySetDomain(new String[] { "s0", "s1" });
		Hesitant atLeast = new Hesitant(terms);
		atLeast.setUnaryRelation(UnaryRelationType.AtLeast, terms.getLabel(1));
		problem.getEvaluations().setEvaluation(experts.get("e"), alternatives.get("x"), criteria.get("c1"), atLeast);
		problem.getEvaluations().setEvaluation(experts.get("e"), alternatives.get("y"), criteria.get("c1"),
				new Interval(new IntervalNumericDomain(0, 10), 1, 2));
		// Rechecking c1 reruns the step. The table then holds e and g:a × x and y × c1, and column
		// 3 shows each value as it was entered.
		check(criteriaTree.getItem(0), true);
		List<String> shown = new LinkedList<String>();
		for (int i = 0; i < evaluations.getItemCount(); i++)
			shown.add(evaluations.getItem(i).getText(3));
		assertTrue(shown.contains("At least s1"), shown.toString());
		assertTrue(shown.contains("[1.0, 2.0]"), shown.toString());
	}
}
