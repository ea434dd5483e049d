package miriro.aggregationoperator;

import java.util.List;

import miriro.valuation.Valuation;

public interface WeightedAggregationOperator extends AggregationOperator {

	/**
	 * The shape of weights depends on the operator; null stands for equal weights.
	 */
	Valuation aggregate(List<Valuation> valuations, List<Double> weights);

}
