/*
 * A plain operator that aggregates valuations with no weights at all.
 */
package miriro.aggregationoperator;

import java.util.List;

import miriro.valuation.Valuation;

public interface UnweightedAggregationOperator extends AggregationOperator {

	Valuation aggregate(List<Valuation> valuations);

}
