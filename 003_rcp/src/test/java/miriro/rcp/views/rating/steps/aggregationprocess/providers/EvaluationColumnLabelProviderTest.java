/*
 * Tests two parts of the ranking display. The evaluation column prints a two-tuple as "(label,
 * alpha)", with alpha cut to two decimals and never in exponent form. RankingViewerProvider turns
 * a ProblemResult into rows of the form {rank, alternative, valuation}. Rows are ordered from the
 * highest valuation down, and an alternative with no valuation comes last.
 */
package miriro.rcp.views.rating.steps.aggregationprocess.providers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import miriro.dmp.ProblemResult;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.valuation.Numeric;
import miriro.valuation.TwoTuple;
import miriro.valuation.Valuation;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.numeric.NumericDomain;

import org.junit.jupiter.api.Test;

/**
 * The rows and the evaluation shown for an alternative in the ranking of the aggregation and
 * analysis steps.
 */
class EvaluationColumnLabelProviderTest {

	@Test
	void twoTupleAlphaIsCutInPlainDigits() {
		FuzzySet domain = Activator.getActivator().getDomainFactory().buildFuzzySetDomain(new String[] { "a", "b", "c" });
		EvaluationColumnLabelProvider provider = new EvaluationColumnLabelProvider();
		// Only index 2 of the row is filled; the provider is expected to read the valuation from
		// there. The sign of a negative alpha is kept, as the next line shows.
		assertEquals("(b, 0.12)", provider.getText(new Object[] { null, null, new TwoTuple(domain, domain.getLabel(1), 0.12345) }));
		assertEquals("(b, -0.12)", provider.getText(new Object[] { null, null, new TwoTuple(domain, domain.getLabel(1), -0.12345) }));
		// Below 0.001 Double.toString writes "9.99E-4", which must not be cut to "9.99".
		assertEquals("(b, 0.0)", provider.getText(new Object[] { null, null, new TwoTuple(domain, domain.getLabel(1), 0.000999) }));
		// An exact zero alpha is expected as "0", while the tiny nonzero alpha above is expected
		// as "0.0".
		assertEquals("(b, 0)", provider.getText(new Object[] { null, null, new TwoTuple(domain, domain.getLabel(1), 0) }));
	}

	@Test
	void alternativeWithoutValuationRanksLast() {
		NumericDomain domain = new NumericDomain(0, 10);
		Map<ProblemElement, Valuation> result = new HashMap<ProblemElement, Valuation>();
		// z (7) ranks above x (3). y maps to null, so it must rank after both.
		result.put(new ProblemElement("x", ProblemElementType.Alternative), new Numeric(domain, 3));
		result.put(new ProblemElement("y", ProblemElementType.Alternative), null);
		result.put(new ProblemElement("z", ProblemElementType.Alternative), new Numeric(domain, 7));
		List<String> rows = new LinkedList<String>();
		for (Object row : new RankingViewerProvider().getElements(new ProblemResult(result)))
			rows.add(((Object[]) row)[0] + " " + ((Object[]) row)[1]);
		assertEquals(List.of("1 z", "2 x", "3 y"), rows);
	}
}
