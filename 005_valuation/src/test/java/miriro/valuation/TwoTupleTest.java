/*
 * Tests the 2-tuple on uniform term sets made by uniform. It checks three things: that Delta
 * splits a beta into a label and an alpha in [-0.5, 0.5) with an inverse that returns the same
 * beta; which inputs are rejected; and that transform moves a value to another term set at the
 * same fraction of the scale.
 */
package miriro.valuation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import miriro.valuation.domain.Activator;
import miriro.valuation.domain.fuzzyset.FuzzySet;

/**
 * The 2-tuple representation: Delta, its inverse, and the change of term set.
 */
class TwoTupleTest {

	/**
	 * Builds n evenly spaced labels named s0 to s(n-1).
	 */
	private FuzzySet uniform(int n) {
		String[] names = new String[n];
		for (int i = 0; i < n; i++)
			names[i] = "s" + i;
		return Activator.getActivator().getDomainFactory().buildFuzzySetDomain(names);
	}

	/**
	 * Sweeps beta from 0 to 6 in steps of 0.01 over seven labels. For each beta it checks alpha's
	 * range, the round trip, and that rebuilding from label and alpha gives exactly the same beta.
	 */
	@Test
	void deltaAndItsInverseRoundTrip() {
		FuzzySet domain = uniform(7);
		for (int k = 0; k <= 600; k++) {
			double beta = k / 100.0;
			TwoTuple value = new TwoTuple(domain, beta);
			double alpha = value.getAlpha();
			assertTrue(alpha >= -0.5 && alpha < 0.5, beta + " gives alpha " + alpha);
			assertEquals(beta, value.inverseDelta(), 1e-12);
			TwoTuple same = new TwoTuple(domain, value.getLabel(), alpha);
			assertEquals(value.inverseDelta(), same.inverseDelta());
		}
		// The tie 2.5 rounds up to label 3 with alpha -0.5, which keeps alpha inside the half-open
		// range.
		TwoTuple half = new TwoTuple(domain, 2.5);
		assertSame(domain.getLabel(3), half.getLabel());
		assertEquals(-0.5, half.getAlpha());
		// rounding noise does not move a value to the other label
		assertSame(domain.getLabel(3), new TwoTuple(domain, 2.4999999999999996).getLabel());
		assertEquals(0.0, new TwoTuple(domain, domain.getLabel(0), 0).inverseDelta());
	}

	/**
	 * The rejected cases are a beta outside [0, 4] or NaN, an alpha of 0.5, and an alpha that
	 * would push beta outside the scale (label 0 with -0.2, label 4 with 0.2). A label from
	 * another term set is also rejected.
	 */
	@Test
	void invalidTwoTuplesAreRejected() {
		FuzzySet domain = uniform(5);
		FuzzySet other = uniform(3);
		assertThrows(IllegalArgumentException.class, () -> new TwoTuple(domain, -0.1));
		assertThrows(IllegalArgumentException.class, () -> new TwoTuple(domain, 4.1));
		assertThrows(IllegalArgumentException.class, () -> new TwoTuple(domain, Double.NaN));
		assertThrows(IllegalArgumentException.class, () -> new TwoTuple(domain, domain.getLabel(2), 0.5));
		assertThrows(IllegalArgumentException.class, () -> new TwoTuple(domain, domain.getLabel(0), -0.2));
		assertThrows(IllegalArgumentException.class, () -> new TwoTuple(domain, domain.getLabel(4), 0.2));
		assertThrows(IllegalArgumentException.class, () -> new TwoTuple(domain, other.getLabel(0), 0));
	}

	/**
	 * The position keeps its fraction of the scale. Label 3 of 5 is 3/4, which is 6 of 8 in nine
	 * labels. In three labels it is 1.5 of 2, giving label 2 with alpha -0.5. Beta 5.5 of 8
	 * becomes 2.75 of 4.
	 */
	@Test
	void transformChangesTheTermSetKeepingTheProportion() {
		FuzzySet five = uniform(5);
		FuzzySet nine = uniform(9);
		FuzzySet three = uniform(3);

		TwoTuple fromLinguistic = (TwoTuple) new Linguistic(five, five.getLabel(3)).transform(nine);
		assertSame(nine, fromLinguistic.getDomain());
		assertSame(nine.getLabel(6), fromLinguistic.getLabel());
		assertEquals(0.0, fromLinguistic.getAlpha());

		TwoTuple coarser = (TwoTuple) new Linguistic(five, five.getLabel(3)).transform(three);
		assertSame(three.getLabel(2), coarser.getLabel());
		assertEquals(-0.5, coarser.getAlpha());

		TwoTuple fromTwoTuple = (TwoTuple) new TwoTuple(nine, 5.5).transform(five);
		assertEquals(2.75, fromTwoTuple.inverseDelta(), 1e-12);
		assertSame(five, fromTwoTuple.getDomain());

		// A one-label source has a scale of length zero, and the test expects beta 0 in the
		// target.
		FuzzySet single = uniform(1);
		assertEquals(0.0, ((TwoTuple) new Linguistic(single, single.getLabel(0)).transform(five)).inverseDelta());
	}
}
