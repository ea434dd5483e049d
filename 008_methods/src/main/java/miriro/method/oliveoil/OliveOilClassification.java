package miriro.method.oliveoil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import miriro.aggregationoperator.AggregationOperatorType;
import miriro.dmp.Problem;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.method.common.AnalizableMethod;
import miriro.method.common.MethodSupport;
import miriro.valuation.Interval;
import miriro.valuation.Linguistic;
import miriro.valuation.NotApplicable;
import miriro.valuation.Numeric;
import miriro.valuation.TwoTuple;
import miriro.valuation.Valuation;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

/**
 * Sensory classification of virgin olive oils by a panel of tasters (the experts). For each oil
 * (alternative) and attribute the median of the tasters' intensities is taken; Md is the largest
 * median of the negative attributes (f1-f6) and Mf the median of the fruity attribute (f7). Extra
 * Virgin when Md is zero and Mf is not, Virgin when both are zero or Md is up to the first
 * threshold, Ordinary Virgin up to the second, Lampant Virgin above it. The intensities are numbers
 * or intervals (midpoints compared, zero when the whole interval is), with the fixed limits 3.5 and
 * 6 as thresholds, or labels of one term set (medians as 2-tuples, thresholds 35% and 60% of [0,1]
 * unified into the set), as the rating step shows them.
 */
public class OliveOilClassification extends AnalizableMethod {

	public static final String NAME = "Olive oil classification";
	public static final String CLASSIFY_OIL = "Clasificate oil";
	public static final String NEGATIVE = "Negative features";
	public static final String POSITIVE = "Positive features";
	public static final String[] NEGATIVE_FEATURES = { "(f1) Fusty", "(f2) Musty", "(f3) Winey", "(f4) Frostbitten",
			"(f5) Rancid", "(f6) Others" };
	public static final String[] POSITIVE_FEATURES = { "(f7) Fruity", "(f8) Bitter", "(f9) Pungent" };
	public static final String CLASS = "Class";
	public static final String CM = "CM";
	public static final String EXTRA_VIRGIN = "Extra Virgin";
	public static final String VIRGIN = "Virgin";
	public static final String ORDINARY_VIRGIN = "Ordinary Virgin";
	public static final String LAMPANT_VIRGIN = "Lampant Virgin";
	private static final double FIRST_THRESHOLD = 0.35;
	private static final double SECOND_THRESHOLD = 0.6;
	private static final double FIRST_LIMIT = 3.5;
	private static final double SECOND_LIMIT = 6;

	/**
	 * The domain of the intensities, set by the classification.
	 */
	private IDomain _domain;

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return "Classifies virgin olive oils from the sensory assessments of a panel of tasters: the medians of "
				+ "the negative features (fusty, musty, winey, frostbitten, rancid, others) and of the fruity "
				+ "feature give the class Extra Virgin, Virgin, Ordinary Virgin or Lampant Virgin. The oils are "
				+ "ranked by the largest median of the negative features, from the fewest defects.";
	}

	@Override
	public String[] getProcess() {
		return new String[] { CLASSIFY_OIL };
	}

	@Override
	public AggregationOperatorType getOperatorType() {
		return null;
	}

	/**
	 * @return the codes of MethodSupport.testAssignments; 11 unless the criteria are exactly the
	 *         two features with their attributes, 10 when the experts have groups, 4 when there is
	 *         more than one domain, 1 for a hesitant domain; 0 otherwise.
	 */
	@Override
	public int test(Problem problem) {
		_problem = problem;
		_domain = null;
		int result = MethodSupport.testAssignments(problem);
		if (result != 0) {
			return result;
		}
		Set<String> criteria = new HashSet<String>(Arrays.asList(NEGATIVE, POSITIVE));
		for (String feature : NEGATIVE_FEATURES) {
			criteria.add(NEGATIVE + ":" + feature);
		}
		for (String feature : POSITIVE_FEATURES) {
			criteria.add(POSITIVE + ":" + feature);
		}
		for (ProblemElement criterion : MethodSupport.manager(problem, ProblemElementType.Criterion).getAll()) {
			criteria.remove(criterion.getId());
		}
		List<IDomain> domains = MethodSupport.domains(problem);
		if (!criteria.isEmpty() || MethodSupport.manager(problem, ProblemElementType.Criterion).size() != 11) {
			result = 11;
		} else if (MethodSupport.hasGroups(problem, ProblemElementType.Expert)) {
			result = 10;
		} else if (domains.size() > 1) {
			result = 4;
		} else if (domains.get(0) instanceof HesitantFuzzySet) {
			result = 1;
		}
		return result;
	}

	/**
	 * "Clasificate oil" (main problem in) gives per alternative the map of CLASS, CM (the feature
	 * that decides: the negative one with the largest median, or the fruity one when there is no
	 * defect), NEGATIVE (Md), POSITIVE (Mf) and the median of each attribute under its criterion
	 * id.
	 */
	@Override
	public Object step(String stepName, Object input) {
		if (CLASSIFY_OIL.equals(stepName)) {
			_problem = (Problem) input;
			return classify(_problem);
		}
		return super.step(stepName, input);
	}

	/**
	 * @return the domain of the intensities: a FuzzySet, NumericDomain or IntervalNumericDomain.
	 */
	public IDomain getResultsDomain() {
		return _domain;
	}

	@Override
	protected Problem evaluated() {
		return _problem;
	}

	private Map<ProblemElement, Map<String, Object>> classify(Problem problem) {
		_domain = MethodSupport.domains(problem).get(0);
		ElementManager criteria = MethodSupport.manager(problem, ProblemElementType.Criterion);
		List<ProblemElement> experts = MethodSupport.leaves(problem, ProblemElementType.Expert);
		Map<ProblemElement, Map<String, Object>> result = new LinkedHashMap<ProblemElement, Map<String, Object>>();
		for (ProblemElement alternative : MethodSupport.manager(problem, ProblemElementType.Alternative).getAll()) {
			Map<String, Object> row = new HashMap<String, Object>();
			Valuation negative = null;
			String predominant = null;
			for (String feature : NEGATIVE_FEATURES) {
				Valuation median = median(problem, experts, alternative, criteria.get(NEGATIVE + ":" + feature));
				row.put(NEGATIVE + ":" + feature, median);
				if (median != null && (negative == null || key(median) > key(negative))) {
					negative = median;
					predominant = feature;
				}
			}
			for (String feature : POSITIVE_FEATURES) {
				row.put(POSITIVE + ":" + feature,
						median(problem, experts, alternative, criteria.get(POSITIVE + ":" + feature)));
			}
			Valuation fruity = (Valuation) row.get(POSITIVE + ":" + POSITIVE_FEATURES[0]);
			row.put(NEGATIVE, negative);
			row.put(POSITIVE, fruity);
			if (negative != null) {
				row.put(CLASS, oilClass(negative, fruity));
				row.put(CM, isZero(negative) ? POSITIVE_FEATURES[0] : predominant);
			}
			result.put(alternative, row);
		}
		return result;
	}

	private String oilClass(Valuation negative, Valuation fruity) {
		if (isZero(negative)) {
			return (fruity != null && !isZero(fruity)) ? EXTRA_VIRGIN : VIRGIN;
		} else if (key(negative) <= threshold(FIRST_THRESHOLD, FIRST_LIMIT)) {
			return VIRGIN;
		} else if (key(negative) <= threshold(SECOND_THRESHOLD, SECOND_LIMIT)) {
			return ORDINARY_VIRGIN;
		}
		return LAMPANT_VIRGIN;
	}

	/**
	 * @return on a term set, the 2-tuple value of the fraction of [0,1] unified into it; on numbers
	 *         and intervals the fixed limit; both as the rating step shows them.
	 */
	private double threshold(double fraction, double limit) {
		if (_domain instanceof FuzzySet) {
			Numeric numeric = new Numeric(new NumericDomain(0, 1), fraction);
			return Valuation.disunification(numeric.unification((FuzzySet) _domain)).inverseDelta();
		}
		return limit;
	}

	private double[] range() {
		if (_domain instanceof NumericDomain) {
			return new double[] { ((NumericDomain) _domain).getMin(), ((NumericDomain) _domain).getMax() };
		}
		return new double[] { ((IntervalNumericDomain) _domain).getMin(), ((IntervalNumericDomain) _domain).getMax() };
	}

	/**
	 * @return the number compared with the thresholds.
	 */
	private static double key(Valuation valuation) {
		if (valuation instanceof Numeric) {
			return ((Numeric) valuation).getMeasure();
		} else if (valuation instanceof Interval) {
			return (((Interval) valuation).getMin() + ((Interval) valuation).getMax()) / 2;
		}
		return ((TwoTuple) valuation).inverseDelta();
	}

	/**
	 * @return true when the intensity is the lowest of the scale.
	 */
	private boolean isZero(Valuation valuation) {
		if (valuation instanceof Numeric) {
			return ((Numeric) valuation).getMeasure() == range()[0];
		} else if (valuation instanceof Interval) {
			return ((Interval) valuation).getMax() == range()[0];
		}
		return ((TwoTuple) valuation).inverseDelta() == 0;
	}

	/**
	 * @return the median of the tasters' intensities that are not NotApplicable, or null when
	 *         there is none.
	 */
	private Valuation median(Problem problem, List<ProblemElement> experts, ProblemElement alternative,
			ProblemElement criterion) {
		List<Valuation> valuations = new LinkedList<Valuation>();
		for (ProblemElement expert : experts) {
			Valuation valuation = problem.getEvaluations().getEvaluation(expert, alternative, criterion);
			if (valuation != null && !(valuation instanceof NotApplicable)) {
				valuations.add(valuation);
			}
		}
		if (valuations.isEmpty()) {
			return null;
		}
		double[] lower = new double[valuations.size()];
		double[] upper = new double[valuations.size()];
		for (int i = 0; i < lower.length; i++) {
			Valuation valuation = valuations.get(i);
			if (valuation instanceof Interval) {
				lower[i] = ((Interval) valuation).getMin();
				upper[i] = ((Interval) valuation).getMax();
			} else if (valuation instanceof TwoTuple) {
				lower[i] = ((TwoTuple) valuation).inverseDelta();
			} else if (valuation instanceof Linguistic) {
				lower[i] = ((FuzzySet) _domain).getPos(((Linguistic) valuation).getLabel());
			} else {
				lower[i] = ((Numeric) valuation).getMeasure();
			}
		}
		if (_domain instanceof NumericDomain) {
			return new Numeric((NumericDomain) _domain, median(lower));
		} else if (_domain instanceof IntervalNumericDomain) {
			return new Interval((IntervalNumericDomain) _domain, median(lower), median(upper));
		}
		return new TwoTuple((FuzzySet) _domain, median(lower));
	}

	private static double median(double[] values) {
		double[] sorted = values.clone();
		Arrays.sort(sorted);
		int middle = sorted.length / 2;
		return (sorted.length % 2 == 1) ? sorted[middle] : (sorted[middle - 1] + sorted[middle]) / 2;
	}

	/**
	 * The value of each alternative is Md mirrored on its scale (for a number x in [a, b], a + b -
	 * x; an interval by its midpoint; a 2-tuple by g - beta), so that the oil with the fewest
	 * defects ranks first.
	 */
	@Override
	protected Map<ProblemElement, Valuation> rank(Problem evaluations) {
		Map<ProblemElement, Valuation> result = new HashMap<ProblemElement, Valuation>();
		for (Map.Entry<ProblemElement, Map<String, Object>> entry : classify(evaluations).entrySet()) {
			Valuation negative = (Valuation) entry.getValue().get(NEGATIVE);
			Valuation value = null;
			if (negative instanceof TwoTuple) {
				value = new TwoTuple((FuzzySet) _domain, ((FuzzySet) _domain).cardinality() - 1 - key(negative));
			} else if (negative != null) {
				double[] range = range();
				NumericDomain domain = (_domain instanceof NumericDomain) ? (NumericDomain) _domain
						: new NumericDomain(range[0], range[1]);
				value = new Numeric(domain, range[0] + range[1] - key(negative));
			}
			result.put(entry.getKey(), value);
		}
		return result;
	}
}
