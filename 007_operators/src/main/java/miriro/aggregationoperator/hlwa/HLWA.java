package miriro.aggregationoperator.hlwa;

import java.util.List;

import miriro.aggregationoperator.AggregationSupport;
import miriro.aggregationoperator.WeightedAggregationOperator;
import miriro.valuation.Valuation;

/**
 * Hesitant linguistic weighted average: the weighted 2-tuple means of the lower and of the upper
 * envelope terms bound the result. Weights: one per valuation, in order, summing 1; null gives
 * equal weights.
 */
public class HLWA implements WeightedAggregationOperator {

	@Override
	public String getId() {
		return "hlwa";
	}

	@Override
	public Valuation aggregate(List<Valuation> valuations, List<Double> weights) {
		return AggregationSupport.aggregate(valuations, AggregationSupport.weights(weights, valuations.size()));
	}

}
