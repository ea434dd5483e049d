/*
 * Tests what the shared factory builds. This covers balanced and hesitant sets of evenly spaced
 * triangles from label names, empty and numeric domains, and unbalanced sets placed in a
 * linguistic hierarchy. It also checks the messages for invalid input, label editing, and that
 * clones are independent. limits reads the four trapezoid limits of a label so each shape can be
 * compared as an array.
 */
package miriro.valuation.domain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.fuzzyset.Label;
import miriro.valuation.domain.fuzzyset.TrapezoidalMembershipFunction;
import miriro.valuation.domain.fuzzyset.UnbalancedInfo;
import miriro.valuation.domain.numeric.NumericDomain;

/**
 * The domains the factory builds for the wizards and methods, and the errors it reports.
 */
class DomainFactoryTest {

	private final DomainFactory _factory = Activator.getActivator().getDomainFactory();

	/**
	 * The cast assumes the label's semantic is a TrapezoidalMembershipFunction.
	 */
	private static double[] limits(Label label) {
		return ((TrapezoidalMembershipFunction) label.getSemantic()).getLimits();
	}

	@Test
	void namesGiveEvenlySpacedTriangles() {
		// Five names give peaks at 0, 0.25, 0.5, 0.75 and 1, with each triangle reaching its
		// neighbours' peaks. The end triangles are cut at 0 and 1, so label 0 is (0, 0, 0, 0.25).
		// An unknown name gives null, and a null label gives position -1.
		FuzzySet set = _factory.buildFuzzySetDomain("low:medium:high:very high:perfect".split(":"));
		assertEquals(FuzzySet.class, set.getClass());
		assertEquals(5, set.cardinality());
		assertArrayEquals(new double[] { 0, 0, 0, 0.25 }, limits(set.getLabel(0)));
		assertArrayEquals(new double[] { 0.25, 0.5, 0.5, 0.75 }, limits(set.getLabel("high")));
		assertArrayEquals(new double[] { 0.75, 1, 1, 1 }, limits(set.getLabel(4)));
		assertEquals(0, set.getMeasure(3));
		assertTrue(set.isBLTS());
		assertNull(set.getUnbalancedInfo());
		assertEquals("{low, medium, high, very high, perfect}", set.summary());
		assertNull(set.getLabel("none"));
		assertEquals(-1, set.getPos(null));

		// A hesitant set of the same names gets the same triangles but does not report itself as a
		// BLTS. A single label covers all of [0, 1].
		HesitantFuzzySet hesitant = _factory.buildHesitantFuzzySetDomain(new String[] { "a", "b", "c" });
		assertEquals(HesitantFuzzySet.class, hesitant.getClass());
		assertArrayEquals(new double[] { 0, 0.5, 0.5, 1 }, limits(hesitant.getLabel(1)));
		assertFalse(hesitant.isBLTS());
		assertArrayEquals(new double[] { 0, 0, 1, 1 }, limits(_factory.buildFuzzySetDomain(new String[] { "all" }).getLabel(0)));

		// With no names the set is empty, and it is not a BLTS either.
		FuzzySet empty = _factory.buildFuzzySetDomain();
		assertEquals(0, empty.cardinality());
		assertTrue(empty.getLabels().isEmpty());
		assertFalse(empty.isBLTS());

		NumericDomain numeric = _factory.buildNumericDomain();
		assertEquals(1, numeric.getType());
		assertTrue(numeric.getInRange());
		assertTrue(_factory.buildIntervalNumericDomain().getInRange());
	}

	@Test
	void invalidNamesAreReportedWithAMessage() {
		// Each case pairs with the message at the same index. The cases are empty names (including
		// the one from splitting ":a" and a blank), a repeated name, the characters ';' and '[',
		// and an empty array.
		String[][] invalid = { "a::b".split(":"), ":a".split(":"), { "a", "b", "a" }, { "a;b" }, { "[a]" }, { " " }, {} };
		String[] messages = { "A label name is empty.", "A label name is empty.", "The label name \"a\" is repeated.",
				"The label name \"a;b\" contains ';'.", "The label name \"[a]\" contains '['.", "A label name is empty.",
				"There are no labels." };
		for (int i = 0; i < invalid.length; i++) {
			String[] names = invalid[i];
			assertEquals(messages[i], assertThrows(IllegalArgumentException.class, () -> _factory.buildFuzzySetDomain(names)).getMessage());
		}
		assertThrows(IllegalArgumentException.class, () -> _factory.buildHesitantFuzzySetDomain(new String[] { "x", "x" }));
	}

	@Test
	void editedLabelsKeepOneMeasureEachAndClonesAreIndependent() {
		// The set's labels are cleared and then set again from a clone, after which there is one
		// measure per label. Later changes to the clone's measures and labels must not reach the
		// set. Label equality compares the name and all four limits.
		FuzzySet set = _factory.buildFuzzySetDomain(new String[] { "a", "b", "c" });
		FuzzySet copy = set.clone();
		set.getLabels().clear();
		set.setLabels(copy.getLabels());
		assertEquals(3, set.getMeasures().size());
		copy.getMeasures().set(0, 1.0);
		copy.getLabels().remove(2);
		assertEquals(0, set.getMeasure(0));
		assertEquals(3, set.cardinality());
		assertEquals(new Label("b", new TrapezoidalMembershipFunction(0, 0.5, 0.5, 1)), set.getLabel(1));
		assertFalse(set.getLabel(1).equals(new Label("b", new TrapezoidalMembershipFunction(0, 0.4, 0.6, 1))));
	}

	@Test
	void unbalancedSetsAreRepresentedInALinguisticHierarchy() {
		// one label left of the centre, three on the right concentrated at the extreme
		FuzzySet set = _factory.buildUnbalancedDomain(new String[] { "N", "M", "H", "VH", "P" }, 1,
				UnbalancedInfo.MIDDLE, 3, UnbalancedInfo.EXTREME);
		// With sl 1 and sr 3 the levels used have 3, 5 and 9 labels. The left label and the centre
		// come from level 3. The right side moves through 5 and then 9 labels, and labels 1 and 2
		// are bridges.
		UnbalancedInfo info = set.getUnbalancedInfo();
		assertArrayEquals(new int[] { 3, 5, 9 }, info.getLH());
		assertEquals(Map.of(3, 0), info.getLabel(0));
		assertEquals(Map.of(3, 1, 5, 2), info.getLabel(1)); // bridge between levels 3 and 5
		assertEquals(Map.of(5, 3, 9, 6), info.getLabel(2)); // bridge between levels 5 and 9
		assertEquals(Map.of(9, 8), info.getLabel(4));
		// Label 1 joins the left half of position 1 of 3 (foot 0, peak 0.5) to the right slope of
		// position 2 of 5 (down to 0.75). Label 2 joins position 3 of 5 (peak 0.75) to the right
		// foot of position 6 of 9 (0.875).
		assertArrayEquals(new double[] { 0, 0.5, 0.5, 0.75 }, limits(set.getLabel(1)));
		assertArrayEquals(new double[] { 0.5, 0.75, 0.75, 0.875 }, limits(set.getLabel(2)));
		assertFalse(set.isBLTS());

		// every side size and density gives a partition of [0,1] ordered by modal point
		for (int sl = 1; sl <= 9; sl++)
			for (int sr = 1; sr <= 9; sr++)
				for (int density = 0; density <= 1; density++) {
					String[] names = new String[sl + 1 + sr];
					for (int i = 0; i < names.length; i++)
						names[i] = "s" + i;
					// Tries every sl and sr from 1 to 9 with opposite densities. Each label's peak
					// must be the next label's left foot, and each right foot must be the next
					// label's peak. The central label, at index sl, must peak at 0.5.
					FuzzySet unbalanced = _factory.buildUnbalancedDomain(names, sl, density, sr, 1 - density);
					for (int i = 0; i + 1 < names.length; i++) {
						double[] left = limits(unbalanced.getLabel(i));
						double[] right = limits(unbalanced.getLabel(i + 1));
						assertEquals(left[1], right[0], sl + "/" + sr + " label " + i);
						assertEquals(left[3], right[1], sl + "/" + sr + " label " + i);
					}
					assertEquals(0.5, limits(unbalanced.getLabel(sl))[1]);
				}
		// the density decides where the extra labels of a side go
		FuzzySet extreme = _factory.buildUnbalancedDomain(new String[] { "a", "b", "c", "d", "e", "f", "g" }, 3,
				UnbalancedInfo.EXTREME, 3, UnbalancedInfo.MIDDLE);
		// Three left labels with extreme density put the peak of label 1 at 0.125, near the left
		// end. Three right labels with middle density put label 4 at 0.625, near the centre.
		assertEquals(0.125, limits(extreme.getLabel(1))[1]);
		assertEquals(0.625, limits(extreme.getLabel(4))[1]);
	}

	@Test
	void invalidUnbalancedSetsAreReported() {
		String[] names = { "a", "b", "c", "d" };
		// Each case breaks one rule while the rest stay valid: a count other than sl + 1 + sr, an
		// empty side, a density other than 0 or 1, and repeated names.
		assertEquals("An unbalanced term set with 1 labels on the left and 3 on the right needs 5 labels, not 4.",
				assertThrows(IllegalArgumentException.class, () -> _factory.buildUnbalancedDomain(names, 1, 0, 3, 0)).getMessage());
		assertEquals("There must be at least one label on each side of the central label.",
				assertThrows(IllegalArgumentException.class, () -> _factory.buildUnbalancedDomain(names, 0, 0, 3, 0)).getMessage());
		assertEquals("The density must be middle or extreme.",
				assertThrows(IllegalArgumentException.class, () -> _factory.buildUnbalancedDomain(names, 1, 2, 2, 0)).getMessage());
		assertThrows(IllegalArgumentException.class, () -> _factory.buildUnbalancedDomain(new String[] { "a", "a", "b" }, 1, 0, 1, 0));
		// The activator returns the same factory object on each call.
		assertSame(_factory, Activator.getActivator().getDomainFactory());
	}
}
