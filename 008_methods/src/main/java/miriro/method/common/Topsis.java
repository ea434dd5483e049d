package miriro.method.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miriro.dmp.framework.elements.ProblemElement;
import miriro.valuation.domain.fuzzyset.TrapezoidalMembershipFunction;

/**
 * TOPSIS over a decision matrix of ratings on [0,1] (larger is better), crisp or trapezoidal
 * fuzzy numbers {a, b, c, d}. Each rating is multiplied by the weight of its criterion; per
 * criterion the positive ideal is the componentwise maximum of the weighted ratings and the
 * negative ideal their minimum; the distance between two ratings is the vertex distance
 * sqrt(sum (x_k - y_k)^2 / 4), which is |x - y| for crisp ones. Crisp distances combine as a
 * Euclidean distance over the criteria, fuzzy ones add up. The closeness coefficient is
 * D- / (D+ + D-). A missing rating is left out of the ideals and of the distances.
 */
public class Topsis {

	public static final String DECISION_MATRIX = "Decision matrix";
	public static final String WEIGHTED_DECISION_MATRIX = "Weighted decision matrix";
	public static final String POSITIVE_IDEAL_DISTANCE = "Positive ideal distance";
	public static final String NEGATIVE_IDEAL_DISTANCE = "Negative ideal distance";
	public static final String CLOSENESS_COEFFICIENT = "Closeness coefficient distance";
	public static final String CRITERIA_WEIGHT = "Criteria weight";
	public static final String CRITERIA_LOWER = "Criteria lower TOPSIS";
	public static final String CRITERIA_UPPER = "Criteria upper TOPSIS";
	/**
	 * Shown in the tables for a missing rating.
	 */
	public static final String MISSING = "N/A";

	private List<ProblemElement> _alternatives;
	private List<ProblemElement> _criteria;
	private Map<ProblemElement, Map<ProblemElement, double[]>> _matrix;
	private boolean _crisp;
	private double[] _weights;

	/**
	 * @param matrix
	 *            alternative -> criterion -> rating {a, b, c, d}; an absent criterion is a
	 *            missing rating.
	 * @param crisp
	 *            the ratings are numbers (a = b = c = d).
	 */
	public Topsis(List<ProblemElement> alternatives, List<ProblemElement> criteria,
			Map<ProblemElement, Map<ProblemElement, double[]>> matrix, boolean crisp) {
		_alternatives = alternatives;
		_criteria = criteria;
		_matrix = matrix;
		_crisp = crisp;
		_weights = weights(criteria);
	}

	/**
	 * A criterion whose id ends in "[w]" weighs w; unless every criterion has such a weight (not
	 * negative, not all zero), the weights are equal. They are normalised to sum 1.
	 */
	public static double[] weights(List<ProblemElement> criteria) {
		double[] result = new double[criteria.size()];
		double sum = 0;
		boolean given = true;
		for (int j = 0; j < result.length; j++) {
			String id = criteria.get(j).getId();
			int open = id.lastIndexOf('[');
			try {
				result[j] = Double.parseDouble(id.substring(open + 1, id.indexOf(']', open)));
				given &= (open >= 0) && (result[j] >= 0);
			} catch (RuntimeException e) {
				given = false;
			}
			sum += result[j];
		}
		for (int j = 0; j < result.length; j++) {
			result[j] = (given && sum > 0) ? result[j] / sum : 1d / result.length;
		}
		return result;
	}

	public double[] getWeights() {
		return _weights.clone();
	}

	private double[] rating(ProblemElement alternative, int criterion) {
		return _matrix.get(alternative).get(_criteria.get(criterion));
	}

	private static double[] weighted(double[] rating, double weight) {
		double[] result = new double[4];
		for (int k = 0; k < 4; k++) {
			result[k] = weight * rating[k];
		}
		return result;
	}

	private static double distance(double[] x, double[] y) {
		double sum = 0;
		for (int k = 0; k < 4; k++) {
			sum += (x[k] - y[k]) * (x[k] - y[k]);
		}
		return Math.sqrt(sum / 4);
	}

	/**
	 * @return per alternative and criterion the distances {to the positive ideal, to the negative
	 *         ideal} of the weighted rating, null for a missing rating.
	 */
	private double[][][] distances(double[] weights) {
		double[][][] result = new double[_alternatives.size()][_criteria.size()][];
		for (int j = 0; j < _criteria.size(); j++) {
			double[] positive = null, negative = null;
			for (ProblemElement alternative : _alternatives) {
				double[] rating = rating(alternative, j);
				if (rating != null) {
					double[] value = weighted(rating, weights[j]);
					if (positive == null) {
						positive = value.clone();
						negative = value.clone();
					}
					for (int k = 0; k < 4; k++) {
						positive[k] = Math.max(positive[k], value[k]);
						negative[k] = Math.min(negative[k], value[k]);
					}
				}
			}
			for (int i = 0; i < _alternatives.size(); i++) {
				double[] rating = rating(_alternatives.get(i), j);
				if (rating != null) {
					double[] value = weighted(rating, weights[j]);
					result[i][j] = new double[] { distance(value, positive), distance(value, negative) };
				}
			}
		}
		return result;
	}

	/**
	 * @return the closeness coefficient of each alternative with the given criteria weights; 0.5
	 *         when it is as far from both ideals as every other alternative (all distances 0).
	 */
	public Map<ProblemElement, Double> closeness(double[] weights) {
		double[][][] distances = distances(weights);
		Map<ProblemElement, Double> result = new HashMap<ProblemElement, Double>();
		for (int i = 0; i < _alternatives.size(); i++) {
			double positive = 0, negative = 0;
			for (double[] distance : distances[i]) {
				if (distance != null) {
					positive += _crisp ? distance[0] * distance[0] : distance[0];
					negative += _crisp ? distance[1] * distance[1] : distance[1];
				}
			}
			if (_crisp) {
				positive = Math.sqrt(positive);
				negative = Math.sqrt(negative);
			}
			result.put(_alternatives.get(i), (positive + negative > 0) ? negative / (positive + negative) : 0.5);
		}
		return result;
	}

	/**
	 * @return the tables of the run with the criteria weights: the decision matrix, the weighted
	 *         one, the distances to the ideals per criterion (alternative -> criterion -> Double,
	 *         TrapezoidalMembershipFunction or MISSING), the closeness coefficients (alternative
	 *         -> Double) and the weights (criterion -> Double).
	 */
	public Map<String, Object> tables() {
		Map<ProblemElement, Map<ProblemElement, Object>> decision = new HashMap<ProblemElement, Map<ProblemElement, Object>>();
		Map<ProblemElement, Map<ProblemElement, Object>> weighted = new HashMap<ProblemElement, Map<ProblemElement, Object>>();
		Map<ProblemElement, Map<ProblemElement, Object>> positive = new HashMap<ProblemElement, Map<ProblemElement, Object>>();
		Map<ProblemElement, Map<ProblemElement, Object>> negative = new HashMap<ProblemElement, Map<ProblemElement, Object>>();
		double[][][] distances = distances(_weights);
		for (int i = 0; i < _alternatives.size(); i++) {
			ProblemElement alternative = _alternatives.get(i);
			decision.put(alternative, new HashMap<ProblemElement, Object>());
			weighted.put(alternative, new HashMap<ProblemElement, Object>());
			positive.put(alternative, new HashMap<ProblemElement, Object>());
			negative.put(alternative, new HashMap<ProblemElement, Object>());
			for (int j = 0; j < _criteria.size(); j++) {
				ProblemElement criterion = _criteria.get(j);
				double[] rating = rating(alternative, j);
				decision.get(alternative).put(criterion, (rating == null) ? MISSING : cell(rating));
				weighted.get(alternative).put(criterion,
						(rating == null) ? MISSING : cell(weighted(rating, _weights[j])));
				positive.get(alternative).put(criterion, (rating == null) ? MISSING : (Object) distances[i][j][0]);
				negative.get(alternative).put(criterion, (rating == null) ? MISSING : (Object) distances[i][j][1]);
			}
		}
		Map<ProblemElement, Double> weights = new HashMap<ProblemElement, Double>();
		for (int j = 0; j < _criteria.size(); j++) {
			weights.put(_criteria.get(j), _weights[j]);
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put(DECISION_MATRIX, decision);
		result.put(WEIGHTED_DECISION_MATRIX, weighted);
		result.put(POSITIVE_IDEAL_DISTANCE, positive);
		result.put(NEGATIVE_IDEAL_DISTANCE, negative);
		result.put(CLOSENESS_COEFFICIENT, new HashMap<ProblemElement, Object>(closeness(_weights)));
		result.put(CRITERIA_WEIGHT, weights);
		return result;
	}

	private Object cell(double[] rating) {
		return _crisp ? (Object) rating[0]
				: new TrapezoidalMembershipFunction(rating[0], rating[1], rating[2], rating[3]);
	}

	/**
	 * The closeness coefficients when the weight of one criterion is 0 (lower) or 1 (upper) and
	 * the other weights keep their proportions.
	 * 
	 * @return CRITERIA_LOWER and CRITERIA_UPPER: criterion -> alternative -> Double.
	 */
	public Map<String, Object> sensitivity() {
		Map<ProblemElement, Map<ProblemElement, Double>> lower = new HashMap<ProblemElement, Map<ProblemElement, Double>>();
		Map<ProblemElement, Map<ProblemElement, Double>> upper = new HashMap<ProblemElement, Map<ProblemElement, Double>>();
		for (int j = 0; j < _criteria.size(); j++) {
			double[] weights = new double[_weights.length];
			for (int other = 0; other < weights.length; other++) {
				weights[other] = (_weights[j] < 1) ? _weights[other] / (1 - _weights[j]) : 1d / (weights.length - 1);
			}
			weights[j] = 0;
			lower.put(_criteria.get(j), closeness(weights));
			weights = new double[_weights.length];
			weights[j] = 1;
			upper.put(_criteria.get(j), closeness(weights));
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put(CRITERIA_LOWER, lower);
		result.put(CRITERIA_UPPER, upper);
		return result;
	}
}
