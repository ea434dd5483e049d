package miriro.method.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import miriro.dmp.Problem;
import miriro.dmp.ProblemResult;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.method.Method;
import miriro.dmp.framework.method.steps.UnifiedAggregationStep;
import miriro.valuation.NotApplicable;
import miriro.valuation.Valuation;
import miriro.valuation.domain.IDomain;

/**
 * A method whose result comes from the evaluations of one problem (the main problem, or one the
 * method builds from it), and which ends with the analysis step: the same result computed for the
 * checked experts, alternatives and criteria only. By default the result is the aggregation of
 * those evaluations with the main problem's aggregation process.
 */
public abstract class AnalizableMethod extends Method {

	public static final String AGGREGATION_PROCESS = "Aggregation process";
	public static final String ANALIZE = "Analize";

	/**
	 * The main problem, as the last step or test handed it over.
	 */
	protected Problem _problem;

	/**
	 * @return the problem whose evaluations the method aggregates, built from _problem.
	 */
	protected abstract Problem evaluated();

	/**
	 * @return the value of each alternative for the evaluations of the given problem, which has
	 *         the elements of evaluated() and NotApplicable where values are left out.
	 */
	protected Map<ProblemElement, Valuation> rank(Problem evaluations) {
		return new UnifiedAggregationStep(evaluations, _problem.getAdjustments().getAggregationProcess())
				.aggregateAlternatives().getResult();
	}

	@Override
	public ProblemResult evaluateProblem(Problem problem) {
		_problem = problem;
		return result(rank(evaluated()));
	}

	/**
	 * Steps shared by every such method: "Aggregation process" (main problem in, its result out)
	 * and "Analize".
	 */
	@Override
	public Object step(String stepName, Object input) {
		if (AGGREGATION_PROCESS.equals(stepName)) {
			return evaluateProblem((Problem) input);
		} else if (ANALIZE.equals(stepName)) {
			return analize((Object[]) input);
		}
		return null;
	}

	/**
	 * @param lists
	 *            the checked leaf experts, the checked alternatives and the checked leaf criteria.
	 * @return every evaluation the method aggregates, as rows {expertId, alternativeId,
	 *         criterionId, Valuation}, and the result of the checked alternatives when the
	 *         evaluations of unchecked experts and criteria are left out.
	 */
	private Object[] analize(Object[] lists) {
		final Set<String> experts = ids((List<?>) lists[0]);
		Set<String> alternatives = ids((List<?>) lists[1]);
		final Set<String> criteria = ids((List<?>) lists[2]);
		Problem evaluated = evaluated();
		final IDomain domain = MethodSupport.domains(evaluated).get(0);
		Problem filtered = MethodSupport.derive(evaluated, domain, new MethodSupport.Transformation() {
			@Override
			public Valuation transform(ProblemElement expert, ProblemElement alternative, ProblemElement criterion,
					Valuation valuation) {
				return (experts.contains(expert.getId()) && criteria.contains(criterion.getId())) ? valuation
						: new NotApplicable(domain);
			}
		});
		Map<ProblemElement, Valuation> ranking = rank(filtered);
		Iterator<ProblemElement> iterator = ranking.keySet().iterator();
		while (iterator.hasNext()) {
			if (!alternatives.contains(iterator.next().getId())) {
				iterator.remove();
			}
		}
		return new Object[] { evaluated.getEvaluations().getAll(), result(ranking) };
	}

	private static Set<String> ids(List<?> elements) {
		Set<String> result = new HashSet<String>();
		for (Object element : elements) {
			result.add(((ProblemElement) element).getId());
		}
		return result;
	}

	/**
	 * An alternative whose value is NotApplicable (nothing left to aggregate) is shown as not
	 * evaluated: its valuation is null.
	 */
	protected static ProblemResult result(Map<ProblemElement, Valuation> values) {
		Map<ProblemElement, Valuation> result = new HashMap<ProblemElement, Valuation>();
		for (Map.Entry<ProblemElement, Valuation> entry : values.entrySet()) {
			result.put(entry.getKey(), (entry.getValue() instanceof NotApplicable) ? null : entry.getValue());
		}
		return new ProblemResult(result);
	}
}
