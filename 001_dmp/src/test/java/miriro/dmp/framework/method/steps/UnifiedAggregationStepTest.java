/*
 * Checks UnifiedAggregationStep on two-level hierarchies of experts and criteria, with 2-tuple
 * valuations on a five-label set. Each level gets an operator from the operator jars found through
 * the configured path. The same setup is aggregated once by criteria and once by experts, and the
 * results are compared with the worked sums in the comments. A second test checks that setting an
 * operator on C:x returns just C:x:y, the son of C:x below the two top criterion levels.
 */
package miriro.dmp.framework.method.steps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miriro.aggregationoperator.AggregationOperator;
import miriro.aggregationoperator.AggregationOperatorsManager;
import miriro.dmp.Problem;
import miriro.dmp.ProblemConfiguration;
import miriro.dmp.adjustments.AggregationProcess;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.valuation.TwoTuple;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.fuzzyset.FuzzySet;

import org.junit.jupiter.api.Test;

class UnifiedAggregationStepTest {

	private static ElementManager manager(Problem problem, ProblemElementType type) {
		return problem.getFramework().getFrameworkElements().getElementManager(type);
	}

	@Test
	void aggregatesTwoLevelHierarchiesByCriteriaAndByExperts() {
		// The operator jars built by 007_operators.
		ProblemConfiguration.getInstance().setAggregationOperatorsPath(
				Paths.get("..", "007_operators", "target", "operators").toAbsolutePath().toString());
		// The Problem is created after the operators path is set.
		Problem problem = new Problem();
		ElementManager experts = manager(problem, ProblemElementType.Expert);
		ElementManager alternatives = manager(problem, ProblemElementType.Alternative);
		ElementManager criteria = manager(problem, ProblemElementType.Criterion);
		// Takes parent, id and type: G is a root group over G:e1 and G:e2, and e3 is a root leaf;
		// criteria C, C:c1, C:c2 and c3 repeat the pattern.
		experts.add(new ProblemElement(null, "G", ProblemElementType.Expert));
		experts.add(new ProblemElement("G", "G:e1", ProblemElementType.Expert));
		experts.add(new ProblemElement("G", "G:e2", ProblemElementType.Expert));
		experts.add(new ProblemElement(null, "e3", ProblemElementType.Expert));
		alternatives.add(new ProblemElement(null, "a1", ProblemElementType.Alternative));
		criteria.add(new ProblemElement(null, "C", ProblemElementType.Criterion));
		criteria.add(new ProblemElement("C", "C:c1", ProblemElementType.Criterion));
		criteria.add(new ProblemElement("C", "C:c2", ProblemElementType.Criterion));
		criteria.add(new ProblemElement(null, "c3", ProblemElementType.Criterion));
		FuzzySet blts = Activator.getActivator().getDomainFactory()
				.buildFuzzySetDomain(new String[] { "s0", "s1", "s2", "s3", "s4" });
		problem.getFramework().getFrameworkDomains().add("blts", blts);
		// With expert, alternative and criterion all null, blts is the domain for every valuation.
		problem.getAdjustments().getElementsDomains().setDomain(null, null, null, "blts", false);

		// Rows G:e1, G:e2, e3; columns C:c1, C:c2, c3.
		double[][] betas = { { 4, 2, 0 }, { 2, 2, 4 }, { 0, 4, 4 } };
		String[] expertIds = { "G:e1", "G:e2", "e3" };
		String[] criterionIds = { "C:c1", "C:c2", "c3" };
		for (int e = 0; e < 3; e++) {
			for (int c = 0; c < 3; c++) {
				// The beta is the value on the 0..4 label scale that inverseDelta gives back at
				// the end.
				problem.getEvaluations().setEvaluation(experts.get(expertIds[e]), alternatives.get("a1"),
						criteria.get(criterionIds[c]), new TwoTuple(blts, betas[e][c]));
			}
		}

		AggregationOperatorsManager operators = problem.getAdjustments().getAggregationOperatorsManager();
		AggregationOperator weightedMean = operators.getAggregationOperator("weighted mean");
		AggregationOperator mean = operators.getAggregationOperator("arithmetic mean");
		// Both lookups are by name, and they fail here when no operator jars are found at the
		// path.
		assertNotNull(weightedMean);
		assertNotNull(mean);
		AggregationProcess process = problem.getAdjustments().getAggregationProcess();
		// Registers the groups G and C.
		process.clear();
		// Root sons are {G, e3} and {C, c3}; experts on c3 get their own weights.
		Map<String, List<Double>> expertWeights = new HashMap<String, List<Double>>();
		// Weights follow the order of the root sons: 0.25 to G and 0.75 to e3.
		expertWeights.put(null, Arrays.asList(0.25, 0.75));
		expertWeights.put("c3", Arrays.asList(1.0, 0.0));
		Map<String, List<Double>> criterionWeights = new HashMap<String, List<Double>>();
		criterionWeights.put(null, Arrays.asList(0.75, 0.25));
		process.setExpertOperator(null, weightedMean, expertWeights);
		// Plain means inside the groups need no weights, so null is passed.
		process.setExpertOperator(experts.get("G"), mean, null);
		process.setCriterionOperator(null, weightedMean, criterionWeights);
		process.setCriterionOperator(criteria.get("C"), mean, null);

		// By criteria: C:c1 0.25*3+0.75*0, C:c2 0.25*2+0.75*4, C their mean 2.125, c3 G's 2 alone;
		// then 0.75*2.125+0.25*2.
		process.aggregateBy(AggregationProcess.CRITERIA);
		// A new step is built for each mode, and the result is looked up by alternative id.
		TwoTuple byCriteria = (TwoTuple) new UnifiedAggregationStep(problem, process).aggregateAlternatives()
				.getElementValuation("a1");
		assertEquals(2.09375, byCriteria.inverseDelta(), 1e-9);

		// By experts: G:e1 0.75*3+0.25*0, G:e2 0.75*2+0.25*4, G their mean 2.375, e3 0.75*2+0.25*4;
		// then 0.25*2.375+0.75*2.5.
		process.aggregateBy(AggregationProcess.EXPERTS);
		TwoTuple byExperts = (TwoTuple) new UnifiedAggregationStep(problem, process).aggregateAlternatives()
				.getElementValuation("a1");
		assertEquals(2.46875, byExperts.inverseDelta(), 1e-9);
	}

	@Test
	void anOperatorPassesDownBelowTheTwoRegisteredLevels() {
		Problem problem = new Problem();
		ElementManager criteria = manager(problem, ProblemElementType.Criterion);
		criteria.add(new ProblemElement(null, "C", ProblemElementType.Criterion));
		criteria.add(new ProblemElement("C", "C:x", ProblemElementType.Criterion));
		// A chain of four levels: C, C:x, C:x:y, C:x:y:z.
		criteria.add(new ProblemElement("C:x", "C:x:y", ProblemElementType.Criterion));
		criteria.add(new ProblemElement("C:x:y", "C:x:y:z", ProblemElementType.Criterion));
		AggregationProcess process = problem.getAdjustments().getAggregationProcess();
		process.clear();
		// C:x:y has no entry of its own, so nothing fixes its operator.
		assertFalse(process.getFixedCriterionOperator(criteria.get("C:x:y")));
		// A null operator and null weights are enough; the returned array holds C:x:y but not its
		// own son C:x:y:z.
		assertArrayEquals(new ProblemElement[] { criteria.get("C:x:y") },
				process.setCriterionOperator(criteria.get("C:x"), null, null));
	}
}
