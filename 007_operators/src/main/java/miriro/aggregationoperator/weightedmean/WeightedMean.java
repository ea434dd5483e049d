package miriro.aggregationoperator.weightedmean;

import java.util.List;

import miriro.aggregationoperator.AggregationSupport;
import miriro.aggregationoperator.WeightedAggregationOperator;
import miriro.valuation.Valuation;

/**
 * Sum of w_i * v_i over unified values (label-wise) or 2-tuples (Delta of the weighted inverse
 * Deltas). Weights: one per valuation, in order, summing 1; null gives equal weights.
 */
public class WeightedMean implements WeightedAggregationOperator {

	@Override
	public String getId() {
		return "weighted mean";
	}

	@Override
	public Valuation aggregate(List<Valuation> valuations, List<Double> weights) {
		return AggregationSupport.aggregate(valuations, AggregationSupport.weights(weights, valuations.size()));
	}

}
