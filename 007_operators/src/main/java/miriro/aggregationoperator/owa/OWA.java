package miriro.aggregationoperator.owa;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import miriro.aggregationoperator.AggregationSupport;
import miriro.aggregationoperator.WeightedAggregationOperator;
import miriro.valuation.NotApplicable;
import miriro.valuation.Valuation;

/**
 * Ordered weighted average: the values, ordered by descending inverse Delta, get the weights
 * w_i = Q(i/n) - Q((i-1)/n) of the RIM quantifier Q(r) = 0 (r < alpha), (r - alpha) / (beta -
 * alpha) (alpha <= r <= beta), 1 (r > beta). Weights: [alpha, beta] with 0 <= alpha <= beta <= 1;
 * null gives alpha 0 and beta 1, i.e. equal weights.
 */
public class OWA implements WeightedAggregationOperator {

	@Override
	public String getId() {
		return "owa";
	}

	private static double quantifier(double r, double alpha, double beta) {
		// Q(0) = 0 and Q(1) = 1 also for alpha == beta
		if ((r <= 0) || (r < alpha))
			return 0;
		if ((r >= 1) || (r > beta))
			return 1;
		if (alpha == beta)
			return 0;
		return (r - alpha) / (beta - alpha);
	}

	@Override
	public Valuation aggregate(List<Valuation> valuations, List<Double> weights) {
		double alpha = 0, beta = 1;
		if (weights != null) {
			if ((weights.size() != 2) || (weights.get(0) == null) || (weights.get(1) == null))
				throw new IllegalArgumentException("OWA weights are [alpha, beta].");
			alpha = weights.get(0);
			beta = weights.get(1);
			if (!((0 <= alpha) && (alpha <= beta) && (beta <= 1)))
				throw new IllegalArgumentException("0 <= alpha <= beta <= 1 expected.");
		}

		List<Valuation> ordered = new LinkedList<Valuation>();
		for (Valuation valuation : valuations)
			if (!(valuation instanceof NotApplicable))
				ordered.add(valuation);
		if (ordered.isEmpty())
			return valuations.get(0);
		Collections.sort(ordered, new Comparator<Valuation>() {
			@Override
			public int compare(Valuation first, Valuation second) {
				return Double.compare(AggregationSupport.inverseDelta(second), AggregationSupport.inverseDelta(first));
			}
		});

		int n = ordered.size();
		double[] owaWeights = new double[n];
		for (int i = 1; i <= n; i++)
			owaWeights[i - 1] = quantifier((double) i / n, alpha, beta) - quantifier((double) (i - 1) / n, alpha, beta);
		return AggregationSupport.aggregate(ordered, owaWeights);
	}

}
