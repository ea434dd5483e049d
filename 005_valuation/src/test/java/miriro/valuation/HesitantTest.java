/*
 * Tests the hesitant valuation over one five-label hesitant domain. It checks the range of label
 * indices each form covers, the trapezoid built from that range, that one setter replaces another
 * form, which forms are rejected, and the sort order. The helpers unary and binary build a fresh
 * valuation for each form, so most assertions share no state. settingAFormClearsTheOthers is the
 * exception: it reuses one value to see each setter replace the form before it.
 */
package miriro.valuation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import miriro.valuation.Hesitant.UnaryRelationType;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;

/**
 * Hesitant valuations: their forms, envelopes and order.
 */
class HesitantTest {

	/**
	 * Labels n, l, m, h, p sit at indices 0 to 4, and the envelope assertions below expect label i
	 * to peak at i/4. For example, label 1 is (0, 0.25, 0.25, 0.5).
	 */
	private final HesitantFuzzySet _domain = Activator.getActivator().getDomainFactory()
			.buildHesitantFuzzySetDomain(new String[] { "n", "l", "m", "h", "p" });

	/**
	 * Builds a new valuation whose only form is the given unary relation on the label at index
	 * term.
	 */
	private Hesitant unary(UnaryRelationType relation, int term) {
		Hesitant result = new Hesitant(_domain);
		result.setUnaryRelation(relation, _domain.getLabel(term));
		return result;
	}

	/**
	 * Builds a new valuation with the binary relation between the labels at lower and upper. The
	 * tests expect lower to be strictly below upper.
	 */
	private Hesitant binary(int lower, int upper) {
		Hesitant result = new Hesitant(_domain);
		result.setBinaryRelation(_domain.getLabel(lower), _domain.getLabel(upper));
		return result;
	}

	/**
	 * Each form gives a closed index range {first, last}. A primary label is its own range.
	 * AtLeast and AtMost run to the upper or lower end inclusive. GreaterThan and LowerThan leave
	 * the term itself out. A binary relation spans both terms. For term 2 of five, AtLeast gives
	 * {2, 4} and LowerThan gives {0, 1}.
	 */
	@Test
	void envelopeIndexPerForm() {
		Hesitant primary = new Hesitant(_domain);
		primary.setLabel(_domain.getLabel(2));
		assertArrayEquals(new int[] { 2, 2 }, primary.getEnvelopeIndex());
		assertArrayEquals(new int[] { 2, 4 }, unary(UnaryRelationType.AtLeast, 2).getEnvelopeIndex());
		assertArrayEquals(new int[] { 0, 2 }, unary(UnaryRelationType.AtMost, 2).getEnvelopeIndex());
		assertArrayEquals(new int[] { 3, 4 }, unary(UnaryRelationType.GreaterThan, 2).getEnvelopeIndex());
		assertArrayEquals(new int[] { 0, 1 }, unary(UnaryRelationType.LowerThan, 2).getEnvelopeIndex());
		assertArrayEquals(new int[] { 1, 3 }, binary(1, 3).getEnvelopeIndex());
		// the relations the view allows at the ends cover no label
		assertArrayEquals(new int[] { 0, -1 }, unary(UnaryRelationType.LowerThan, 0).getEnvelopeIndex());
		// GreaterThan the last label 4 gives {5, 4}. First lies above last, so the empty range
		// shows in the order of the ends, not as an exception.
		assertArrayEquals(new int[] { 5, 4 }, unary(UnaryRelationType.GreaterThan, 4).getEnvelopeIndex());
		// A valuation with no form set throws IllegalStateException instead of returning a range.
		assertThrows(IllegalStateException.class, () -> new Hesitant(_domain).getEnvelopeIndex());
	}

	/**
	 * The range becomes one trapezoid: the lower two limits come from its first label and the
	 * upper two from its last. For AtLeast 2, label 2's (0.25, 0.5) joins label 4's (1, 1), giving
	 * {0.25, 0.5, 1, 1}.
	 */
	@Test
	void fuzzyEnvelopeSpansTheLabelsOfTheEnvelope() {
		Hesitant primary = new Hesitant(_domain);
		primary.setLabel(_domain.getLabel(1));
		assertArrayEquals(new double[] { 0, 0.25, 0.25, 0.5 }, primary.calculateFuzzyEnvelope().getLimits());
		assertArrayEquals(new double[] { 0.25, 0.5, 1, 1 }, unary(UnaryRelationType.AtLeast, 2).calculateFuzzyEnvelope().getLimits());
		assertArrayEquals(new double[] { 0, 0, 0.25, 0.5 }, unary(UnaryRelationType.LowerThan, 2).calculateFuzzyEnvelope().getLimits());
		assertArrayEquals(new double[] { 0.25, 0.5, 0.75, 1 }, binary(2, 3).calculateFuzzyEnvelope().getLimits());
		// An empty range has no labels to take limits from, so building its trapezoid throws
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> unary(UnaryRelationType.GreaterThan, 4).calculateFuzzyEnvelope());
	}

	/**
	 * After setUnaryRelation the binary terms read null. After setLabel the unary relation and its
	 * term read null.
	 */
	@Test
	void settingAFormClearsTheOthers() {
		Hesitant value = binary(0, 1);
		value.setUnaryRelation(UnaryRelationType.AtMost, _domain.getLabel(3));
		assertTrue(value.isUnary());
		assertFalse(value.isPrimary());
		assertNull(value.getLowerTerm());
		assertNull(value.getUpperTerm());
		value.setLabel(_domain.getLabel(4));
		assertTrue(value.isPrimary());
		assertNull(value.getUnaryRelation());
		assertNull(value.getTerm());
		assertSame(_domain.getLabel(4), value.getLabel());

		// A binary relation needs lower strictly before upper, so equal or reversed terms throw
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> value.setBinaryRelation(_domain.getLabel(2), _domain.getLabel(2)));
		assertThrows(IllegalArgumentException.class, () -> value.setBinaryRelation(_domain.getLabel(3), _domain.getLabel(1)));
		HesitantFuzzySet other = Activator.getActivator().getDomainFactory().buildHesitantFuzzySetDomain(new String[] { "x" });
		// A label from another domain is rejected, and the next assertion shows the failed call
		// leaves the earlier primary form in place.
		assertThrows(IllegalArgumentException.class, () -> value.setLabel(other.getLabel(0)));
		assertTrue(value.isPrimary());
		// the texts shown and stored for the relations are distinct and not empty
		assertEquals(4, java.util.Arrays.stream(UnaryRelationType.values()).map(UnaryRelationType::toString).distinct().count());
		// getText gives the display text, checked here for AtLeast only.
		assertEquals("at least", UnaryRelationType.AtLeast.getText());
	}

	/**
	 * AtMost 1 covers {0, 1}, with midpoint 0.5. Binary 1..3 and primary 2 both have midpoint 2.
	 * AtLeast 1 covers {1, 4}, with midpoint 2.5. On the tie, the binary range of width 2 sorts
	 * before the primary label of width 0.
	 */
	@Test
	void orderFollowsTheMiddleOfTheEnvelopeThenItsWidth() {
		Hesitant primary = new Hesitant(_domain);
		primary.setLabel(_domain.getLabel(2));
		List<Hesitant> values = new ArrayList<Hesitant>(List.of(unary(UnaryRelationType.AtLeast, 1), primary,
				binary(1, 3), unary(UnaryRelationType.AtMost, 1)));
		Collections.sort(values);
		assertEquals(UnaryRelationType.AtMost, values.get(0).getUnaryRelation());
		assertSame(_domain.getLabel(1), values.get(1).getLowerTerm());
		assertSame(primary, values.get(2));
		assertEquals(UnaryRelationType.AtLeast, values.get(3).getUnaryRelation());
	}
}
