package miriro.aggregationoperator;

import java.util.LinkedList;
import java.util.List;

import miriro.valuation.Hesitant;
import miriro.valuation.NotApplicable;
import miriro.valuation.TwoTuple;
import miriro.valuation.UnifiedValuation;
import miriro.valuation.Valuation;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.fuzzyset.Label;

/**
 * What the operator plug-ins share: the check of per-valuation weights, the ordering key of a
 * linguistic value and the weighted combination of the values of one family.
 */
public final class AggregationSupport {

	private AggregationSupport() {
	}

	/**
	 * One non-negative weight per valuation; null gives equal weights.
	 * 
	 * @exception IllegalArgumentException
	 *                The weights do not fit the valuations.
	 */
	public static double[] weights(List<Double> weights, int size) {
		double[] result = new double[size];
		if (weights == null) {
			for (int i = 0; i < size; i++)
				result[i] = 1d / size;
			return result;
		}
		if (weights.size() != size)
			throw new IllegalArgumentException("One weight per valuation expected.");
		for (int i = 0; i < size; i++) {
			Double weight = weights.get(i);
			if ((weight == null) || !(weight >= 0))
				throw new IllegalArgumentException("Invalid weight.");
			result[i] = weight;
		}
		return result;
	}

	/**
	 * The ordering key of a linguistic value: the inverse Delta of a TwoTuple or of a disunified
	 * UnifiedValuation.
	 * 
	 * @exception IllegalArgumentException
	 *                Any other valuation.
	 */
	public static double inverseDelta(Valuation valuation) {
		if (valuation instanceof TwoTuple)
			return ((TwoTuple) valuation).inverseDelta();
		if (valuation instanceof UnifiedValuation)
			return Valuation.disunification((FuzzySet) valuation.getDomain()).inverseDelta();
		throw new IllegalArgumentException("Invalid valuation.");
	}

	/**
	 * The hesitant value between the labels of Delta(lower) and Delta(upper), primary when they
	 * coincide.
	 */
	public static Hesitant hesitant(HesitantFuzzySet domain, double lower, double upper) {
		Label lowerTerm = new TwoTuple(domain, lower).getLabel();
		Label upperTerm = new TwoTuple(domain, upper).getLabel();
		Hesitant result = new Hesitant(domain);
		if (lowerTerm.equals(upperTerm))
			result.setLabel(lowerTerm);
		else
			result.setBinaryRelation(lowerTerm, upperTerm);
		return result;
	}

	/**
	 * Sum of weights[i] * valuations[i]. NotApplicable valuations are dropped with their weights
	 * and the remaining weights are renormalised; when all are NotApplicable the first valuation
	 * is returned. UnifiedValuations give a UnifiedValuation (label-wise), TwoTuples (or a mix
	 * with UnifiedValuations, disunified first) give Delta(sum of w * inverse Delta) on the domain
	 * of the first TwoTuple, and Hesitants give the Hesitant between the combined lower and upper
	 * envelope terms.
	 * 
	 * @exception IllegalArgumentException
	 *                The weights of the remaining valuations sum zero, or a valuation of another
	 *                family.
	 */
	public static Valuation aggregate(List<Valuation> valuations, double[] weights) {
		List<Valuation> applicable = new LinkedList<Valuation>();
		List<Double> applicableWeights = new LinkedList<Double>();
		double sum = 0;
		boolean unified = true;
		for (int i = 0; i < valuations.size(); i++) {
			Valuation valuation = valuations.get(i);
			if (!(valuation instanceof NotApplicable)) {
				applicable.add(valuation);
				applicableWeights.add(weights[i]);
				sum += weights[i];
				unified &= valuation instanceof UnifiedValuation;
			}
		}
		if (applicable.isEmpty())
			return valuations.get(0);
		if (!(sum > 0))
			throw new IllegalArgumentException("The weights sum zero.");

		Valuation first = applicable.get(0);
		if (first instanceof Hesitant) {
			double lower = 0, upper = 0;
			for (int i = 0; i < applicable.size(); i++) {
				int[] envelope = ((Hesitant) applicable.get(i)).getEnvelopeIndex();
				lower += applicableWeights.get(i) / sum * envelope[0];
				upper += applicableWeights.get(i) / sum * envelope[1];
			}
			return hesitant((HesitantFuzzySet) first.getDomain(), lower, upper);
		} else if (unified) {
			FuzzySet domain = (FuzzySet) first.getDomain();
			List<Double> measures = new LinkedList<Double>();
			for (int j = 0; j < domain.cardinality(); j++) {
				double measure = 0;
				for (int i = 0; i < applicable.size(); i++)
					measure += applicableWeights.get(i) / sum * ((FuzzySet) applicable.get(i).getDomain()).getMeasure(j);
				measures.add(measure);
			}
			return new UnifiedValuation(new FuzzySet(domain.getLabels(), measures));
		} else {
			FuzzySet domain = null;
			double beta = 0;
			for (int i = 0; i < applicable.size(); i++) {
				Valuation valuation = applicable.get(i);
				if ((domain == null) && (valuation instanceof TwoTuple))
					domain = (FuzzySet) valuation.getDomain();
				beta += applicableWeights.get(i) / sum * inverseDelta(valuation);
			}
			return new TwoTuple(domain, beta);
		}
	}

}
