package miriro.rcp.views.rating.steps.aggregationprocess.providers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import miriro.valuation.TwoTuple;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.fuzzyset.FuzzySet;

import org.junit.jupiter.api.Test;

/**
 * The evaluation shown for an alternative in the ranking of the aggregation and analysis steps.
 */
class EvaluationColumnLabelProviderTest {

	@Test
	void twoTupleAlphaIsCutInPlainDigits() {
		FuzzySet domain = Activator.getActivator().getDomainFactory().buildFuzzySetDomain(new String[] { "a", "b", "c" });
		EvaluationColumnLabelProvider provider = new EvaluationColumnLabelProvider();
		assertEquals("(b, 0.12)", provider.getText(new Object[] { null, null, new TwoTuple(domain, domain.getLabel(1), 0.12345) }));
		assertEquals("(b, -0.12)", provider.getText(new Object[] { null, null, new TwoTuple(domain, domain.getLabel(1), -0.12345) }));
		// Below 0.001 Double.toString writes "9.99E-4", which must not be cut to "9.99".
		assertEquals("(b, 0.0)", provider.getText(new Object[] { null, null, new TwoTuple(domain, domain.getLabel(1), 0.000999) }));
		assertEquals("(b, 0)", provider.getText(new Object[] { null, null, new TwoTuple(domain, domain.getLabel(1), 0) }));
	}
}
