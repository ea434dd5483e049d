/*
 * Round-trips the activator's single problem through its file formats. Each test clears that
 * shared problem, then builds experts, alternatives, criteria, domains, domain assignments and
 * valuations through buildProblem, add, evaluate and hesitant. save writes the problem as XML and
 * returns the text, so two saves can be compared as strings. One test reads the XML back, one
 * exports and imports a workbook, one checks that non-problem files are refused, and one writes
 * unified values in three workbook layouts. It then reads the cells back with jxl.
 */
package miriro.rcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Function;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import miriro.dmp.Problem;
import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.excel.ExcelUtil;
import miriro.rcp.excel.ReadExcel;
import miriro.rcp.excel.WriteExcel;
import miriro.rcp.excel.unification.WriteDeltaExcel;
import miriro.rcp.excel.unification.WriteTwoTupleExcel;
import miriro.rcp.excel.unification.WriteUnificationExcel;
import miriro.rcp.xml.ReadXML;
import miriro.rcp.xml.WriteXML;
import miriro.valuation.Hesitant;
import miriro.valuation.Hesitant.UnaryRelationType;
import miriro.valuation.Interval;
import miriro.valuation.Linguistic;
import miriro.valuation.NotApplicable;
import miriro.valuation.Numeric;
import miriro.valuation.TwoTuple;
import miriro.valuation.UnifiedValuation;
import miriro.valuation.Valuation;
import miriro.valuation.domain.DomainFactory;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.fuzzyset.UnbalancedInfo;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;

/**
 * Saving, opening, importing and exporting the problem held by the plug-in activator. The readers
 * show a progress dialog, so these tests need a display.
 */
class ProblemFilesTest {

	/**
	 * Created once for the class and disposed after all tests.
	 */
	private static Display	_display;

	/**
	 * JUnit gives each test a fresh folder for the files it writes.
	 */
	@TempDir
	Path					_dir;

	/**
	 * Handles into the activator's problem, fetched again before each test.
	 */
	private Problem			_problem;
	private ElementManager	_experts, _alternatives, _criteria;
	private FrameworkDomains	_domains;
	private ElementsDomains	_elementsDomains;

	@BeforeAll
	static void startActivator() throws Exception {
		// Without DISPLAY the whole class is skipped.
		assumeTrue(System.getenv("DISPLAY") != null);
		_display = Display.getDefault();
		// Outside OSGi the activator is started with a context that answers nothing.
		new Activator().start((BundleContext) Proxy.newProxyInstance(
				ProblemFilesTest.class.getClassLoader(), new Class<?>[] { BundleContext.class },
				(proxy, method, args) -> null));
	}

	@AfterAll
	static void disposeDisplay() {
		if (_display != null)
			_display.dispose();
	}

	@BeforeEach
	void loadProblem() {
		_problem = Activator.getDefault().getProblem();
		// The activator's problem is shared across tests, so clearing it keeps one test from
		// seeing another's elements and values.
		_problem.clear();
		FrameworkElements elements = _problem.getFramework().getFrameworkElements();
		_experts = elements.getElementManager(ProblemElementType.Expert);
		_alternatives = elements.getElementManager(ProblemElementType.Alternative);
		_criteria = elements.getElementManager(ProblemElementType.Criterion);
		_domains = _problem.getFramework().getFrameworkDomains();
		_elementsDomains = _problem.getAdjustments().getElementsDomains();
	}

	/**
	 * Experts e1 (a group of e1:a and e1:b) and e2; alternatives x, y, z; criteria c1 > c1:s1 >
	 * (c1:s1:t1, c1:s1:t2), c1 > c1:s2, c2 and c3, two of them costs. Every domain kind, inherited
	 * and locked assignments, and a value of every kind. Hesitant domains and two-tuples are left
	 * out for the workbook, which cannot hold them.
	 */
	private void buildProblem(boolean all) {
		// Parents follow from the ids through add: e1:a and e1:b fall under e1, and c1:s1:t1 falls
		// under c1:s1.
		add(_experts, ProblemElementType.Expert, "e1", "e1:a", "e1:b", "e2");
		add(_alternatives, ProblemElementType.Alternative, "x", "y", "z");
		add(_criteria, ProblemElementType.Criterion, "c1", "c1:s1", "c1:s1:t1", "c1:s1:t2", "c1:s2",
				"c2", "c3");
		// These two calls make c1:s2 and c2 the two cost criteria.
		_criteria.modifyElementCost("c1:s2", true);
		_criteria.modifyElementCost("c2", true);

		DomainFactory factory = miriro.valuation.domain.Activator.getActivator().getDomainFactory();
		NumericDomain integer = new NumericDomain(0, 10);
		integer.setType(0);
		NumericDomain real = new NumericDomain(-21474836.48, 21474836.47);
		real.setType(1);
		// The real domain is stored without a range, so the round trip also covers that flag.
		real.setInRange(false);
		IntervalNumericDomain interval = new IntervalNumericDomain(0, 100);
		interval.setType(1);
		_domains.add("int", integer);
		_domains.add("real", real);
		_domains.add("interval", interval);
		_domains.add("ling", factory.buildFuzzySetDomain(new String[] { "low", "mid", "high" }));
		// Five labels with sl 1 and sr 3; the domain tests read the same arguments back as getSl 1
		// and getSr 3.
		_domains.add("unb", factory.buildUnbalancedDomain(new String[] { "n", "l", "m", "h", "vh" },
				1, UnbalancedInfo.MIDDLE, 3, UnbalancedInfo.EXTREME));
		// Only the XML round trip gets the hesitant domain.
		if (all)
			_domains.add("hes", factory.buildHesitantFuzzySetDomain(new String[] { "a", "b", "c",
					"d" }));

		// With no expert, alternative or criterion given, ling becomes the domain of every cell;
		// the calls after it narrow that default to a criterion, an expert with a criterion, or an
		// alternative with a criterion.
		_elementsDomains.setDomain(null, null, null, "ling", false);
		_elementsDomains.setDomain(null, null, _criteria.get("c1"), "int", false);
		_elementsDomains.setDomain(null, null, _criteria.get("c1:s2"), "interval", false);
		_elementsDomains.setDomain(_experts.get("e1"), null, _criteria.get("c3"), "unb", false);
		_elementsDomains.setDomain(null, _alternatives.get("y"), _criteria.get("c2"), "real", false);
		if (all)
			_elementsDomains.setDomain(_experts.get("e2"), null, _criteria.get("c2"), "hes", false);
		// A lock refuses later assignments under it, so it comes last.
		_elementsDomains.modifyBlockDomain(null, null, _criteria.get("c1"), true);
		_elementsDomains.modifyBlockDomain(null, null, _criteria.get("c1:s2"), true);

		// Each value is built on the domain its cell resolves to, so the casts must match. t1
		// takes int from c1, x/c2 keeps the ling default, y/c2 takes real, and e1:a takes unb for
		// c3 from its group e1, the only domain with labels "l" and "vh".
		evaluate("e1:a", "x", "c1:s1:t1", d -> new Numeric((NumericDomain) d, 7));
		evaluate("e1:a", "x", "c1:s2", d -> new Interval((IntervalNumericDomain) d, 2.5, 40));
		evaluate("e1:b", "z", "c1:s2", d -> new NotApplicable(d));
		evaluate("e1:a", "x", "c2", d -> new Linguistic((FuzzySet) d, ((FuzzySet) d).getLabel("high")));
		evaluate("e1:b", "y", "c2", d -> new Numeric((NumericDomain) d, 0.125));
		evaluate("e2", "x", "c1:s1:t2", d -> new NotApplicable(d));
		if (all) {
			// A two-tuple on label "l" with alpha -0.25.
			evaluate("e1:a", "x", "c3", d -> new TwoTuple((FuzzySet) d, ((FuzzySet) d).getLabel("l"), -0.25));
			// The three hesitant forms: a single label, at least a label, and between two labels.
			evaluate("e2", "x", "c2", d -> hesitant(d, 0, "b"));
			evaluate("e2", "y", "c2", d -> hesitant(d, 1, "c"));
			evaluate("e2", "z", "c2", d -> hesitant(d, 2, "a", "c"));
		} else
			evaluate("e1:a", "x", "c3", d -> new Linguistic((FuzzySet) d, ((FuzzySet) d).getLabel("vh")));
	}

	/**
	 * An id with a colon becomes a child of the id before its last colon: c1:s1:t1 gets parent
	 * c1:s1, and c1 gets no parent.
	 */
	private void add(ElementManager manager, ProblemElementType type, String... ids) {
		for (String id : ids)
			manager.add(new ProblemElement(id.contains(":") ? id.substring(0, id.lastIndexOf(":"))
					: null, id, type));
	}

	private void evaluate(String expert, String alternative, String criterion,
			Function<IDomain, Valuation> valuation) {
		ProblemElement e = _experts.get(expert), a = _alternatives.get(alternative), c = _criteria
				.get(criterion);
		// Entry 1 of the array generateDomain returns is the domain the cell resolves to, after
		// defaults, inheritance and locks.
		IDomain domain = (IDomain) _elementsDomains.generateDomain(e, a, c)[1];
		_problem.getEvaluations().setEvaluation(e, a, c, valuation.apply(domain));
	}

	private Valuation hesitant(IDomain domain, int form, String... labels) {
		FuzzySet terms = (FuzzySet) domain;
		Hesitant result = new Hesitant((HesitantFuzzySet) domain);
		// The form selects the relation: 0 sets one label, 1 sets AtLeast the first label, and any
		// other value sets the range between the first two labels.
		if (form == 0)
			result.setLabel(terms.getLabel(labels[0]));
		else if (form == 1)
			result.setUnaryRelation(UnaryRelationType.AtLeast, terms.getLabel(labels[0]));
		else
			result.setBinaryRelation(terms.getLabel(labels[0]), terms.getLabel(labels[1]));
		return result;
	}

	private String save(String name) throws Exception {
		String file = _dir.resolve(name).toString();
		// WriteXML writes the file when it is constructed.
		new WriteXML(file);
		return Files.readString(Path.of(file));
	}

	@Test
	void savedProblemOpensAgainUnchanged() throws Exception {
		buildProblem(true);
		String saved = save("problem.miriro");

		// The reader loads the file into the activator's problem when constructed.
		new ReadXML(_dir.resolve("problem.miriro").toString());

		// Saving again must give the same text, so any lost element, domain, lock or value would
		// show here.
		assertEquals(saved, save("again.miriro"));
		// Group membership survives the reload.
		assertEquals("e1", _experts.get("e1:b").getParent());
		// Values are built on the problem's own domains, which evaluations compare by identity.
		Valuation binary = _problem.getEvaluations().getEvaluation(_experts.get("e2"),
				_alternatives.get("z"), _criteria.get("c2"));
		// The reloaded value must point at the problem's own "hes" domain instance, not at an
		// equal copy.
		assertSame(_domains.get("hes"), binary.getDomain());
	}

	@Test
	void fileThatIsNotAProblemIsRefusedAndKeepsTheProblem() throws Exception {
		// One expert marks the problem, so a reader that cleared it before failing would be
		// caught.
		add(_experts, ProblemElementType.Expert, "e1");
		// A file whose content does not start as XML.
		Path excel = Files.writeString(_dir.resolve("old.miriro"), "\u00d0\u00cf\u0011\u00e0 not xml");
		// Well-formed XML whose root element is not a problem.
		Path other = Files.writeString(_dir.resolve("other.miriro"), "<?xml version=\"1.0\"?>\n<workbook/>");

		assertThrows(Exception.class, () -> new ReadXML(excel.toString()));
		assertThrows(Exception.class, () -> new ReadXML(other.toString()));
		// Both refusals leave the single expert in place.
		assertEquals(1, _experts.size());
	}

	@Test
	void exportedWorkbookImportsAsTheSameProblem() throws Exception {
		// Built without hesitant values and two-tuples, which the workbook cannot hold.
		buildProblem(false);
		String saved = save("before.miriro");
		String xls = _dir.resolve("problem.xls").toString();

		new WriteExcel(xls);
		// Cleared here too, so that a reader doing nothing cannot pass.
		_problem.clear();
		new ReadExcel(xls);

		// The imported problem, saved as XML, must match the XML saved before the export.
		assertEquals(saved, save("after.miriro"));
	}

	@Test
	void unificationIsExportedInEachLayout() throws Exception {
		buildProblem(false);
		FuzzySet ling = (FuzzySet) _domains.get("ling");
		// Each row starts with expert, alternative and criterion ids, which the loop below reads
		// back as strings.
		Object[][] evaluations = _problem.getEvaluations().getAll();
		Object[][] unification = new Object[evaluations.length][];
		for (int i = 0; i < evaluations.length; i++) {
			// Each row gets its own fuzzy set over the ling labels with middle measure 0.1 × (i
			// mod 10). Row 3 gets 0, 0.3, 1 and row 44 gets 0, 0.4, 1, so the rows checked below
			// differ.
			FuzzySet unified = new FuzzySet(ling.getLabels(), Arrays.asList(0.0, 0.1 * (i % 10), 1.0));
			unification[i] = new Object[] { evaluations[i][0], evaluations[i][1], evaluations[i][2],
					new UnifiedValuation(unified) };
		}
		// Row 7 becomes not applicable so that the N/A cells can be checked. Indices up to 44 are
		// used, so there must be at least 45 rows.
		unification[7][3] = new NotApplicable(ling);

		// The folder "missing" is never created, so writing here has to throw.
		String unwritable = _dir.resolve("missing").resolve("export.xls").toString();
		assertThrows(Exception.class, () -> new WriteTwoTupleExcel(unwritable, unification));
		assertThrows(Exception.class, () -> new WriteDeltaExcel(unwritable, unification));

		File unifiedFile = _dir.resolve("unified.xls").toFile();
		File twoTupleFile = _dir.resolve("twotuple.xls").toFile();
		File deltaFile = _dir.resolve("delta.xls").toFile();
		new WriteUnificationExcel(unifiedFile.getPath(), unification);
		new WriteTwoTupleExcel(twoTupleFile.getPath(), unification);
		new WriteDeltaExcel(deltaFile.getPath(), unification);

		Workbook unifiedBook = Workbook.getWorkbook(unifiedFile);
		Workbook twoTupleBook = Workbook.getWorkbook(twoTupleFile);
		Workbook deltaBook = Workbook.getWorkbook(deltaFile);
		// Rows 3 and 44 are checked as values and row 7 as N/A.
		for (int i : new int[] { 3, 7, 44 }) {
			String e = (String) unification[i][0], a = (String) unification[i][1], c = (String) unification[i][2];
			// findPos returns the sheet index, then the column and row of the cell for that
			// expert, alternative and criterion.
			int[] pos = ExcelUtil.findPos(unifiedBook, e, a, c, 4);
			Sheet sheet = unifiedBook.getSheet(pos[0]);
			int[] twoTuplePos = ExcelUtil.findPos(twoTupleBook, e, a, c, 4);
			Sheet twoTupleSheet = twoTupleBook.getSheet(twoTuplePos[0]);
			int[] deltaPos = ExcelUtil.findPos(deltaBook, e, a, c, 4);
			Sheet deltaSheet = deltaBook.getSheet(deltaPos[0]);
			// Sheets are named after experts, with each colon shown as "->": e1:a gives e1->a.
			assertEquals(e.replace(":", "->"), sheet.getName());
			if (i == 7) {
				assertEquals("N/A", sheet.getCell(pos[1], pos[2]).getContents());
				assertEquals("N/A", deltaSheet.getCell(deltaPos[1], deltaPos[2]).getContents());
				continue;
			}
			FuzzySet unified = (FuzzySet) ((Valuation) unification[i][3]).getDomain();
			for (int j = 0; j < 3; j++)
				assertEquals(unified.getMeasure(j), ((NumberCell) sheet.getCell(pos[1] + j, pos[2])).getValue());
			// The two-tuple layout holds the label's index in ling and then alpha; the delta
			// layout holds inverseDelta of the same two-tuple.
			TwoTuple twoTuple = Valuation.disunification(unified);
			assertEquals(ling.getPos(twoTuple.getLabel()), ((NumberCell) twoTupleSheet.getCell(twoTuplePos[1],
					twoTuplePos[2])).getValue());
			assertEquals(twoTuple.getAlpha(), ((NumberCell) twoTupleSheet.getCell(twoTuplePos[1] + 1,
					twoTuplePos[2])).getValue());
			assertEquals(twoTuple.inverseDelta(), ((NumberCell) deltaSheet.getCell(deltaPos[1], deltaPos[2]))
					.getValue());
		}
	}
}
