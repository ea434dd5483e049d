package miriro.aggregationoperator.choquetintegral;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import miriro.aggregationoperator.AggregationSupport;
import miriro.aggregationoperator.WeightedAggregationOperator;
import miriro.valuation.NotApplicable;
import miriro.valuation.Valuation;

/**
 * Choquet integral with respect to the Sugeno lambda-fuzzy measure of the densities g_i: lambda >
 * -1 solves 1 + lambda = prod(1 + lambda * g_i), and g(A + {i}) = g(A) + g_i + lambda * g(A) *
 * g_i. With the values ordered by descending inverse Delta and B_k the first k of them, value k
 * gets the weight g(B_k) - g(B_(k-1)). Weights: one density in [0,1] per valuation, in order;
 * null gives equal densities 1/n (the arithmetic mean). NotApplicable values are dropped and the
 * weights of the others divided by the measure of the remaining set.
 */
public class ChoquetIntegral implements WeightedAggregationOperator {

	private static final int ITERATIONS = 200;

	@Override
	public String getId() {
		return "choquet integral";
	}

	private static double equation(double lambda, double[] densities) {
		double product = 1;
		for (double density : densities)
			product *= 1 + lambda * density;
		return product - 1 - lambda;
	}

	/**
	 * Bisection on (-1, 0) when the densities sum more than 1, on (0, +inf) when they sum less;
	 * 0 when they sum 1.
	 * 
	 * @exception IllegalArgumentException
	 *                No measure: the densities sum less than 1 and fewer than two are positive.
	 */
	private static double lambda(double[] densities) {
		double sum = 0;
		int positive = 0;
		for (double density : densities) {
			sum += density;
			if (density > 0)
				positive++;
		}
		if (Math.abs(sum - 1) < 1e-12)
			return 0;
		double low, high;
		if (sum > 1) {
			low = -1;
			high = 0;
		} else {
			if (positive < 2)
				throw new IllegalArgumentException("No fuzzy measure for these densities.");
			low = 0;
			high = 1;
			while (equation(high, densities) < 0)
				high *= 2;
		}
		// Between the bounds the equation is positive left of the root and negative right of it
		// when lambda < 0, the other way round when lambda > 0.
		for (int i = 0; i < ITERATIONS; i++) {
			double middle = (low + high) / 2;
			if ((equation(middle, densities) > 0) == (sum > 1))
				low = middle;
			else
				high = middle;
		}
		return (low + high) / 2;
	}

	@Override
	public Valuation aggregate(final List<Valuation> valuations, List<Double> weights) {
		int size = valuations.size();
		double[] densities = AggregationSupport.weights(weights, size);
		for (double density : densities)
			if (density > 1)
				throw new IllegalArgumentException("Densities must lie in [0,1].");
		double lambda = lambda(densities);

		List<Integer> ordered = new LinkedList<Integer>();
		for (int i = 0; i < size; i++)
			if (!(valuations.get(i) instanceof NotApplicable))
				ordered.add(i);
		if (ordered.isEmpty())
			return valuations.get(0);
		Collections.sort(ordered, new Comparator<Integer>() {
			@Override
			public int compare(Integer first, Integer second) {
				return Double.compare(AggregationSupport.inverseDelta(valuations.get(second)),
						AggregationSupport.inverseDelta(valuations.get(first)));
			}
		});

		List<Valuation> values = new LinkedList<Valuation>();
		double[] choquetWeights = new double[ordered.size()];
		double measure = 0;
		for (int k = 0; k < ordered.size(); k++) {
			double density = densities[ordered.get(k)];
			double next = measure + density + lambda * measure * density;
			choquetWeights[k] = next - measure;
			measure = next;
			values.add(valuations.get(ordered.get(k)));
		}
		return AggregationSupport.aggregate(values, choquetWeights);
	}

}
