package miriro.method.nuclear;

import miriro.dmp.Problem;
import miriro.dmp.framework.method.steps.UnificationStep;
import miriro.method.common.MethodSupport;
import miriro.method.common.UnificationMethod;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;

/**
 * Evaluation with heterogeneous information (numeric, interval and linguistic values): every
 * value becomes a fuzzy set over a basic linguistic term set, the fuzzy sets are aggregated up the
 * expert and criterion hierarchies with weighted means, and each result is read as a linguistic
 * 2-tuple.
 */
public class NuclearSafeguardsEvaluation extends UnificationMethod {

	public static final String NAME = "Nuclear safeguards evaluation";
	public static final String SELECT_BLTS = "Select BLTS";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return "Evaluates the alternatives from heterogeneous information: numeric, interval and linguistic "
				+ "assessments are unified into fuzzy sets over a basic linguistic term set (BLTS), aggregated "
				+ "with weighted means along the expert and criterion hierarchies, and the results are "
				+ "expressed as linguistic 2-tuples over the BLTS.";
	}

	@Override
	public String[] getProcess() {
		return new String[] { SELECT_BLTS, UNIFICATION, AGGREGATION_PROCESS };
	}

	/**
	 * @return the codes of MethodSupport.testAssignments, 1 when a domain is hesitant, 0
	 *         otherwise.
	 */
	@Override
	public int test(Problem problem) {
		reset(problem);
		int result = MethodSupport.testAssignments(problem);
		if (result == 0) {
			for (IDomain domain : MethodSupport.domains(problem)) {
				if (domain instanceof HesitantFuzzySet) {
					result = 1;
				}
			}
		}
		return result;
	}

	/**
	 * "Select BLTS" keeps the term set given (or null) as the target of the unification.
	 */
	@Override
	public Object step(String stepName, Object input) {
		if (SELECT_BLTS.equals(stepName)) {
			setTarget((FuzzySet) input);
			return null;
		}
		return super.step(stepName, input);
	}

	@Override
	protected Problem unify(Problem problem) {
		return UnificationStep.unification(problem, _target, false);
	}
}
