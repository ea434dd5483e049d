package miriro.aggregationoperator.arithmeticmean;

import java.util.List;

import miriro.aggregationoperator.AggregationSupport;
import miriro.aggregationoperator.UnweightedAggregationOperator;
import miriro.valuation.Valuation;

/**
 * The mean of unified values (label-wise) or of 2-tuples (Delta of the mean inverse Delta).
 */
public class ArithmeticMean implements UnweightedAggregationOperator {

	@Override
	public String getId() {
		return "arithmetic mean";
	}

	@Override
	public Valuation aggregate(List<Valuation> valuations) {
		return AggregationSupport.aggregate(valuations, AggregationSupport.weights(null, valuations.size()));
	}

}
