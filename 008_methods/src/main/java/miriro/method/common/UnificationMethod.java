package miriro.method.common;

import miriro.aggregationoperator.AggregationOperatorType;
import miriro.dmp.Problem;
import miriro.valuation.domain.fuzzyset.FuzzySet;

/**
 * A method that expresses the evaluations of the main problem over one linguistic term set (its
 * target, chosen or built by the steps before "Unification") and aggregates the unified
 * evaluations with the main problem's aggregation process.
 */
public abstract class UnificationMethod extends AnalizableMethod {

	public static final String UNIFICATION = "Unification";

	/**
	 * The term set the evaluations are unified into; null until a step gives it.
	 */
	protected FuzzySet _target;
	/**
	 * The unified problem; null until the unification runs, and again when the target changes.
	 */
	protected Problem _unified;

	/**
	 * @return the problem with the evaluations of the given one expressed over _target.
	 */
	protected abstract Problem unify(Problem problem);

	@Override
	public AggregationOperatorType getOperatorType() {
		return AggregationOperatorType.LINGUISTIC;
	}

	/**
	 * Forgets the state of an earlier run, since the steps start again.
	 */
	protected void reset(Problem problem) {
		_problem = problem;
		_target = null;
		_unified = null;
	}

	protected void setTarget(FuzzySet target) {
		_target = target;
		_unified = null;
	}

	@Override
	protected Problem evaluated() {
		if (_unified == null) {
			_unified = unify(_problem);
		}
		return _unified;
	}

	/**
	 * "Unification" (main problem in, the unified evaluations out as rows {expertId,
	 * alternativeId, criterionId, Valuation}, or null without a target) and the steps of
	 * AnalizableMethod.
	 */
	@Override
	public Object step(String stepName, Object input) {
		if (UNIFICATION.equals(stepName)) {
			_problem = (Problem) input;
			_unified = (_target == null) ? null : unify(_problem);
			return (_unified == null) ? null : _unified.getEvaluations().getAll();
		}
		return super.step(stepName, input);
	}
}
