package miriro.aggregationoperator.hlowa;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import miriro.aggregationoperator.AggregationSupport;
import miriro.aggregationoperator.WeightedAggregationOperator;
import miriro.valuation.Hesitant;
import miriro.valuation.NotApplicable;
import miriro.valuation.Valuation;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;

/**
 * Hesitant linguistic ordered weighted average: the lower envelope terms, in descending order,
 * and the upper ones, in descending order, are each combined with the position weights; the two
 * 2-tuple means bound the result. Weights: one position weight per valuation, summing 1; null
 * gives equal weights. A NotApplicable value is dropped with the weight of its position and the
 * remaining weights are renormalised.
 */
public class HLOWA implements WeightedAggregationOperator {

	@Override
	public String getId() {
		return "hlowa";
	}

	@Override
	public Valuation aggregate(List<Valuation> valuations, List<Double> weights) {
		double[] positionWeights = AggregationSupport.weights(weights, valuations.size());
		List<Integer> lowerTerms = new LinkedList<Integer>();
		List<Integer> upperTerms = new LinkedList<Integer>();
		List<Double> applicableWeights = new LinkedList<Double>();
		HesitantFuzzySet domain = null;
		double sum = 0;
		for (int i = 0; i < valuations.size(); i++)
			if (!(valuations.get(i) instanceof NotApplicable)) {
				Hesitant valuation = (Hesitant) valuations.get(i);
				if (domain == null)
					domain = (HesitantFuzzySet) valuation.getDomain();
				int[] envelope = valuation.getEnvelopeIndex();
				lowerTerms.add(envelope[0]);
				upperTerms.add(envelope[1]);
				applicableWeights.add(positionWeights[i]);
				sum += positionWeights[i];
			}
		if (lowerTerms.isEmpty())
			return valuations.get(0);
		if (!(sum > 0))
			throw new IllegalArgumentException("The weights sum zero.");
		Collections.sort(lowerTerms, Collections.reverseOrder());
		Collections.sort(upperTerms, Collections.reverseOrder());

		double lower = 0, upper = 0;
		for (int k = 0; k < lowerTerms.size(); k++) {
			lower += applicableWeights.get(k) / sum * lowerTerms.get(k);
			upper += applicableWeights.get(k) / sum * upperTerms.get(k);
		}
		return AggregationSupport.hesitant(domain, lower, upper);
	}

}
