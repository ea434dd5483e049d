package miriro.method.elh;

import miriro.dmp.Problem;
import miriro.dmp.framework.method.steps.UnificationStep;
import miriro.method.common.MethodSupport;
import miriro.method.common.UnificationMethod;
import miriro.valuation.domain.fuzzyset.FuzzySet;

/**
 * Multigranular linguistic information in an extended linguistic hierarchy: any basic linguistic
 * term sets of the problem are levels, and a level of lcm(n_i - 1) + 1 labels keeps the modal
 * points of them all. The linguistic values are carried into the level chosen (the rating step
 * offers the levels) by TF(s_i, alpha) = Delta((i + alpha) (n' - 1) / (n - 1)), exact when n - 1
 * divides n' - 1, and aggregated there as 2-tuples.
 */
public class ExtendedLinguisticHierarchies extends UnificationMethod {

	public static final String NAME = "Extended linguistic hierarchies";
	public static final String SELECT_UNIFIED_DOMAIN = "Select unified domain";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return "Solves problems whose linguistic assessments use basic linguistic term sets of any "
				+ "granularity. They form an extended linguistic hierarchy whose last level keeps the modal "
				+ "points of all of them; the assessments are transformed into the level chosen, as "
				+ "linguistic 2-tuples, and aggregated there.";
	}

	@Override
	public String[] getProcess() {
		return new String[] { SELECT_UNIFIED_DOMAIN, UNIFICATION, AGGREGATION_PROCESS };
	}

	/**
	 * @return the codes of MethodSupport.testAssignments and MethodSupport.testTermSets (8, 13,
	 *         14), 0 otherwise.
	 */
	@Override
	public int test(Problem problem) {
		reset(problem);
		int result = MethodSupport.testAssignments(problem);
		if (result == 0) {
			result = MethodSupport.testTermSets(MethodSupport.domains(problem));
		}
		return result;
	}

	/**
	 * "Select unified domain" keeps the level given (or null) as the target of the unification.
	 */
	@Override
	public Object step(String stepName, Object input) {
		if (SELECT_UNIFIED_DOMAIN.equals(stepName)) {
			setTarget((FuzzySet) input);
			return null;
		}
		return super.step(stepName, input);
	}

	@Override
	protected Problem unify(Problem problem) {
		return UnificationStep.unification(problem, _target, true);
	}
}
