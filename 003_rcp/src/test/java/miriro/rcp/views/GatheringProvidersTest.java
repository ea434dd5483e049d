/*
 * Checks two table helpers and one cell editor against hand-built rows: the evaluations
 * comparator, which orders six-cell rows by a chosen column, and the assignments content provider,
 * which turns each domain assignment into a row array. row builds evaluation rows and experts
 * joins their first cells, so an order reads as a short string. The editor test starts the plug-in
 * activator on a proxy bundle context whose every method returns null. It calls the editor's
 * protected methods from inside an anonymous subclass, and is skipped when no DISPLAY variable is
 * set.
 */
package miriro.rcp.views;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import miriro.dmp.Problem;
import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.rcp.views.domainsassignment.providers.ViewContentProvider;
import miriro.rcp.views.evaluations.comparator.EvaluationsViewerComparator;
import miriro.rcp.views.evaluations.editings.DomainEditingSupport;
import miriro.valuation.Linguistic;
import miriro.valuation.Numeric;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * The rows of the domain assignments table and the order of the evaluations table.
 */
class GatheringProvidersTest {

	/**
	 * Only cell 0, the expert, and cell 5, the valuation, differ between rows, so the fixed middle
	 * cells never decide an order.
	 */
	private static Object[] row(String expert, Object valuation) {
		return new Object[] { expert, "a", "c", "d", Boolean.FALSE, valuation };
	}

	/**
	 * Joins each row's first cell, so rows for A, B and C in that order read as "ABC"; every
	 * element must be an Object array.
	 */
	private static String experts(Object[] rows) {
		StringBuilder result = new StringBuilder();
		for (Object row : rows)
			result.append(((Object[]) row)[0]);
		return result.toString();
	}

	@Test
	void evaluationsSortByTheClickedColumnAndReverseOnASecondClick() {
		NumericDomain numbers = new NumericDomain(0, 100);
		FuzzySet labels = miriro.valuation.domain.Activator.getActivator().getDomainFactory()
				.buildFuzzySetDomain(new String[] { "low", "mid", "high" });
		EvaluationsViewerComparator comparator = new EvaluationsViewerComparator();
		Object[] rows = { row("B", new Numeric(numbers, 10)), row("C", null), row("A", new Numeric(numbers, 9)) };

		// Before any column is chosen, sorting with a null viewer orders by expert: B, C, A
		// becomes A, B, C.
		comparator.sort(null, rows);
		assertEquals("ABC", experts(rows));
		// Choosing column 0, which the first sort already used, turns the direction to SWT.DOWN,
		// so the next sort gives C, B, A.
		comparator.setColumn(0);
		assertEquals(SWT.DOWN, comparator.getDirection());
		comparator.sort(null, rows);
		assertEquals("CBA", experts(rows));

		// Numbers by value, not by text, and the unevaluated row first.
		comparator.setColumn(5);
		// A newly chosen column starts at SWT.UP. C has no valuation and comes first; A (9)
		// precedes B (10), whereas comparing the text would put "10" before "9".
		assertEquals(SWT.UP, comparator.getDirection());
		comparator.sort(null, rows);
		assertEquals("CAB", experts(rows));
		// Choosing the same column again reverses the order: B (10), A (9), then the unvalued C.
		comparator.setColumn(5);
		comparator.sort(null, rows);
		assertEquals("BAC", experts(rows));

		// Labels by their position in the domain.
		rows = new Object[] { row("H", new Linguistic(labels, labels.getLabel("high"))),
				row("L", new Linguistic(labels, labels.getLabel("low"))),
				row("M", new Linguistic(labels, labels.getLabel("mid"))) };
		// Switching away and back makes column 5 new again, so the direction is SWT.UP whatever it
		// was before. The labels sit at positions 0, 1, 2 as low, mid, high, giving L, M, H, where
		// alphabetical order would give H, L, M.
		comparator.setColumn(0);
		comparator.setColumn(5);
		comparator.sort(null, rows);
		assertEquals("LMH", experts(rows));
	}

	@Test
	void assignmentRowsShowAllAsNullAndTheLock() {
		// A fresh problem with one expert, alternative and criterion, and two domains: "ling" with
		// two labels and "num" over 0 to 1.
		Problem problem = new Problem();
		FrameworkElements elements = problem.getFramework().getFrameworkElements();
		ElementManager experts = elements.getElementManager(ProblemElementType.Expert);
		ElementManager criteria = elements.getElementManager(ProblemElementType.Criterion);
		experts.add(new ProblemElement("e1", ProblemElementType.Expert));
		elements.getElementManager(ProblemElementType.Alternative).add(
				new ProblemElement("x", ProblemElementType.Alternative));
		criteria.add(new ProblemElement("c1", ProblemElementType.Criterion));
		problem.getFramework().getFrameworkDomains().add("ling", miriro.valuation.domain.Activator
				.getActivator().getDomainFactory().buildFuzzySetDomain(new String[] { "a", "b" }));
		problem.getFramework().getFrameworkDomains().add("num", new NumericDomain(0, 1));

		ElementsDomains elementsDomains = problem.getAdjustments().getElementsDomains();
		// An assignment with null expert, alternative and criterion; its row keeps those nulls in
		// its first three cells.
		elementsDomains.setDomain(null, null, null, "ling", false);
		elementsDomains.setDomain(experts.get("e1"), null, criteria.get("c1"), "num", true);
		ViewContentProvider provider = new ViewContentProvider(elementsDomains);

		// The argument is null here, so the rows can only come from the ElementsDomains given to
		// the constructor.
		Object[] rows = provider.getElements(null);
		assertEquals(2, rows.length);
		// Row cells are expert id, alternative id, criterion id, domain name and the boolean
		// passed last to setDomain; ids appear as strings, not as ProblemElement objects.
		assertArrayEquals(new Object[] { null, null, null, "ling", false }, (Object[]) rows[0]);
		assertArrayEquals(new Object[] { "e1", null, "c1", "num", true }, (Object[]) rows[1]);

		// The input is ignored: the rows follow the assignments.
		elementsDomains.rmDomain(null, null, null);
		// The count drops from 2 to 1 on the same provider, so it reads the assignments again on
		// each call.
		assertEquals(1, provider.getElements(elementsDomains).length);
	}

	/**
	 * The domain cell of a row that has a domain: text typed into its combo that names no domain
	 * gives the editor index -1, which leaves the domain as it is; a chosen domain replaces it.
	 */
	@Test
	void domainCellKeepsTheDomainForTextThatNamesNone() throws Exception {
		// Skips the test, rather than failing it, when there is no X display to create the Shell
		// on.
		assumeTrue(System.getenv("DISPLAY") != null);
		// Outside OSGi the activator is started with a context that answers nothing.
		new Activator().start((BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> null));
		Problem problem = Activator.getDefault().getProblem();
		ProblemElement[] triple = { new ProblemElement("e1", ProblemElementType.Expert),
				new ProblemElement("x", ProblemElementType.Alternative),
				new ProblemElement("c1", ProblemElementType.Criterion) };
		for (ProblemElement element : triple)
			problem.getFramework().getFrameworkElements().getElementManager(element.getType()).add(element);
		FrameworkDomains domains = problem.getFramework().getFrameworkDomains();
		domains.add("ling", miriro.valuation.domain.Activator.getActivator().getDomainFactory()
				.buildFuzzySetDomain(new String[] { "a", "b" }));
		domains.add("num", new NumericDomain(0, 1));
		ElementsDomains elementsDomains = problem.getAdjustments().getElementsDomains();
		// The triple starts with "num" assigned, and the checks compare against that.
		elementsDomains.setDomain(triple[0], triple[1], triple[2], "num", false);
		Shell shell = new Shell(Display.getDefault());
		// The row handed to the editor holds the three ids, the domain name, a false flag and an
		// empty sixth cell.
		Object[] row = { "e1", "x", "c1", "num", Boolean.FALSE, null };

		new DomainEditingSupport(new TableViewer(shell)) {
			{
				getCellEditor(row);
				setValue(row, -1);
				assertSame(domains.get("num"), elementsDomains.getDomain(triple[0], triple[1], triple[2]));
				// The editor's value is an index into getAllDomainsNames, so passing the position
				// of "ling" there replaces "num" with "ling".
				setValue(row, Arrays.asList(domains.getAllDomainsNames()).indexOf("ling"));
				assertSame(domains.get("ling"), elementsDomains.getDomain(triple[0], triple[1], triple[2]));
			}
		};
		// Empties the activator's problem and disposes the shell, so the elements and widgets made
		// here do not outlive the test.
		problem.clear();
		shell.dispose();
	}
}
