/*
 * Checks that UnificationStep turns numeric, interval and linguistic valuations into fuzzy-set
 * valuations over a five-label set. Criteria c2 and c3 are cost criteria, so their values are
 * negated before mapping. The test builds one expert, two alternatives and three criteria, gives
 * each criterion its own domain and sets six valuations. It then compares each unified valuation's
 * per-label measures with hand-worked numbers.
 */
package miriro.dmp.framework.method.steps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import miriro.dmp.Problem;
import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.valuation.Interval;
import miriro.valuation.Linguistic;
import miriro.valuation.Numeric;
import miriro.valuation.UnifiedValuation;
import miriro.valuation.Valuation;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.junit.jupiter.api.Test;

class UnificationStepTest {

	private static ElementManager manager(Problem problem, ProblemElementType type) {
		return problem.getFramework().getFrameworkElements().getElementManager(type);
	}

	/**
	 * Looks up e1's valuation for the alternative and criterion, requires it to be a
	 * UnifiedValuation, and reads one measure per label of its FuzzySet domain to compare within
	 * 1e-6.
	 */
	private static void assertMeasures(double[] expected, Problem problem, String alternative,
			String criterion) {
		Valuation valuation = problem.getEvaluations().getEvaluation(
				manager(problem, ProblemElementType.Expert).get("e1"),
				manager(problem, ProblemElementType.Alternative).get(alternative),
				manager(problem, ProblemElementType.Criterion).get(criterion));
		assertTrue(valuation instanceof UnifiedValuation, alternative + " " + criterion);
		FuzzySet unified = (FuzzySet) valuation.getDomain();
		double[] measures = new double[unified.cardinality()];
		for (int i = 0; i < measures.length; i++) {
			measures[i] = unified.getMeasure(i);
		}
		assertArrayEquals(expected, measures, 1e-6, alternative + " " + criterion);
	}

	@Test
	void unifiesNumericIntervalAndLinguisticValuesNegatingCostCriteria() {
		Problem problem = new Problem();
		ElementManager experts = manager(problem, ProblemElementType.Expert);
		ElementManager alternatives = manager(problem, ProblemElementType.Alternative);
		ElementManager criteria = manager(problem, ProblemElementType.Criterion);
		experts.add(new ProblemElement("e1", ProblemElementType.Expert));
		alternatives.add(new ProblemElement("a1", ProblemElementType.Alternative));
		alternatives.add(new ProblemElement("a2", ProblemElementType.Alternative));
		for (String id : new String[] { "c1", "c2", "c3" }) {
			criteria.add(new ProblemElement(id, ProblemElementType.Criterion));
		}
		// Marked as costs, c2 and c3 values are mirrored, so a low value ends on the high labels.
		criteria.modifyElementCost("c2", true);
		criteria.modifyElementCost("c3", true);

		// c1 has no range, so its values are rescaled over their own bounds [10, 40].
		NumericDomain numeric = new NumericDomain(0, 100);
		numeric.setType(1);
		numeric.setInRange(false);
		IntervalNumericDomain interval = new IntervalNumericDomain(0, 10);
		interval.setType(1);
		// In range, so interval values are scaled over the domain bounds [0, 10]. For a2 the cost
		// [5, 5] mirrors to 5, i.e. 0.5, which is the core of s2 and gives {0, 0, 1, 0, 0}.
		interval.setInRange(true);
		FuzzySet linguistic = Activator.getActivator().getDomainFactory()
				.buildFuzzySetDomain(new String[] { "l0", "l1", "l2" });
		// The expected measures put the cores of s0..s4 at 0, 0.25, 0.5, 0.75 and 1.
		FuzzySet blts = Activator.getActivator().getDomainFactory()
				.buildFuzzySetDomain(new String[] { "s0", "s1", "s2", "s3", "s4" });
		FrameworkDomains domains = problem.getFramework().getFrameworkDomains();
		domains.add("numeric", numeric);
		domains.add("interval", interval);
		domains.add("linguistic", linguistic);
		ElementsDomains elementsDomains = problem.getAdjustments().getElementsDomains();
		// Each domain is assigned by criterion alone, with expert and alternative left null.
		elementsDomains.setDomain(null, null, criteria.get("c1"), "numeric", false);
		elementsDomains.setDomain(null, null, criteria.get("c2"), "interval", false);
		elementsDomains.setDomain(null, null, criteria.get("c3"), "linguistic", false);

		ProblemElement e1 = experts.get("e1");
		ProblemElement a1 = alternatives.get("a1");
		ProblemElement a2 = alternatives.get("a2");
		problem.getEvaluations().setEvaluation(e1, a1, criteria.get("c1"), new Numeric(numeric, 10));
		// The bounds of c1 are 10 and 40, so 10 maps to 0 (core of s0) and 40 maps to 1 (core of
		// s4).
		problem.getEvaluations().setEvaluation(e1, a2, criteria.get("c1"), new Numeric(numeric, 40));
		problem.getEvaluations().setEvaluation(e1, a1, criteria.get("c2"), new Interval(interval, 0, 2.5));
		problem.getEvaluations().setEvaluation(e1, a2, criteria.get("c2"), new Interval(interval, 5, 5));
		problem.getEvaluations().setEvaluation(e1, a1, criteria.get("c3"),
				new Linguistic(linguistic, linguistic.getLabel("l0")));
		problem.getEvaluations().setEvaluation(e1, a2, criteria.get("c3"),
				new Linguistic(linguistic, linguistic.getLabel("l1")));

		// Returns a separate Problem, and its valuations are the ones read below.
		Problem unified = UnificationStep.unification(problem, blts, false);

		// The generated entry pairs the domain name "unification" with the very blts instance
		// passed in.
		Object[] generated = unified.getAdjustments().getElementsDomains().generateDomain(
				manager(unified, ProblemElementType.Expert).get("e1"),
				manager(unified, ProblemElementType.Alternative).get("a2"),
				manager(unified, ProblemElementType.Criterion).get("c3"));
		assertEquals("unification", generated[0]);
		assertSame(blts, generated[1]);
		// One expert, two alternatives and three criteria give 6 valuations.
		assertEquals(6, unified.getEvaluations().getAll().length);
		assertMeasures(new double[] { 1, 0, 0, 0, 0 }, unified, "a1", "c1");
		assertMeasures(new double[] { 0, 0, 0, 0, 1 }, unified, "a2", "c1");
		// Cost: [0, 2.5] becomes [7.5, 10], i.e. [0.75, 1].
		assertMeasures(new double[] { 0, 0, 0, 1, 1 }, unified, "a1", "c2");
		assertMeasures(new double[] { 0, 0, 1, 0, 0 }, unified, "a2", "c2");
		// Cost: l0 becomes l2, the triangle (0.5, 1, 1).
		assertMeasures(new double[] { 0, 0, 1.0 / 3, 2.0 / 3, 1 }, unified, "a1", "c3");
		// l1 (0, 0.5, 1) is the middle of three labels, so the cost mirror leaves it unchanged. s0
		// falling as 4(0.25 - x) meets its rise 2x at x = 1/6, height 1/3.
		assertMeasures(new double[] { 1.0 / 3, 2.0 / 3, 1, 2.0 / 3, 1.0 / 3 }, unified, "a2", "c3");
	}
}
