package miriro.method.technopark;

import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import miriro.dmp.Problem;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.method.common.MethodSupport;
import miriro.method.common.Topsis;
import miriro.method.common.TopsisMethod;
import miriro.valuation.Numeric;
import miriro.valuation.Valuation;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.numeric.NumericDomain;

/**
 * Ranking of technology parks from numeric indicators: each assessment is rescaled to [0,1] over
 * its domain (over the values of the domain when it has no range) and turned round for cost
 * criteria, the experts' assessments are averaged, TOPSIS ranks the parks, and the sensitivity
 * analysis gives the closeness of each park when the weight of one criterion goes to 0 and to 1.
 */
public class Technopark extends TopsisMethod {

	public static final String NAME = "Technopark";
	public static final String UNIFICATE_ASSESSMENTS = "Unificate assessments";
	public static final String SENSITIVITY_ANALYSIS = "Sensitivity analysis";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return "Ranks technology parks from numeric indicators with TOPSIS. The assessments are unified into "
				+ "[0,1] and averaged over the experts; a criterion named \"name[w]\" weighs w (equal weights "
				+ "otherwise). The sensitivity analysis shows how the ranking changes with the weight of each "
				+ "criterion.";
	}

	@Override
	public String[] getProcess() {
		return new String[] { UNIFICATE_ASSESSMENTS, SENSITIVITY_ANALYSIS };
	}

	/**
	 * @return the codes of MethodSupport.testAssignments; 10 when the experts have groups, 11
	 *         when the criteria have groups or are fewer than five, 5 when a domain is not
	 *         numeric; 0 otherwise.
	 */
	@Override
	public int test(Problem problem) {
		int result = MethodSupport.testAssignments(problem);
		if (result != 0) {
			return result;
		} else if (MethodSupport.hasGroups(problem, ProblemElementType.Expert)) {
			return 10;
		} else if (MethodSupport.hasGroups(problem, ProblemElementType.Criterion)
				|| MethodSupport.manager(problem, ProblemElementType.Criterion).size() < 5) {
			return 11;
		}
		for (IDomain domain : MethodSupport.domains(problem)) {
			if (!(domain instanceof NumericDomain)) {
				return 5;
			}
		}
		return result;
	}

	/**
	 * "Sensitivity analysis" (main problem in) gives {Map of the TOPSIS tables, Map of the
	 * sensitivity analysis}; "Selection process" as in TopsisMethod.
	 */
	@Override
	public Object step(String stepName, Object input) {
		if (SENSITIVITY_ANALYSIS.equals(stepName)) {
			Topsis topsis = topsis((Problem) input, new StringBuilder());
			return new Object[] { topsis.tables(), topsis.sensitivity() };
		}
		return super.step(stepName, input);
	}

	@Override
	protected Topsis topsis(Problem problem, StringBuilder log) {
		Map<IDomain, double[]> bounds = new IdentityHashMap<IDomain, double[]>();
		for (Object[] evaluation : problem.getEvaluations().getAll()) {
			if (evaluation[3] instanceof Numeric) {
				Numeric numeric = (Numeric) evaluation[3];
				NumericDomain domain = (NumericDomain) numeric.getDomain();
				double[] range = bounds.get(domain);
				if (domain.getInRange()) {
					range = new double[] { domain.getMin(), domain.getMax() };
				} else if (range == null) {
					range = new double[] { numeric.getMeasure(), numeric.getMeasure() };
				} else {
					range = new double[] { Math.min(range[0], numeric.getMeasure()),
							Math.max(range[1], numeric.getMeasure()) };
				}
				bounds.put(domain, range);
			}
		}

		List<ProblemElement> experts = MethodSupport.leaves(problem, ProblemElementType.Expert);
		List<ProblemElement> alternatives = Arrays.asList(MethodSupport.manager(problem, ProblemElementType.Alternative).getAll());
		List<ProblemElement> criteria = MethodSupport.leaves(problem, ProblemElementType.Criterion);
		Map<ProblemElement, Map<ProblemElement, double[]>> matrix = new HashMap<ProblemElement, Map<ProblemElement, double[]>>();
		log.append("Unified assessments (in [0,1], cost criteria turned round):\n");
		for (ProblemElement alternative : alternatives) {
			matrix.put(alternative, new HashMap<ProblemElement, double[]>());
			for (ProblemElement criterion : criteria) {
				double sum = 0;
				int count = 0;
				for (ProblemElement expert : experts) {
					Valuation valuation = problem.getEvaluations().getEvaluation(expert, alternative, criterion);
					if (valuation instanceof Numeric) {
						double measure = ((Numeric) valuation).getMeasure();
						double[] range = bounds.get(valuation.getDomain());
						double value = (range[1] > range[0]) ? (measure - range[0]) / (range[1] - range[0]) : 1;
						if (MethodSupport.isCost(criterion)) {
							value = 1 - value;
						}
						log.append(expert.getId()).append(", ").append(alternative.getId()).append(", ")
								.append(criterion.getId()).append(": ").append(measure).append(" -> ")
								.append(format(value)).append("\n");
						sum += value;
						count++;
					}
				}
				if (count > 0) {
					double mean = sum / count;
					matrix.get(alternative).put(criterion, new double[] { mean, mean, mean, mean });
				}
			}
		}
		return new Topsis(alternatives, criteria, matrix, true);
	}
}
