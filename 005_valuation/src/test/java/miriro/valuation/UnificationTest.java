/*
 * Tests unification of every valuation kind into a target term set, and disunification back to a
 * 2-tuple. The main rule checked is that a numeric v on [0, 1], unified into n labels and
 * disunified, equals Delta of v * (n - 1). The other tests pin down the measures for intervals,
 * labels, 2-tuples and hesitant forms, and the failures on empty input. uniform builds the
 * targets, and measures flattens a set for array comparison.
 */
package miriro.valuation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import miriro.valuation.Hesitant.UnaryRelationType;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.DomainFactory;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

/**
 * Unification of every kind of valuation into a term set and disunification back to a 2-tuple.
 */
class UnificationTest {

	private final DomainFactory _factory = Activator.getActivator().getDomainFactory();

	/**
	 * Builds n evenly spaced labels named s0 to s(n-1) through the shared factory.
	 */
	private FuzzySet uniform(int n) {
		String[] names = new String[n];
		for (int i = 0; i < n; i++)
			names[i] = "s" + i;
		return _factory.buildFuzzySetDomain(names);
	}

	/**
	 * Copies the set's measure list into a double array for assertArrayEquals.
	 */
	private static double[] measures(FuzzySet set) {
		return set.getMeasures().stream().mapToDouble(Double::doubleValue).toArray();
	}

	@Test
	void numericUnifiedThenDisunifiedIsDeltaOfTheScaledValue() {
		// Sweeps v in steps of 0.005 for several label counts and compares label identity and
		// alpha with Delta(v * (n - 1)).
		for (int n : new int[] { 2, 3, 5, 7, 11, 13 }) {
			FuzzySet target = uniform(n);
			NumericDomain domain = new NumericDomain(0, 1);
			for (int k = 0; k <= 200; k++) {
				double v = k / 200.0;
				TwoTuple result = Valuation.disunification(new Numeric(domain, v).unification(target));
				TwoTuple expected = new TwoTuple(target, v * (n - 1));
				assertSame(expected.getLabel(), result.getLabel(), n + " labels, " + v);
				assertEquals(expected.getAlpha(), result.getAlpha(), n + " labels, " + v);
			}
		}
		// the thresholds of the olive oil classification: 0.35 and 0.6 on eleven labels
		FuzzySet results = uniform(11);
		// The expected results, label 4 with alpha -0.5 and label 6 with alpha 0, are betas 3.5
		// and 6, that is 0.35 and 0.6 times the ten steps of eleven labels. 3.5 is a tie that
		// rounds up.
		NumericDomain unit = _factory.buildNumericDomain();
		TwoTuple low = Valuation.disunification(new Numeric(unit, 0.35).unification(results));
		TwoTuple high = Valuation.disunification(new Numeric(unit, 0.6).unification(results));
		assertEquals(4, results.getPos(low.getLabel()));
		// Alpha is compared as text, so it must come out exactly -0.5, not a nearby double.
		assertEquals("-0.5", low.getAlpha().toString());
		assertEquals(6, results.getPos(high.getLabel()));
		assertEquals("0.0", high.getAlpha().toString());
	}

	@Test
	void unificationBuildsAFreshSetOverTheTargetLabels() {
		// The value 2.5 on [0, 10] is a quarter of the scale, which is label 1's peak among five,
		// so the measures are crisp. The target keeps its zero measures and the numeric keeps its
		// domain and measure. Unification writes only into the returned set, which shares label
		// objects with the target.
		FuzzySet target = uniform(5);
		NumericDomain domain = new NumericDomain(0, 10);
		Numeric numeric = new Numeric(domain, 2.5);

		FuzzySet unified = numeric.unification(target);

		assertNotSame(target, unified);
		assertSame(target.getLabel(1), unified.getLabel(1));
		assertArrayEquals(new double[] { 0, 1, 0, 0, 0 }, measures(unified), 1e-12);
		assertEquals(Collections.nCopies(5, 0.0), target.getMeasures());
		assertSame(domain, numeric.getDomain());
		assertEquals(2.5, numeric.getMeasure());
		// a hesitant target gives a hesitant result
		HesitantFuzzySet hesitant = _factory.buildHesitantFuzzySetDomain(new String[] { "a", "b", "c" });
		assertEquals(HesitantFuzzySet.class, numeric.unification(hesitant).getClass());
	}

	@Test
	void numericNormalisationKeepsValuesInsideAndHandlesAPointDomain() {
		FuzzySet target = uniform(3);
		// 12 lies above [0, 10] and is expected on the top label, the same as 10. The point domain
		// [4, 4] has no width, and its value is expected on the middle label of three.
		assertArrayEquals(new double[] { 0, 0, 1 }, measures(new Numeric(new NumericDomain(0, 10), 12).unification(target)), 0);
		assertArrayEquals(new double[] { 0, 1, 0 }, measures(new Numeric(new NumericDomain(4, 4), 4).unification(target)), 0);
	}

	@Test
	void intervalTakesTheHighestMembershipOfItsPoints() {
		FuzzySet target = uniform(5);
		IntervalNumericDomain domain = new IntervalNumericDomain(0, 100);
		// On [0, 100] the interval 40..65 covers 0.4 to 0.65. Label 2 peaks at 0.5 inside it,
		// giving 1. Label 1 is highest at the low end: (0.5 - 0.4) / 0.25 = 0.4. Label 3 is
		// highest at the high end: (0.65 - 0.5) / 0.25 = 0.6. The interval 40..40 reduces to the
		// single point 0.4.
		assertArrayEquals(new double[] { 0, 0.4, 1, 0.6, 0 }, measures(new Interval(domain, 40, 65).unification(target)), 1e-12);
		assertArrayEquals(new double[] { 0, 0.4, 0.6, 0, 0 }, measures(new Interval(domain, 40, 40).unification(target)), 1e-12);
	}

	@Test
	void linguisticMatchesTheOverlapOfTheSemantics() {
		FuzzySet five = uniform(5);
		FuzzySet three = uniform(3);
		// a label of the target is expressed by itself, so the ends come back unchanged
		assertArrayEquals(new double[] { 0, 0, 1, 0, 0 }, measures(new Linguistic(five, five.getLabel(2)).unification(five)), 0);
		// Label 0 disunifies to exactly beta 0, with no rounding drift at the lower end.
		assertEquals(0.0, Valuation.disunification(new Linguistic(five, five.getLabel(0)).unification(five)).inverseDelta());
		// s1 of 5 (0, 0.25, 0.5) meets s0 of 3 (0, 0, 0.5) at 2/3 and s1 (0, 0.5, 1) at 2/3
		assertArrayEquals(new double[] { 2 / 3.0, 2 / 3.0, 0 }, measures(new Linguistic(five, five.getLabel(1)).unification(three)), 1e-12);
		// A linguistic value without a label throws IllegalStateException instead of producing a
		// set.
		assertThrows(IllegalStateException.class, () -> new Linguistic(five, null).unification(three));
	}

	@Test
	void twoTupleAndUnifiedValuationsRoundTrip() {
		FuzzySet seven = uniform(7);
		// Each beta goes out to seven measures and comes back within 1e-9. This is done directly
		// and again after wrapping the set in a UnifiedValuation and unifying that into the same
		// set.
		for (double beta : new double[] { 0, 0.3, 2.5, 3.75, 5.9, 6 }) {
			TwoTuple value = new TwoTuple(seven, beta);
			FuzzySet unified = value.unification(seven);
			assertEquals(beta, Valuation.disunification(unified).inverseDelta(), 1e-9);
			assertEquals(beta, Valuation.disunification(new UnifiedValuation(unified).unification(seven)).inverseDelta(), 1e-9);
		}
		// into a finer set the point keeps its place: beta 1.5 of 3 labels is 3 of 5
		assertEquals(3, Valuation.disunification(new TwoTuple(uniform(3), 1.5).unification(uniform(5))).inverseDelta(), 1e-9);
	}

	@Test
	void hesitantIsUnifiedThroughItsFuzzyEnvelope() {
		HesitantFuzzySet domain = _factory.buildHesitantFuzzySetDomain(new String[] { "n", "l", "m", "h", "p" });
		Hesitant between = new Hesitant(domain);
		between.setBinaryRelation(domain.getLabel(1), domain.getLabel(3));

		// Labels 1 to 3 lie fully inside the envelope 1..3. Labels 0 and 4 reach only 0.5, where
		// they meet its slopes. The measures are symmetric, so they disunify to beta 2.
		assertArrayEquals(new double[] { 0.5, 1, 1, 1, 0.5 }, measures(between.unification(uniform(5))), 1e-12);
		assertEquals(2, Valuation.disunification(between.unification(uniform(5))).inverseDelta(), 1e-9);
		// over its own labels the envelope is crisp
		Hesitant atMost = new Hesitant(domain);
		atMost.setUnaryRelation(UnaryRelationType.AtMost, domain.getLabel(1));
		// AtMost 1 gives full membership to labels 0 and 1, and disunification places the value
		// between them at beta 0.5.
		assertArrayEquals(new double[] { 1, 1, 0, 0, 0 }, measures(atMost.unification(domain)), 0);
		assertEquals(0.5, Valuation.disunification(atMost.unification(domain)).inverseDelta(), 1e-9);
	}

	@Test
	void disunificationNeedsSomeMembership() {
		// A clone of a freshly built set, whose measures all start at zero, as the next assertion
		// confirms.
		FuzzySet empty = uniform(3).clone();
		List<Double> zeros = Arrays.asList(0.0, 0.0, 0.0);
		assertEquals(zeros, empty.getMeasures());
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Valuation.disunification(empty));
		assertEquals("The unified valuation has no label with a measure above 0.", e.getMessage());
		assertThrows(UnsupportedOperationException.class, () -> new NotApplicable(empty).unification(empty));
		HesitantFuzzySet domain = _factory.buildHesitantFuzzySetDomain(new String[] { "a", "b" });
		Hesitant none = new Hesitant(domain);
		none.setUnaryRelation(UnaryRelationType.LowerThan, domain.getLabel(0));
		assertThrows(IllegalStateException.class, () -> none.unification(empty));
	}
}
