/*
 * Runs each decision method as the rating steps would, after the method manager has loaded it from
 * its jar. Small static helpers build a Problem: they add experts, alternatives and criteria,
 * register and assign domains, set valuations, mark cost criteria and choose the criterion
 * operator. Each test then checks the codes of test(), calls the named steps through step() and
 * compares evaluateProblem results with values worked by hand. The methods and operators
 * directories are set once on the shared ProblemConfiguration before any test runs, and every
 * Problem's method manager reads from them.
 */
package miriro.method;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import miriro.aggregationoperator.AggregationOperatorType;
import miriro.dmp.Problem;
import miriro.dmp.ProblemConfiguration;
import miriro.dmp.ProblemResult;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.dmp.framework.method.Method;
import miriro.dmp.framework.method.MethodsManager;
import miriro.valuation.Hesitant;
import miriro.valuation.Hesitant.UnaryRelationType;
import miriro.valuation.Linguistic;
import miriro.valuation.Numeric;
import miriro.valuation.TwoTuple;
import miriro.valuation.Valuation;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.DomainFactory;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.fuzzyset.TrapezoidalMembershipFunction;
import miriro.valuation.domain.fuzzyset.UnbalancedInfo;
import miriro.valuation.domain.numeric.NumericDomain;

/**
 * The methods as the rating steps drive them, loaded from their jars with the operators of
 * 007_operators; expected values worked by hand.
 */
class MethodsTest {

	/**
	 * One factory builds every term set, hesitant set and unbalanced set in these tests.
	 */
	static final DomainFactory FACTORY = Activator.getActivator().getDomainFactory();
	/**
	 * Sorted as getMethodsNames must return them, since the array is compared element by element;
	 * every method here also goes through the refusal test.
	 */
	static final String[] NAMES = { "Extended linguistic hierarchies", "Hesitant aggregation", "Linguistic hierarchies",
			"Nuclear safeguards evaluation", "Olive oil classification", "TOPSIS HFLTS", "Technopark",
			"Unbalanced linguistic" };

	/**
	 * Both paths are relative to the working directory: this module's built jars and the sibling
	 * 007_operators module's jars, so both modules must be built before the tests can find
	 * anything.
	 */
	@BeforeAll
	static void paths() {
		ProblemConfiguration.getInstance().setMethodsPath(new File("target/methods").getAbsolutePath());
		ProblemConfiguration.getInstance()
				.setAggregationOperatorsPath(new File("../007_operators/target/operators").getAbsolutePath());
	}

	/**
	 * Builds a fresh Problem only to reach a methods manager, then looks the method up by its
	 * name.
	 */
	static Method method(String name) {
		return new Problem().getFramework().getFrameworkMethod().getMethodsManager().getMethod(name);
	}

	/**
	 * Elements "parent:son" get the parent before them; the domain is assigned to every triple.
	 */
	static Problem problem(String[] experts, String[] alternatives, String[] criteria, IDomain domain) {
		// Elements are added in array order, so a parent id must come before any "parent:son" id
		// in the same array.
		Problem problem = new Problem();
		add(problem, ProblemElementType.Expert, experts);
		add(problem, ProblemElementType.Alternative, alternatives);
		add(problem, ProblemElementType.Criterion, criteria);
		// A null domain leaves every triple unassigned, which the refusal test needs to get code
		// 3.
		if (domain != null)
			assign(problem, "d", domain, null);
		return problem;
	}

	static void add(Problem problem, ProblemElementType type, String[] ids) {
		for (String id : ids) {
			// The last colon splits the parent from the rest, so "Negative features:(f1) Fusty"
			// gets parent "Negative features"; the element id stays the whole string.
			int colon = id.lastIndexOf(':');
			manager(problem, type).add(new ProblemElement((colon < 0) ? null : id.substring(0, colon), id, type));
		}
	}

	static ElementManager manager(Problem problem, ProblemElementType type) {
		return problem.getFramework().getFrameworkElements().getElementManager(type);
	}

	/**
	 * Registers the domain under the name and then assigns it: a null criterion covers every
	 * criterion, while a named one sets only that criterion, which lets a test put a second domain
	 * on c2 after the main one.
	 */
	static void assign(Problem problem, String name, IDomain domain, String criterion) {
		problem.getFramework().getFrameworkDomains().add(name, domain);
		problem.getAdjustments().getElementsDomains().setDomain(null, null,
				(criterion == null) ? null : manager(problem, ProblemElementType.Criterion).get(criterion), name, false);
	}

	/**
	 * Finds each element by its id in its own manager, so the ids must match those given to
	 * problem().
	 */
	static void set(Problem problem, String expert, String alternative, String criterion, Valuation valuation) {
		problem.getEvaluations().setEvaluation(manager(problem, ProblemElementType.Expert).get(expert),
				manager(problem, ProblemElementType.Alternative).get(alternative),
				manager(problem, ProblemElementType.Criterion).get(criterion), valuation);
	}

	static void cost(Problem problem, String criterion) {
		manager(problem, ProblemElementType.Criterion).modifyElementCost(criterion, true);
	}

	/**
	 * The weights follow the order of the criteria: in the nuclear test 0.75 goes to c1 and 0.25
	 * to c2, as its expected 0.75 * 1 + 0.25 * 0 shows.
	 */
	static void operators(Problem problem, String id, List<Double> criteriaWeights) {
		problem.getAdjustments().getAggregationProcess().setCriterionOperator(null,
				problem.getAdjustments().getAggregationOperatorsManager().getAggregationOperator(id), criteriaWeights);
	}

	/**
	 * Builds a plain term set with one label per name, in the given order, so label i is names[i].
	 */
	static FuzzySet set(String... names) {
		return FACTORY.buildFuzzySetDomain(names);
	}

	static Linguistic l(FuzzySet domain, int label) {
		return new Linguistic(domain, domain.getLabel(label));
	}

	/**
	 * A 2-tuple gives its inverseDelta directly. Any other valuation is first passed through
	 * Valuation.disunification with its own fuzzy domain, and that result is read as a 2-tuple.
	 */
	static double beta(Valuation valuation) {
		return ((TwoTuple) ((valuation instanceof TwoTuple) ? valuation
				: Valuation.disunification((FuzzySet) valuation.getDomain()))).inverseDelta();
	}

	/**
	 * Numeric results are compared by measure and linguistic results by beta, so a 2-tuple (H,
	 * -.5) is compared as the label index plus alpha.
	 */
	static double value(ProblemResult result, String alternative) {
		Valuation valuation = result.getElementValuation(alternative);
		return (valuation instanceof Numeric) ? ((Numeric) valuation).getMeasure() : beta(valuation);
	}

	/**
	 * Pairs codes[i] with problems[i]; the loop runs over codes, so there must be at least that
	 * many problems.
	 */
	static void assertCodes(Method method, int[] codes, Problem... problems) {
		for (int i = 0; i < codes.length; i++)
			assertEquals(codes[i], method.test(problems[i]), method.getName() + " problem " + i);
	}

	static final String[] E1 = { "e1" }, A2 = { "a1", "a2" }, C2 = { "c1", "c2" };

	@Test
	void managerLoadsEveryJar() {
		// One manager answers every lookup here, so the sameness check compares two lookups from
		// the same manager.
		MethodsManager manager = new Problem().getFramework().getFrameworkMethod().getMethodsManager();
		assertArrayEquals(NAMES, manager.getMethodsNames());
		for (String name : NAMES) {
			Method method = manager.getMethod(name);
			assertSame(method, manager.getMethod(name));
			assertEquals(name, method.getName());
			assertTrue(method.getDescription().length() > 0);
			// A different class loader shows that the method class came from its jar and not from
			// the test classpath.
			assertNotSame(getClass().getClassLoader(), method.getClass().getClassLoader());
		}
		// An unknown name, including null, gives null rather than an exception.
		assertNull(manager.getMethod(null));
	}

	@Test
	void everyMethodRefusesNullAndUnassignedProblems() {
		// Only c1 gets a domain, so the triples on c2 stay unassigned.
		Problem unassigned = problem(E1, A2, C2, null);
		assign(unassigned, "d", set("s0", "s1"), "c1");
		for (String name : NAMES)
			assertCodes(method(name), new int[] { 2, 3 }, null, unassigned);
	}

	@Test
	void nuclearUnifiesIntoTheBLTSAndAggregates() {
		Method method = method("Nuclear safeguards evaluation");
		FuzzySet blts = set("s0", "s1", "s2", "s3", "s4");
		Problem problem = problem(E1, A2, C2, blts);
		// c1 takes numbers on [0,10] while c2 keeps the five labels, so unification has to carry
		// the numbers into the BLTS.
		NumericDomain numeric = new NumericDomain(0, 10);
		assign(problem, "n", numeric, "c1");
		cost(problem, "c2");
		set(problem, "e1", "a1", "c1", new Numeric(numeric, 7.5));
		set(problem, "e1", "a2", "c1", new Numeric(numeric, 2.5));
		set(problem, "e1", "a1", "c2", l(blts, 1));
		set(problem, "e1", "a2", "c2", l(blts, 4));
		operators(problem, "weighted mean", List.of(0.75, 0.25));

		assertEquals(0, method.test(problem));
		assertEquals(AggregationOperatorType.LINGUISTIC, method.getOperatorType());
		assertArrayEquals(new String[] { "Select BLTS", "Unification", "Aggregation process" }, method.getProcess());
		// The BLTS must be chosen before unification, which turns every value into that set.
		method.step("Select BLTS", blts);
		// One row for each expert, alternative and criterion triple: 1 * 2 * 2 gives 4 rows, and
		// column 3 holds the unified valuation.
		Object[][] unified = (Object[][]) method.step("Unification", problem);
		assertEquals(4, unified.length);
		// 7.5 of [0,10] is s3; the cost value s1 turns to s3; 2.5 is s1 and s4 turns to s0
		assertEquals(3, beta((Valuation) unified[0][3]), 1e-9);
		assertEquals(3, beta((Valuation) unified[1][3]), 1e-9);
		// evaluateProblem on the problem runs its active method, so that method must be set first.
		problem.getFramework().getFrameworkMethod().setActiveMethod(method);
		ProblemResult result = problem.evaluateProblem();
		// a1 is s3 on both criteria, so any weights give 0.75 * 3 + 0.25 * 3 = 3.
		assertEquals(3, value(result, "a1"), 1e-9);
		assertEquals(0.75 * 1 + 0.25 * 0, value(result, "a2"), 1e-9);

		// A hesitant domain is not one this method accepts, and the method answers code 1.
		assertCodes(method, new int[] { 1 }, problem(E1, A2, C2, FACTORY.buildHesitantFuzzySetDomain(new String[] { "h0", "h1" })));
	}

	@Test
	void technoparkRanksWithTopsisAndAnalysesTheWeights() {
		Method method = method("Technopark");
		NumericDomain domain = new NumericDomain(0, 10);
		// The bracket holds the weight: 2, 1, 1, 0, 0 sum to 4, giving .5, .25, .25, 0, 0, so c4
		// and c5 take no part in the ranking.
		String[] criteria = { "c1[2]", "c2[1]", "c3[1]", "c4[0]", "c5[0]" };
		Problem problem = problem(new String[] { "e1", "e2" }, A2, criteria, domain);
		cost(problem, "c1[2]");
		// unified means per criterion (c1 turned round): a1 1, 0, .5, .5, .5 and a2 0, 1, .5, .5, .5
		double[][][] measures = { { { 0, 0 }, { 0, 0 }, { 5, 5 }, { 4, 6 }, { 0, 10 } },
				{ { 10, 10 }, { 10, 10 }, { 5, 5 }, { 5, 5 }, { 5, 5 } } };
		// measures[a][c][e] gives the score of expert e for alternative a on criterion c, on
		// [0,10].
		for (int a = 0; a < 2; a++)
			for (int c = 0; c < 5; c++)
				for (int e = 0; e < 2; e++)
					set(problem, "e" + (e + 1), A2[a], criteria[c], new Numeric(domain, measures[a][c][e]));
		ProblemElement a1 = manager(problem, ProblemElementType.Alternative).get("a1");
		ProblemElement a2 = manager(problem, ProblemElementType.Alternative).get("a2");
		ProblemElement c1 = manager(problem, ProblemElementType.Criterion).get("c1[2]");
		ProblemElement c4 = manager(problem, ProblemElementType.Criterion).get("c4[0]");

		assertEquals(0, method.test(problem));
		Object[] selection = (Object[]) method.step("Selection process", problem);
		assertTrue(((StringBuilder) selection[0]).length() > 0);
		Map<?, ?> topsis = (Map<?, ?>) selection[1];
		// a1 has 4 and 6 on c4, a mean of 5, which is .5 of [0,10].
		assertEquals(0.5, (Double) ((Map<?, ?>) ((Map<?, ?>) topsis.get("Decision matrix")).get(a1)).get(c4), 1e-9);
		// a2 scores 1 after normalising on c2, and 1 * .25 = .25.
		assertEquals(0.25, (Double) ((Map<?, ?>) ((Map<?, ?>) topsis.get("Weighted decision matrix")).get(a2))
				.get(manager(problem, ProblemElementType.Criterion).get("c2[1]")), 1e-9);
		// weights .5 .25 .25 0 0: a1 D+ = .25, D- = .5; a2 D+ = .5, D- = .25
		assertEquals(2d / 3, (Double) ((Map<?, ?>) topsis.get("Closeness coefficient distance")).get(a1), 1e-9);
		// a2 is the mirror of a1: D- .25 over D+ + D- = .75 gives 1/3.
		assertEquals(1d / 3, value(method.evaluateProblem(problem), "a2"), 1e-9);

		Object[] analysis = (Object[]) method.step("Sensitivity analysis", problem);
		// Criterion c1 carries 2 of the 4 weight units.
		assertEquals(0.5, (Double) ((Map<?, ?>) ((Map<?, ?>) analysis[0]).get("Criteria weight")).get(c1), 1e-9);
		Map<?, ?> lower = (Map<?, ?>) ((Map<?, ?>) analysis[1]).get("Criteria lower TOPSIS");
		Map<?, ?> upper = (Map<?, ?>) ((Map<?, ?>) analysis[1]).get("Criteria upper TOPSIS");
		// For c1 the lower TOPSIS puts a1 at 0 and the upper TOPSIS puts it at 1, the two ends of
		// the closeness range.
		assertEquals(0, (Double) ((Map<?, ?>) lower.get(c1)).get(a1), 1e-9);
		assertEquals(1, (Double) ((Map<?, ?>) upper.get(c1)).get(a1), 1e-9);
		// c4 has no weight, so its lower value for a1 keeps the closeness of the full ranking,
		// 2/3.
		assertEquals(2d / 3, (Double) ((Map<?, ?>) lower.get(c4)).get(a1), 1e-9);
		// c4 alone does not tell the parks apart
		assertEquals(0.5, (Double) ((Map<?, ?>) upper.get(c4)).get(a2), 1e-9);

		// Expert "g:e1" has the group "g" as parent.
		Problem groups = problem(new String[] { "g", "g:e1" }, A2, criteria, domain);
		// An expert group gives 10, plain c1 and c2 criteria give 11, and a two-label term set
		// gives 5.
		assertCodes(method, new int[] { 10, 11, 5 }, groups, problem(E1, A2, C2, domain),
				problem(E1, A2, criteria, set("s0", "s1")));
	}

	@Test
	void topsisHFLTSRanksTheFuzzyEnvelopes() {
		Method method = method("TOPSIS HFLTS");
		// Label i of five stands at i / 4 on [0,1], which gives the envelope limits below.
		HesitantFuzzySet domain = FACTORY.buildHesitantFuzzySetDomain(new String[] { "s0", "s1", "s2", "s3", "s4" });
		Problem problem = problem(E1, A2, C2, domain);
		cost(problem, "c2");
		set(problem, "e1", "a1", "c1", h(domain, 4, 4));
		set(problem, "e1", "a2", "c1", h(domain, 2, 3));
		// cost: [s3, s4] turns to [s0, s1], envelope (0, 0, .25, .5); s2 stays (.25, .5, .5, .75)
		set(problem, "e1", "a1", "c2", h(domain, 3, 4));
		set(problem, "e1", "a2", "c2", h(domain, 2, 2));

		assertEquals(0, method.test(problem));
		Object[] selection = (Object[]) method.step("Selection process", problem);
		Map<?, ?> topsis = (Map<?, ?>) selection[1];
		ProblemElement a1 = manager(problem, ProblemElementType.Alternative).get("a1");
		ProblemElement c2 = manager(problem, ProblemElementType.Criterion).get("c2");
		// No criterion carries a bracket weight, so each weighs .5 and the c2 envelope (0, 0, .25,
		// .5) halves to (0, 0, .125, .25).
		assertArrayEquals(new double[] { 0, 0, 0.125, 0.25 }, ((TrapezoidalMembershipFunction) ((Map<?, ?>) ((Map<?, ?>) topsis
				.get("Weighted decision matrix")).get(a1)).get(c2)).getLimits(), 1e-9);
		// per criterion: c1 distance .1875 between a1 (best) and a2, c2 sqrt(7)/16 between a2 (best) and a1
		assertEquals(Math.sqrt(7) / 16,
				(Double) ((Map<?, ?>) ((Map<?, ?>) topsis.get("Positive ideal distance")).get(a1)).get(c2), 1e-9);
		// a1 is best on c1, so its D- is the c1 distance .1875; it is worst on c2, so its D+ is
		// sqrt(7)/16.
		double closeness = 0.1875 / (0.1875 + Math.sqrt(7) / 16);
		assertEquals(closeness, (Double) ((Map<?, ?>) topsis.get("Closeness coefficient distance")).get(a1), 1e-9);
		// With two alternatives and the best value on opposite criteria, the distances of a2 swap,
		// so its closeness is 1 - closeness.
		assertEquals(1 - closeness, value(method.evaluateProblem(problem), "a2"), 1e-9);

		// The same rules as test(): two experts give 6, criterion c grouping c:1 and c:2 gives 11,
		// and a plain term set gives 7.
		assertCodes(method, new int[] { 6, 11, 7 }, problem(new String[] { "e1", "e2" }, A2, C2, domain),
				problem(E1, A2, new String[] { "c", "c:1", "c:2" }, domain), problem(E1, A2, C2, set("s0", "s1")));
	}

	static Hesitant h(HesitantFuzzySet domain, int lower, int upper) {
		// Equal bounds give a single label; otherwise the value is the binary relation covering
		// lower to upper.
		Hesitant result = new Hesitant(domain);
		if (lower == upper)
			result.setLabel(domain.getLabel(lower));
		else
			result.setBinaryRelation(domain.getLabel(lower), domain.getLabel(upper));
		return result;
	}

	@Test
	void linguisticHierarchiesTransformIntoTheChosenLevel() throws Exception {
		Method method = method("Linguistic hierarchies");
		FuzzySet three = set("l0", "l1", "l2");
		FuzzySet nine = set("n0", "n1", "n2", "n3", "n4", "n5", "n6", "n7", "n8");
		Problem problem = problem(E1, A2, C2, three);
		assign(problem, "nine", nine, "c2");
		set(problem, "e1", "a1", "c1", l(three, 2));
		set(problem, "e1", "a2", "c1", l(three, 1));
		set(problem, "e1", "a1", "c2", l(nine, 4));
		set(problem, "e1", "a2", "c2", l(nine, 8));
		operators(problem, "weighted mean", List.of(0.75, 0.25));

		assertEquals(0, method.test(problem));
		// Each level doubles the gaps of the one before, (n - 1) * 2 + 1, so 3 labels lead to 5
		// and then 9.
		assertArrayEquals(new int[] { 3, 5, 9 }, (int[]) method.step("Generate LH", problem));
		// Called by reflection on the class loaded from the jar.
		Object[][] levels = (Object[][]) method.getClass().getMethod("getLHDomains").invoke(method);
		// Each row is {"l(t,n)", domain name, FuzzySet}: levels 1 and 3 are the problem's own sets
		// and level 2 is built by the method.
		assertEquals(Arrays.asList("l(1,3)", "d", three), Arrays.asList(levels[0]));
		assertEquals(Arrays.asList("l(2,5)", "generate"), Arrays.asList(levels[1]).subList(0, 2));
		assertEquals(Arrays.asList("l(3,9)", "nine", nine), Arrays.asList(levels[2]));
		FuzzySet five = (FuzzySet) levels[1][2];
		assertEquals(5, five.cardinality());
		// The results domain must be chosen before unification, which puts every value into it.
		method.step("Select results domain", five);
		Object[][] unified = (Object[][]) method.step("Unification", problem);
		// l2 of 3 is 4 of 5, n4 of 9 is 2 of 5
		assertEquals(4, beta((Valuation) unified[0][3]), 1e-9);
		assertEquals(2, beta((Valuation) unified[1][3]), 1e-9);
		// The unified values use the very FuzzySet instance that was selected.
		assertSame(five, ((Valuation) unified[0][3]).getDomain());
		ProblemResult result = method.evaluateProblem(problem);
		// 0.75 * 4 + 0.25 * 2 = 3.5, given as a beta on the five labels.
		assertEquals(0.75 * 4 + 0.25 * 2, value(result, "a1"), 1e-9);
		assertEquals(0.75 * 2 + 0.25 * 4, value(result, "a2"), 1e-9);

		// the analysis of e1, a1 and c1 only: c2 left out, a2 not ranked
		Object[] analysis = (Object[]) method.step("Analize", new Object[] { List.of(manager(problem, ProblemElementType.Expert).get("e1")),
				List.of(manager(problem, ProblemElementType.Alternative).get("a1")),
				List.of(manager(problem, ProblemElementType.Criterion).get("c1")) });
		assertEquals(4, ((Object[][]) analysis[0]).length);
		ProblemResult ranking = (ProblemResult) analysis[1];
		// Only the alternatives chosen in the analysis are ranked.
		assertEquals(1, ranking.size());
		assertEquals(4, value(ranking, "a1"), 1e-9);

		Problem same = problem(E1, A2, C2, three);
		assign(same, "other", set("m0", "m1", "m2"), "c2");
		Problem four = problem(E1, A2, C2, three);
		assign(four, "four", set("m0", "m1", "m2", "m3"), "c2");
		// The same unbalanced set is built in three tests.
		FuzzySet unbalanced = FACTORY.buildUnbalancedDomain(new String[] { "u0", "u1", "u2", "u3", "u4" }, 1,
				UnbalancedInfo.MIDDLE, 3, UnbalancedInfo.EXTREME);
		// A numeric domain gives 8, an unbalanced set gives 13, a second set of the same size
		// gives 14, and a four-label set, which is not in the 3, 5, 9 chain, gives 15.
		assertCodes(method, new int[] { 8, 13, 14, 15 }, problem(E1, A2, C2, new NumericDomain(0, 1)),
				problem(E1, A2, C2, unbalanced), same, four);
	}

	@Test
	void extendedLinguisticHierarchiesTransformIntoTheChosenLevel() {
		Method method = method("Extended linguistic hierarchies");
		FuzzySet three = set("l0", "l1", "l2");
		FuzzySet four = set("m0", "m1", "m2", "m3");
		Problem problem = problem(E1, A2, C2, three);
		assign(problem, "four", four, "c2");
		set(problem, "e1", "a1", "c1", l(three, 2));
		set(problem, "e1", "a2", "c1", l(three, 1));
		set(problem, "e1", "a1", "c2", l(four, 1));
		set(problem, "e1", "a2", "c2", l(four, 3));
		// 3 and 4 labels have gaps 2 and 3, hence the 7-label level chosen next.
		operators(problem, "weighted mean", List.of(0.5, 0.5));

		assertEquals(0, method.test(problem));
		// the level of lcm(2, 3) + 1 = 7 labels: l2 -> 6, l1 -> 3, m1 -> 2, m3 -> 6
		method.step("Select unified domain", set("s0", "s1", "s2", "s3", "s4", "s5", "s6"));
		assertEquals(4, ((Object[][]) method.step("Unification", problem)).length);
		ProblemResult result = method.evaluateProblem(problem);
		// a1: 0.5 * 6 + 0.5 * 2 = 4; a2: 0.5 * 3 + 0.5 * 6 = 4.5.
		assertEquals(4, value(result, "a1"), 1e-9);
		assertEquals(4.5, value(result, "a2"), 1e-9);

		FuzzySet unbalanced = FACTORY.buildUnbalancedDomain(new String[] { "u0", "u1", "u2", "u3", "u4" }, 1,
				UnbalancedInfo.MIDDLE, 3, UnbalancedInfo.EXTREME);
		// Unbalanced sets are answered with code 13 here too.
		assertCodes(method, new int[] { 13 }, problem(E1, A2, C2, unbalanced));
	}

	@Test
	void unbalancedValuesGoThroughTheirRepresentation() {
		Method method = method("Unbalanced linguistic");
		// N, L, M, H, VH stand at 0, .5, .75, .875, 1 (levels 3, 5 and 9)
		FuzzySet domain = FACTORY.buildUnbalancedDomain(new String[] { "N", "L", "M", "H", "VH" }, 1,
				UnbalancedInfo.MIDDLE, 3, UnbalancedInfo.EXTREME);
		Problem problem = problem(E1, A2, C2, domain);
		cost(problem, "c2");
		set(problem, "e1", "a1", "c1", l(domain, 4));
		set(problem, "e1", "a2", "c1", l(domain, 2));
		set(problem, "e1", "a1", "c2", l(domain, 2));
		set(problem, "e1", "a2", "c2", l(domain, 3));
		operators(problem, "weighted mean", List.of(0.75, 0.25));

		assertEquals(0, method.test(problem));
		// The representation step gives back the very domain of the problem.
		assertSame(domain, method.step("Calculate representation", problem));
		Object[] level = (Object[]) method.step("Generate unification domain", problem);
		// Levels hold 3, 5 and 9 labels, and the finest, level 3 with 9, becomes the unification
		// domain.
		assertEquals("l(3,9)", level[0]);
		assertEquals(9, ((FuzzySet) level[2]).cardinality());
		Object[][] unified = (Object[][]) method.step("Unification", problem);
		// a1: VH -> 8, cost M -> 1 - .75 -> 2; a2: M -> 6, cost H -> 1 - .875 -> 1
		assertArrayEquals(new double[] { 8, 2, 6, 1 }, Arrays.stream(unified).mapToDouble(row -> beta((Valuation) row[3])).toArray(), 1e-9);
		ProblemResult result = method.evaluateProblem(problem);
		// a1: 6.5 of 8 = .8125, half way from M to H: (H, -.5); a2: 4.75 of 8 = .59375, (L, (.59375 - .5) / .25)
		TwoTuple a1 = (TwoTuple) result.getElementValuation("a1");
		TwoTuple a2 = (TwoTuple) result.getElementValuation("a2");
		// rank expresses results back in the problem's own unbalanced set, not in the 9-label
		// level.
		assertSame(domain, a1.getDomain());
		// .8125 is exactly the midpoint of M (.75) and H (.875); the search moves on when x is at
		// or past a midpoint, so the label is H and alpha is (.8125 - .875) / .125.
		assertEquals("H", a1.getLabel().getName());
		assertEquals(-0.5, a1.getAlpha(), 1e-9);
		// .59375 lies below the L-M midpoint .625, so the label is L and alpha is (.59375 - .5) /
		// (.75 - .5).
		assertEquals("L", a2.getLabel().getName());
		assertEquals(0.375, a2.getAlpha(), 1e-9);

		Problem two = problem(E1, A2, C2, domain);
		assign(two, "other", FACTORY.buildUnbalancedDomain(new String[] { "x", "y", "z" }, 1, 0, 1, 0), "c2");
		// A numeric domain gives 8, a balanced three-label set gives 9, and two unbalanced sets
		// give 4.
		assertCodes(method, new int[] { 8, 9, 4 }, problem(E1, A2, C2, new NumericDomain(0, 1)),
				problem(E1, A2, C2, set("s0", "s1", "s2")), two);
	}

	@Test
	void hesitantValuesAggregateWithHLWA() {
		Method method = method("Hesitant aggregation");
		HesitantFuzzySet domain = FACTORY.buildHesitantFuzzySetDomain(new String[] { "s0", "s1", "s2", "s3", "s4" });
		Problem problem = problem(E1, A2, C2, domain);
		cost(problem, "c2");
		Hesitant atLeast = new Hesitant(domain);
		// At least s3 covers s3 and s4, the [3, 4] used for a2 below.
		atLeast.setUnaryRelation(UnaryRelationType.AtLeast, domain.getLabel(3));
		set(problem, "e1", "a1", "c1", h(domain, 1, 3));
		set(problem, "e1", "a2", "c1", atLeast);
		set(problem, "e1", "a1", "c2", h(domain, 4, 4));
		set(problem, "e1", "a2", "c2", h(domain, 0, 0));
		// HLWA with equal weights averages the lower and the upper envelope bounds separately.
		operators(problem, "hlwa", List.of(0.5, 0.5));

		assertEquals(0, method.test(problem));
		assertEquals(AggregationOperatorType.HESITANT, method.getOperatorType());
		// The aggregation step gives the ranking directly as a ProblemResult of hesitant values.
		ProblemResult result = (ProblemResult) method.step("Aggregation process", problem);
		// a1: [1, 3] and cost s4 -> s0: lower .5 -> s1, upper 1.5 -> s2; a2: [3, 4] and s0 -> s4: [3.5, 4] -> s4
		assertArrayEquals(new int[] { 1, 2 }, ((Hesitant) result.getElementValuation("a1")).getEnvelopeIndex());
		assertArrayEquals(new int[] { 4, 4 }, ((Hesitant) result.getElementValuation("a2")).getEnvelopeIndex());

		Problem two = problem(E1, A2, C2, domain);
		assign(two, "other", FACTORY.buildHesitantFuzzySetDomain(new String[] { "x", "y" }), "c2");
		// lower than s0 covers no label: no envelope to rank or aggregate
		Problem empty = problem(E1, A2, C2, domain);
		Hesitant none = new Hesitant(domain);
		none.setUnaryRelation(UnaryRelationType.LowerThan, domain.getLabel(0));
		set(empty, "e1", "a1", "c1", none);
		// A plain term set gives 7, a second hesitant set gives 4, and a value covering no label
		// gives 1.
		assertCodes(method, new int[] { 7, 4, 1 }, problem(E1, A2, C2, set("s0", "s1")), two, empty);
		// TOPSIS HFLTS rejects the same empty value with the same code.
		assertEquals(1, method("TOPSIS HFLTS").test(empty));
	}

	static final String NF = "Negative features", PF = "Positive features";
	/**
	 * Two parent criteria with their features as children; the feature names hold no colon, so
	 * each id splits only at the one after the parent.
	 */
	static final String[] OIL_CRITERIA = { NF, NF + ":(f1) Fusty", NF + ":(f2) Musty", NF + ":(f3) Winey",
			NF + ":(f4) Frostbitten", NF + ":(f5) Rancid", NF + ":(f6) Others", PF, PF + ":(f7) Fruity",
			PF + ":(f8) Bitter", PF + ":(f9) Pungent" };
	/**
	 * Three tasters, so each median is the middle of three intensities.
	 */
	static final String[] TASTERS = { "t1", "t2", "t3" };

	/**
	 * Every intensity 0 but those given as {alternative, criterion, t1, t2, t3}.
	 */
	static Problem oils(IDomain domain, String[] oils, Object[]... intensities) {
		// Every oil gets every leaf criterion, told apart by the "(" in its id, for each of the
		// three tasters.
		Problem problem = problem(TASTERS, oils, OIL_CRITERIA, domain);
		for (String oil : oils)
			for (String criterion : OIL_CRITERIA)
				for (int t = 0; t < 3 && criterion.contains("("); t++) {
					double intensity = 0;
					// Matches on the end of the criterion id, and a later tuple for the same oil
					// and feature wins; with no tuple the intensity stays 0.
					for (Object[] given : intensities)
						if (given[0].equals(oil) && criterion.endsWith((String) given[1]))
							intensity = (Double) given[2 + t];
					set(problem, TASTERS[t], oil, criterion, (domain instanceof FuzzySet)
							? l((FuzzySet) domain, (int) intensity) : new Numeric((NumericDomain) domain, intensity));
				}
		// On a FuzzySet the intensity becomes the label at that index, so intensities for term
		// sets must be whole numbers within the set.
		return problem;
	}

	@Test
	@SuppressWarnings("unchecked")
	void oilsAreClassifiedByTheMediansOfTheTasters() throws Exception {
		Method method = method("Olive oil classification");
		// on [0, 20] the limits stay 3.5 and 6, as the rating step shows them
		NumericDomain scale = new NumericDomain(0, 20);
		// Per oil the largest defect median is: o1 0 with fruity median 4, o2 0, o3 musty 3.5, o4
		// rancid 5, o5 winey 7.
		Problem problem = oils(scale, new String[] { "o1", "o2", "o3", "o4", "o5" },
				new Object[] { "o1", "Fruity", 3.0, 4.0, 5.0 }, new Object[] { "o3", "Musty", 0.0, 3.5, 6.0 },
				new Object[] { "o4", "Rancid", 4.0, 9.0, 5.0 }, new Object[] { "o4", "Fusty", 1.0, 2.0, 3.0 },
				new Object[] { "o5", "Winey", 6.0, 7.0, 8.0 });

		assertEquals(0, method.test(problem));
		Map<ProblemElement, Map<String, Object>> oils = (Map<ProblemElement, Map<String, Object>>) method
				.step("Clasificate oil", problem);
		// The results domain, read by reflection, is the scale of the problem itself.
		assertSame(scale, method.getClass().getMethod("getResultsDomain").invoke(method));
		String[] classes = { "Extra Virgin", "Virgin", "Virgin", "Ordinary Virgin", "Lampant Virgin" };
		for (int o = 0; o < 5; o++)
			assertEquals(classes[o], oils.get(manager(problem, ProblemElementType.Alternative).get("o" + (o + 1))).get("Class"));
		Map<String, Object> o4 = oils.get(manager(problem, ProblemElementType.Alternative).get("o4"));
		// CM names the feature with the largest defect median, rancid at 5 against fusty at 2.
		assertEquals("(f5) Rancid", o4.get("CM"));
		assertEquals(5, ((Numeric) o4.get(NF)).getMeasure(), 1e-9);
		assertEquals(2, ((Numeric) o4.get(NF + ":(f1) Fusty")).getMeasure(), 1e-9);
		assertEquals(4, ((Numeric) oils.get(manager(problem, ProblemElementType.Alternative).get("o1")).get(PF))
				.getMeasure(), 1e-9);
		// ranked by 20 - Md
		ProblemResult result = method.evaluateProblem(problem);
		// o2 has no defect, so it gets 20 - 0.
		assertEquals(20, value(result, "o2"), 1e-9);
		// 20 - 3.5 and 20 - 7.
		assertEquals(16.5, value(result, "o3"), 1e-9);
		assertEquals(13, value(result, "o5"), 1e-9);

		// labels s0..s10: the medians are 2-tuples and the thresholds 3.5 and 6 as well
		FuzzySet labels = set("s0", "s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9", "s10");
		Map<ProblemElement, Map<String, Object>> linguistic = (Map<ProblemElement, Map<String, Object>>) method.step(
				"Clasificate oil", oils(labels, new String[] { "o" }, new Object[] { "o", "Rancid", 4.0, 9.0, 5.0 }));
		Map<String, Object> o = linguistic.values().iterator().next();
		assertEquals("Ordinary Virgin", o.get("Class"));
		// The rancid median of 4, 9 and 5 is 5, given as a 2-tuple of the eleven labels.
		assertEquals(5, ((TwoTuple) o.get(NF)).inverseDelta(), 1e-9);

		Problem two = problem(TASTERS, A2, OIL_CRITERIA, scale);
		// OIL_CRITERIA[8] is the fruity feature, which gets a second numeric domain.
		assign(two, "other", new NumericDomain(0, 5), OIL_CRITERIA[8]);
		// Plain c1 and c2 give 11, a taster group gives 10, two domains give 4, and a hesitant
		// domain gives 1.
		assertCodes(method, new int[] { 11, 10, 4, 1 }, problem(TASTERS, A2, C2, scale),
				problem(new String[] { "p", "p:t1" }, A2, OIL_CRITERIA, scale), two,
				problem(TASTERS, A2, OIL_CRITERIA, FACTORY.buildHesitantFuzzySetDomain(new String[] { "h0", "h1" })));
	}
}
