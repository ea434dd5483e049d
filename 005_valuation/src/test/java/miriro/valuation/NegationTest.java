/*
 * Each test builds a value, negates it and compares the result with a mirror image worked out by
 * hand. For numbers that is min + max - x; for labels, index n - 1 - i; for unified sets, the
 * measure list reversed; for hesitant forms, the relation swapped. Several assertions read the
 * original after neg to check that it is left unchanged.
 */
package miriro.valuation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import miriro.valuation.Hesitant.UnaryRelationType;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.DomainFactory;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

/**
 * Negation of the values of cost criteria: a new valuation of the same class on the same domain,
 * mirrored.
 */
class NegationTest {

	private final DomainFactory _factory = Activator.getActivator().getDomainFactory();

	/**
	 * There are five names, so the label at index i mirrors to index 4 - i.
	 */
	private final String[] _names = { "n", "l", "m", "h", "p" };

	/**
	 * In [2, 10] the value 3 becomes 2 + 10 - 3 = 9, and the original still reads 3 afterwards.
	 */
	@Test
	void numericValuesAreReflectedInTheirDomain() {
		NumericDomain domain = new NumericDomain(2, 10);
		Numeric value = new Numeric(domain, 3);
		Numeric negated = value.neg();
		assertEquals(9, negated.getMeasure());
		assertSame(domain, negated.getDomain());
		assertEquals(3, value.getMeasure());
		// a domain without range keeps the order reversed
		NumericDomain unbounded = new NumericDomain(Integer.MIN_VALUE, Integer.MAX_VALUE);
		// The limits are set to the int extremes and the range is switched off. The test then
		// expects negated 5 to compare as 1 against negated 7.
		unbounded.setInRange(false);
		assertEquals(1, new Numeric(unbounded, 5).neg().compareTo(new Numeric(unbounded, 7).neg()));

		// Interval [1, 4] in [0, 10] becomes [10 - 4, 10 - 1] = [6, 9]. Each end is reflected and
		// the two ends swap places.
		IntervalNumericDomain intervals = new IntervalNumericDomain(0, 10);
		Interval interval = new Interval(intervals, 1, 4).neg();
		assertEquals(6, interval.getMin());
		assertEquals(9, interval.getMax());
		assertSame(intervals, interval.getDomain());
	}

	/**
	 * Label 1 of five mirrors to label 3. A 2-tuple mirrors its beta: 1.25 becomes 4 - 1.25 =
	 * 2.75, which splits into label 3 with alpha -0.25.
	 */
	@Test
	void linguisticValuesAreMirroredInTheirTermSet() {
		FuzzySet domain = _factory.buildFuzzySetDomain(_names);
		Linguistic value = new Linguistic(domain, domain.getLabel(1));
		Linguistic negated = value.neg();
		assertSame(domain.getLabel(3), negated.getLabel());
		assertSame(domain, negated.getDomain());

		TwoTuple twoTuple = new TwoTuple(domain, 1.25);
		TwoTuple negatedTwoTuple = twoTuple.neg();
		assertEquals(2.75, negatedTwoTuple.inverseDelta(), 1e-12);
		assertSame(domain.getLabel(3), negatedTwoTuple.getLabel());
		assertEquals(-0.25, negatedTwoTuple.getAlpha(), 1e-12);
		assertEquals(1.25, twoTuple.inverseDelta(), 1e-12);
	}

	/**
	 * Numeric 0.1 on [0, 1] unified into five labels gives measures {0.6, 0.4, 0, 0, 0}, and the
	 * original's first measure is checked below. Negation reverses the list. Disunified, the
	 * reversed list gives beta 3.6, which is 4 - 0.4.
	 */
	@Test
	void unifiedValuationsGetTheirMeasuresReversed() {
		FuzzySet target = _factory.buildFuzzySetDomain(_names);
		FuzzySet unified = new Numeric(new NumericDomain(0, 1), 0.1).unification(target);
		UnifiedValuation negated = new UnifiedValuation(unified).neg();
		FuzzySet result = (FuzzySet) negated.getDomain();
		assertArrayEquals(new double[] { 0, 0, 0, 0.4, 0.6 },
				result.getMeasures().stream().mapToDouble(Double::doubleValue).toArray(), 1e-12);
		assertEquals(0.6, unified.getMeasure(0), 1e-12);
		assertEquals(3.6, Valuation.disunification(result).inverseDelta(), 1e-9);
	}

	@Test
	void hesitantFormsAreMirrored() {
		HesitantFuzzySet domain = _factory.buildHesitantFuzzySetDomain(_names);
		Hesitant primary = new Hesitant(domain);
		primary.setLabel(domain.getLabel(0));
		assertSame(domain.getLabel(4), primary.neg().getLabel());

		Hesitant unary = new Hesitant(domain);
		// Each relation is paired with its mirror, and term 1 mirrors to 4 - 1 = 3. The negated
		// range is the original range reflected and reversed. For example, AtLeast 1 covers {1,
		// 4}, so its negation AtMost 3 covers {0, 3}.
		UnaryRelationType[][] pairs = { { UnaryRelationType.AtLeast, UnaryRelationType.AtMost },
				{ UnaryRelationType.AtMost, UnaryRelationType.AtLeast },
				{ UnaryRelationType.GreaterThan, UnaryRelationType.LowerThan },
				{ UnaryRelationType.LowerThan, UnaryRelationType.GreaterThan } };
		// The same object is reset on each pass, so each iteration relies on setUnaryRelation
		// replacing the relation set before it.
		for (UnaryRelationType[] pair : pairs) {
			unary.setUnaryRelation(pair[0], domain.getLabel(1));
			Hesitant negated = unary.neg();
			assertEquals(pair[1], negated.getUnaryRelation());
			assertSame(domain.getLabel(3), negated.getTerm());
			int[] envelope = unary.getEnvelopeIndex();
			assertArrayEquals(new int[] { 4 - envelope[1], 4 - envelope[0] }, negated.getEnvelopeIndex());
		}

		Hesitant binary = new Hesitant(domain);
		binary.setBinaryRelation(domain.getLabel(0), domain.getLabel(2));
		// Binary 0..2 mirrors to 2..4. The reflected terms swap roles so that lower stays below
		// upper, and the result has no primary label.
		Hesitant negated = binary.neg();
		assertNotSame(binary, negated);
		assertSame(domain.getLabel(2), negated.getLowerTerm());
		assertSame(domain.getLabel(4), negated.getUpperTerm());
		assertNull(negated.getLabel());
		assertSame(domain, negated.getDomain());
	}
}
