package miriro.method.hesitant;

import java.util.List;

import miriro.aggregationoperator.AggregationOperatorType;
import miriro.dmp.Problem;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.method.common.AnalizableMethod;
import miriro.method.common.MethodSupport;
import miriro.valuation.NotApplicable;
import miriro.valuation.Valuation;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;

/**
 * Hesitant fuzzy linguistic term sets: the hesitant values of one term set (negated for cost
 * criteria) are aggregated along the expert and criterion hierarchies with the hesitant
 * operators, which give hesitant values again.
 */
public class HesitantAggregation extends AnalizableMethod {

	public static final String NAME = "Hesitant aggregation";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return "Solves problems assessed with hesitant fuzzy linguistic term sets in one linguistic term set. "
				+ "The hesitant assessments are aggregated with hesitant linguistic operators (HLWA, HLOWA) "
				+ "along the expert and criterion hierarchies; each alternative gets a hesitant value.";
	}

	@Override
	public String[] getProcess() {
		return new String[] { AGGREGATION_PROCESS };
	}

	@Override
	public AggregationOperatorType getOperatorType() {
		return AggregationOperatorType.HESITANT;
	}

	/**
	 * @return the codes of MethodSupport.testAssignments; 7 when a domain is not a hesitant fuzzy
	 *         linguistic term set, 4 when there is more than one domain, 1 when a value covers no
	 *         label; 0 otherwise.
	 */
	@Override
	public int test(Problem problem) {
		_problem = problem;
		int result = MethodSupport.testAssignments(problem);
		if (result == 0) {
			List<IDomain> domains = MethodSupport.domains(problem);
			for (IDomain domain : domains) {
				if (!(domain instanceof HesitantFuzzySet)) {
					return 7;
				}
			}
			result = (domains.size() > 1) ? 4 : MethodSupport.testHesitant(problem);
		}
		return result;
	}

	/**
	 * @return the main problem with the values of cost criteria negated.
	 */
	@Override
	protected Problem evaluated() {
		final IDomain domain = MethodSupport.domains(_problem).get(0);
		return MethodSupport.derive(_problem, domain, new MethodSupport.Transformation() {
			@Override
			public Valuation transform(ProblemElement expert, ProblemElement alternative, ProblemElement criterion,
					Valuation valuation) {
				return (MethodSupport.isCost(criterion) && !(valuation instanceof NotApplicable)) ? valuation.neg()
						: valuation;
			}
		});
	}
}
