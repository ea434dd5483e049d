package miriro.method.common;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import miriro.aggregationoperator.AggregationOperatorType;
import miriro.dmp.Problem;
import miriro.dmp.ProblemResult;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.dmp.framework.method.Method;
import miriro.valuation.Numeric;
import miriro.valuation.Valuation;
import miriro.valuation.domain.numeric.NumericDomain;

/**
 * A method that ranks the alternatives with TOPSIS over a decision matrix it builds from the
 * evaluations of the leaf criteria. Its result is the closeness coefficient of each alternative,
 * a number in [0,1].
 */
public abstract class TopsisMethod extends Method {

	public static final String SELECTION_PROCESS = "Selection process";

	/**
	 * @return the TOPSIS run of the problem; the building of its decision matrix is written to
	 *         the log.
	 */
	protected abstract Topsis topsis(Problem problem, StringBuilder log);

	@Override
	public AggregationOperatorType getOperatorType() {
		return null;
	}

	/**
	 * "Selection process" (main problem in) gives {StringBuilder log, Map of the TOPSIS tables}.
	 */
	@Override
	public Object step(String stepName, Object input) {
		if (SELECTION_PROCESS.equals(stepName)) {
			Problem problem = (Problem) input;
			StringBuilder log = new StringBuilder();
			Topsis topsis = topsis(problem, log);
			Map<String, Object> tables = topsis.tables();
			List<ProblemElement> criteria = MethodSupport.leaves(problem, ProblemElementType.Criterion);
			double[] weights = topsis.getWeights();
			log.append("\nCriteria weights:\n");
			for (int j = 0; j < weights.length; j++) {
				log.append(criteria.get(j).getId()).append(": ").append(format(weights[j])).append("\n");
			}
			log.append("\nCloseness coefficients:\n");
			@SuppressWarnings("unchecked")
			Map<ProblemElement, Object> closeness = (Map<ProblemElement, Object>) tables.get(Topsis.CLOSENESS_COEFFICIENT);
			for (ProblemElement alternative : MethodSupport.manager(problem, ProblemElementType.Alternative).getAll()) {
				log.append(alternative.getId()).append(": ").append(format((Double) closeness.get(alternative)))
						.append("\n");
			}
			return new Object[] { log, tables };
		}
		return null;
	}

	@Override
	public ProblemResult evaluateProblem(Problem problem) {
		Map<ProblemElement, Valuation> result = new HashMap<ProblemElement, Valuation>();
		Topsis topsis = topsis(problem, new StringBuilder());
		for (Map.Entry<ProblemElement, Double> entry : topsis.closeness(topsis.getWeights()).entrySet()) {
			result.put(entry.getKey(), new Numeric(new NumericDomain(0, 1), entry.getValue()));
		}
		return new ProblemResult(result);
	}

	protected static String format(double value) {
		return String.format(Locale.ROOT, "%.3f", value);
	}
}
