/*
 * Checks the text forms that numeric domains, fuzzy sets and unbalanced fuzzy sets print, and that
 * UnbalancedInfo parses the text after "##SEPARATOR##" back. Domains come from the shared
 * DomainFactory or are built directly. Each test also checks the rules of the forms: integer or
 * real printing by type, a ":WithoutRange" suffix, clones independent of their source, valid
 * trapezoid limits and rejected unbalanced strings.
 */
package miriro.valuation.domain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.LabelFactory;
import miriro.valuation.domain.fuzzyset.TrapezoidalMembershipFunction;
import miriro.valuation.domain.fuzzyset.UnbalancedInfo;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

/**
 * The text forms of the domains, which the Excel reader parses back.
 */
class FormatTest {

	private final DomainFactory _factory = Activator.getActivator().getDomainFactory();

	@Test
	void numericDomainsPrintTheirLimitsTypeAndRange() {
		NumericDomain integer = _factory.buildNumericDomain();
		integer.setMinMax(0, 10);
		integer.setType(0);
		assertEquals("[0, 10]", integer.toString());
		NumericDomain real = integer.clone();
		real.setType(1);
		assertEquals("[0.0, 10.0]", real.toString());
		// The clone got its own type, so setting it to real left the integer original printing
		// integers.
		assertEquals("[0, 10]", integer.toString());
		IntervalNumericDomain unbounded = new IntervalNumericDomain(Integer.MIN_VALUE, Integer.MAX_VALUE);
		unbounded.setType(0);
		unbounded.setInRange(false);
		// Turning the range off adds the ":WithoutRange" suffix after the limits.
		assertEquals("[-2147483648, 2147483647]:WithoutRange", unbounded.toString());
		IntervalNumericDomain copy = unbounded.clone();
		copy.setMin(5);
		// Changing the clone's minimum leaves the original unchanged, and the clone keeps the
		// range flag off.
		assertEquals(Integer.MIN_VALUE, unbounded.getMin());
		assertEquals(false, copy.getInRange());
	}

	@Test
	void fuzzySetsPrintNameSemanticAndMeasurePerLabel() {
		FuzzySet set = _factory.buildFuzzySetDomain(new String[] { "a", "b", "c" });
		// Only label b gets a measure, printed after its semicolon; the other labels keep 0.0.
		set.getMeasures().set(1, 0.5);
		// Three labels are spread evenly over [0, 1], so the peaks fall at 0, 0.5 and 1.
		assertEquals("[[a::(0.0, 0.0, 0.5);0.0], [b::(0.0, 0.5, 1.0);0.5], [c::(0.5, 1.0, 1.0);0.0]]", set.toString());

		LabelFactory labels = miriro.valuation.domain.fuzzyset.Activator.getActivator().getLabelFactory();
		FuzzySet trapezoids = new FuzzySet(List.of(labels.buildTrapezoidalLabel("x", new double[] { 0, 0, 0.5 }),
				labels.buildTrapezoidalLabel("y", new double[] { 0, 0.5, 0.75, 1 })), List.of(0.0, 1.0));
		assertEquals("[[x::(0.0, 0.0, 0.5);0.0], [y::(0.0, 0.5, 0.75, 1.0);1.0]]", trapezoids.toString());
		assertArrayEquals(new double[] { 0, 0.5, 0.75, 1 },
				((TrapezoidalMembershipFunction) trapezoids.getLabel(1).getSemantic()).getLimits());
		// Two limits are rejected, like limits that are not in ascending order below.
		assertThrows(IllegalArgumentException.class, () -> labels.buildTrapezoidalLabel("z", new double[] { 0, 1 }));
		assertThrows(IllegalArgumentException.class, () -> labels.buildTrapezoidalLabel("z", new double[] { 0.5, 0.2, 1 }));
	}

	@Test
	void unbalancedInfoFollowsTheSeparatorAndReadsBack() {
		FuzzySet set = _factory.buildUnbalancedDomain(new String[] { "N", "L", "M", "H", "P" }, 2, UnbalancedInfo.EXTREME,
				2, UnbalancedInfo.MIDDLE);
		String text = set.toString();
		assertEquals("[[N::(0.0, 0.0, 0.25);0.0], [L::(0.0, 0.25, 0.5);0.0], [M::(0.25, 0.5, 0.75);0.0], "
				+ "[H::(0.5, 0.75, 1.0);0.0], [P::(0.75, 1.0, 1.0);0.0]]##SEPARATOR##5;2;1;2;0;5;5=0|5=1|5=2|5=3|5=4", text);

		UnbalancedInfo info = set.getUnbalancedInfo();
		// The text after the separator alone rebuilds an equal UnbalancedInfo.
		UnbalancedInfo read = new UnbalancedInfo(text.split("##SEPARATOR##")[1]);
		assertEquals(info.toString(), read.toString());
		assertEquals(2, read.getSl());
		assertEquals(UnbalancedInfo.EXTREME, read.getSlDensity());

		FuzzySet bridged = _factory.buildUnbalancedDomain(new String[] { "a", "b", "c", "d", "e" }, 1, UnbalancedInfo.MIDDLE, 3,
				UnbalancedInfo.EXTREME);
		String bridges = bridged.getUnbalancedInfo().toString();
		assertEquals("5;1;0;3;1;3,5,9;3=0|3=1,5=2|5=3,9=6|9=7|9=8", bridges);
		UnbalancedInfo readBridges = new UnbalancedInfo(bridges);
		assertEquals(bridges, readBridges.toString());
		assertArrayEquals(new int[] { 3, 5, 9 }, readBridges.getLH());
		// Label 1 maps to two entries, "3=1" and "5=2", so its list has size 2.
		assertEquals(2, readBridges.getLabel(1).size());

		// Each string is rejected: one has no final section, one has too few entries, and two hold
		// a non-numeric field.
		for (String invalid : new String[] { "5;1;0;3;1;3,5,9", "5;1;0;3;1;3,5,9;3=0|3=1", "x;1;0;3;1;3;3=0", "4;1;0;3;1;3;3=0|3=1|3=2|3=x" })
			assertThrows(IllegalArgumentException.class, () -> new UnbalancedInfo(invalid), invalid);
	}
}
