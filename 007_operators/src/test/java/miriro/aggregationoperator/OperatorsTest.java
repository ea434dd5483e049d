/*
 * Checks the results of the loaded operators on a five-label term set, s0 to s4, against values
 * worked by hand. Helpers build two-tuples, unified and hesitant valuations, and call a weighted
 * operator by id. assertTwoTuple and assertHesitant check that the result stays on the test's own
 * domain instance. The tests cover weighted and arithmetic means, OWA with a quantifier, the
 * Choquet integral, the hesitant operators, and weight lists the operators must refuse.
 */
package miriro.aggregationoperator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import miriro.valuation.Hesitant;
import miriro.valuation.NotApplicable;
import miriro.valuation.TwoTuple;
import miriro.valuation.UnifiedValuation;
import miriro.valuation.Valuation;
import miriro.valuation.domain.DomainFactory;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;

/**
 * Operators loaded from their jars, on labels s0..s4; expected values worked by hand.
 */
class OperatorsTest {

	/**
	 * Loaded from the same folder as AggregationOperatorsManagerTest, so the jars must be built
	 * first.
	 */
	static final AggregationOperatorsManager MANAGER = Activator.getActivator(AggregationOperatorsManagerTest.OPERATORS)
			.getAggregationOperatorsManager();
	static final String[] NAMES = { "s0", "s1", "s2", "s3", "s4" };
	static final DomainFactory FACTORY = miriro.valuation.domain.Activator.getActivator().getDomainFactory();
	static final FuzzySet DOMAIN = FACTORY.buildFuzzySetDomain(NAMES);
	/**
	 * Built from the same names as DOMAIN, for the Hesitant valuations only.
	 */
	static final HesitantFuzzySet HESITANT = FACTORY.buildHesitantFuzzySetDomain(NAMES);
	static final Valuation NA = new NotApplicable(DOMAIN);

	/**
	 * Label i with symbolic translation 0.
	 */
	static TwoTuple s(int i) {
		return new TwoTuple(DOMAIN, DOMAIN.getLabel(i), 0);
	}

	/**
	 * One measure per label of DOMAIN, in label order; unified(0d, 1d, 0d, 0d, 0d) is full
	 * membership in s1.
	 */
	static UnifiedValuation unified(Double... measures) {
		return new UnifiedValuation(new FuzzySet(DOMAIN.getLabels(), Arrays.asList(measures)));
	}

	/**
	 * Equal bounds give a single primary label; otherwise a relation between the two labels, so
	 * h(1, 3) spans s1 to s3.
	 */
	static Hesitant h(int lower, int upper) {
		Hesitant result = new Hesitant(HESITANT);
		if (lower == upper)
			result.setLabel(HESITANT.getLabel(lower));
		else
			result.setBinaryRelation(HESITANT.getLabel(lower), HESITANT.getLabel(upper));
		return result;
	}

	static Valuation weighted(String id, List<Double> weights, Valuation... valuations) {
		// The cast fails for an unweighted operator such as "arithmetic mean".
		return ((WeightedAggregationOperator) MANAGER.getAggregationOperator(id)).aggregate(Arrays.asList(valuations), weights);
	}

	static void assertTwoTuple(int label, double alpha, Valuation valuation) {
		// A result of 2.2 is expected as label s2 with alpha 0.2, compared within 1e-8.
		TwoTuple twoTuple = (TwoTuple) valuation;
		assertSame(DOMAIN, twoTuple.getDomain());
		assertEquals(NAMES[label], twoTuple.getLabel().getName());
		assertEquals(alpha, twoTuple.getAlpha(), 1e-8);
	}

	static void assertHesitant(int lower, int upper, Valuation valuation) {
		Hesitant hesitant = (Hesitant) valuation;
		assertSame(HESITANT, hesitant.getDomain());
		// A hesitant result is primary exactly when both envelope bounds are the same label.
		assertEquals(lower == upper, hesitant.isPrimary());
		assertEquals(lower, hesitant.getEnvelopeIndex()[0]);
		assertEquals(upper, hesitant.getEnvelopeIndex()[1]);
	}

	@Test
	void meansOfTwoTuples() {
		// 0.5*1 + 0.3*3 + 0.2*4 = 2.2
		assertTwoTuple(2, 0.2, weighted("weighted mean", List.of(0.5, 0.3, 0.2), s(1), s(3), s(4)));
		// NA dropped with its weight: (0.2*1 + 0.3*4) / 0.5 = 2.8
		assertTwoTuple(3, -0.2, weighted("weighted mean", List.of(0.2, 0.5, 0.3), s(1), NA, s(4)));
		// null weights and the arithmetic mean: (0 + 1 + 4) / 3
		assertTwoTuple(2, -1d / 3, weighted("weighted mean", null, s(0), s(1), s(4)));
		// Same mean, 5/3, about 1.667, which rounds to s2 with alpha -1/3.
		assertTwoTuple(2, -1d / 3, ((UnweightedAggregationOperator) MANAGER.getAggregationOperator("arithmetic mean"))
				.aggregate(List.of(s(0), s(1), s(4))));
		Valuation otherNA = new NotApplicable(DOMAIN);
		// When every valuation is NotApplicable, the first one passed is returned as is.
		assertSame(otherNA, weighted("weighted mean", List.of(0.5, 0.5), otherNA, NA));
	}

	@Test
	void unifiedValuesLabelWiseAndMixedWithTwoTuples() {
		// Label-wise: 0.25*(0,1,0,0,0) + 0.75*(0,0,0.5,0.5,0) = (0,0.25,0.375,0.375,0).
		FuzzySet result = (FuzzySet) weighted("weighted mean", List.of(0.25, 0.75), unified(0d, 1d, 0d, 0d, 0d),
				unified(0d, 0d, 0.5, 0.5, 0d)).getDomain();
		assertEquals(List.of(0d, 0.25, 0.375, 0.375, 0d), result.getMeasures());
		// The result reuses the label objects of DOMAIN.
		assertSame(DOMAIN.getLabel(3), result.getLabel(3));
		// the unified value is disunified to (s1, 0): (1 + 3) / 2
		assertTwoTuple(2, 0, weighted("weighted mean", null, unified(0d, 1d, 0d, 0d, 0d), s(3)));
	}

	@Test
	void owaWeightsTheOrderedValuesWithTheQuantifier() {
		// Q(1/3) = 1/15, Q(2/3) = 11/15, Q(1) = 1 -> weights 1/15, 10/15, 4/15 on s4, s2, s1: 28/15
		assertTwoTuple(2, -2d / 15, weighted("owa", List.of(0.3, 0.8), s(1), s(4), s(2)));
		// With the quantifier (0,0) all weight falls on the largest value, s4.
		assertTwoTuple(4, 0, weighted("owa", List.of(0d, 0d), s(1), s(4), s(2)));
		// With (1,1) all weight falls on the smallest value, s1.
		assertTwoTuple(1, 0, weighted("owa", List.of(1d, 1d), s(1), s(4), s(2)));
		// Null weights give equal weights: (1 + 4 + 2) / 3 = 7/3, which is s2 with alpha 1/3.
		assertTwoTuple(2, 1d / 3, weighted("owa", null, s(1), s(4), s(2)));
	}

	@Test
	void choquetIntegralOnTheSugenoMeasure() {
		// 1 + l = (1 + 0.3 l)(1 + 0.4 l) -> l = 2.5, g({1,2}) = 1; s4 weighs 0.4, s1 0.6: 2.2
		assertTwoTuple(2, 0.2, weighted("choquet integral", List.of(0.3, 0.4), s(1), s(4)));
		// 1 + l = (1 + l/2)^3 -> l = sqrt(5) - 3, g(two) = (1 + sqrt(5)) / 4; 4*0.5 + 2*(g(two) - 0.5) + 0
		double goldenRatio = (1 + Math.sqrt(5)) / 2;
		// 2 + 2*(g(two) - 0.5) = 1 + goldenRatio, about 2.618, so s3 with alpha about -0.382.
		assertTwoTuple(3, goldenRatio + 1 - 3, weighted("choquet integral", List.of(0.5, 0.5, 0.5), s(0), s(2), s(4)));
		// NA dropped: (4*0.5 + 0*(g(two) - 0.5)) / g(two) = 4 / goldenRatio
		assertTwoTuple(2, 4 / goldenRatio - 2, weighted("choquet integral", List.of(0.5, 0.5, 0.5), s(4), NA, s(0)));
	}

	@Test
	void hesitantOperatorsBoundTheEnvelopes() {
		// lower 0.25*1 + 0.75*4 = 3.25, upper 0.25*3 + 0.75*4 = 3.75
		assertHesitant(3, 4, weighted("hlwa", List.of(0.25, 0.75), h(1, 3), h(4, 4)));
		// lower 1.8, upper 2.2: both s2, so primary
		assertHesitant(2, 2, weighted("hlwa", List.of(0.8, 0.2), h(2, 2), h(1, 3)));
		// lowers 2,1,0 -> 1.6; uppers 4,3,2 -> 3.6
		assertHesitant(2, 4, weighted("hlowa", List.of(0.7, 0.2, 0.1), h(0, 4), h(2, 2), h(1, 3)));
		// NA dropped with its weight: lowers 1,0 -> 0.5/0.7; uppers 4,3 -> 2.6/0.7
		assertHesitant(1, 4, weighted("hlowa", List.of(0.5, 0.3, 0.2), h(0, 4), new NotApplicable(HESITANT), h(1, 3)));
	}

	@Test
	void weightsThatDoNotFitAreRefused() {
		Valuation[] three = { s(1), s(2), s(3) };
		// For three values: a wrong count, a negative weight, a null weight, and all zeros.
		for (List<Double> weights : Arrays.asList(List.of(0.5, 0.5), List.of(0.5, -0.2, 0.7), Arrays.asList(0.5, null, 0.5),
				List.of(0d, 0d, 0d)))
			assertThrows(IllegalArgumentException.class, () -> weighted("weighted mean", weights, three));
		// OWA takes two quantifier bounds: one bound alone, a lower bound above the upper one, and
		// a bound above 1 are refused.
		for (List<Double> weights : Arrays.asList(List.of(0.5), List.of(0.8, 0.3), List.of(0.2, 1.2)))
			assertThrows(IllegalArgumentException.class, () -> weighted("owa", weights, three));
		// Choquet: a measure above 1 and a wrong count are refused, and so is (0.5, 0, 0).
		for (List<Double> weights : Arrays.asList(List.of(1.5, 0.2, 0.2), List.of(0.5, 0.5), List.of(0.5, 0d, 0d)))
			assertThrows(IllegalArgumentException.class, () -> weighted("choquet integral", weights, three));
	}

}
