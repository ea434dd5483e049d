package miriro.method.unbalanced;

import java.util.List;
import java.util.Map;

import miriro.dmp.Problem;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.method.common.MethodSupport;
import miriro.method.common.UnificationMethod;
import miriro.valuation.Linguistic;
import miriro.valuation.NotApplicable;
import miriro.valuation.TwoTuple;
import miriro.valuation.Valuation;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.UnbalancedInfo;

/**
 * Linguistic information over an unbalanced term set, through its representation in a linguistic
 * hierarchy: label k of the set is label p of a level with n labels (a bridge label in two
 * levels), so it stands at the point p / (n - 1) of [0,1]. Each value is carried to the finest
 * level of the representation as a 2-tuple (a symbolic translation alpha moves it towards the
 * neighbour label, by alpha of the distance), the 2-tuples are aggregated there, and each result
 * is expressed back in the unbalanced set: the nearest label, and alpha as the fraction of the
 * distance to the neighbour label on that side.
 */
public class UnbalancedLinguistic extends UnificationMethod {

	public static final String NAME = "Unbalanced linguistic";
	public static final String CALCULATE_REPRESENTATION = "Calculate representation";
	public static final String GENERATE_UNIFICATION_DOMAIN = "Generate unification domain";

	/**
	 * The unbalanced term set of the problem.
	 */
	private FuzzySet _unbalanced;

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return "Solves problems assessed in one unbalanced linguistic term set. The term set is represented "
				+ "in a linguistic hierarchy, the assessments are transformed into linguistic 2-tuples of the "
				+ "finest level of that representation and aggregated there, and the results are expressed "
				+ "back in the unbalanced term set.";
	}

	@Override
	public String[] getProcess() {
		return new String[] { CALCULATE_REPRESENTATION, GENERATE_UNIFICATION_DOMAIN, UNIFICATION,
				AGGREGATION_PROCESS };
	}

	/**
	 * @return the codes of MethodSupport.testAssignments; 8 when a domain is not a linguistic term
	 *         set, 9 when one is not unbalanced, 4 when there is more than one domain; 0
	 *         otherwise.
	 */
	@Override
	public int test(Problem problem) {
		reset(problem);
		_unbalanced = null;
		int result = MethodSupport.testAssignments(problem);
		if (result == 0) {
			List<IDomain> domains = MethodSupport.domains(problem);
			if (!MethodSupport.areTermSets(domains)) {
				return 8;
			}
			for (IDomain domain : domains) {
				if (((FuzzySet) domain).getUnbalancedInfo() == null) {
					return 9;
				}
			}
			if (domains.size() > 1) {
				result = 4;
			}
		}
		return result;
	}

	/**
	 * "Calculate representation" (main problem in) gives the unbalanced term set, whose
	 * UnbalancedInfo is the representation; "Generate unification domain" (main problem in)
	 * builds the finest level of the representation, keeps it as the target and gives {"l(t,n)",
	 * name, FuzzySet}.
	 */
	@Override
	public Object step(String stepName, Object input) {
		if (CALCULATE_REPRESENTATION.equals(stepName)) {
			_problem = (Problem) input;
			return representation();
		} else if (GENERATE_UNIFICATION_DOMAIN.equals(stepName)) {
			_problem = (Problem) input;
			int[] lh = representation().getUnbalancedInfo().getLH();
			int finest = 0;
			for (int t = 1; t < lh.length; t++) {
				if (lh[t] > lh[finest]) {
					finest = t;
				}
			}
			setTarget(MethodSupport.termSet(lh[finest]));
			return new Object[] { MethodSupport.level(finest, lh[finest]), MethodSupport.GENERATED, _target };
		}
		return super.step(stepName, input);
	}

	private FuzzySet representation() {
		_unbalanced = (FuzzySet) MethodSupport.domains(_problem).get(0);
		return _unbalanced;
	}

	/**
	 * @return the point of each label of the unbalanced set on [0,1].
	 */
	private double[] points() {
		UnbalancedInfo info = _unbalanced.getUnbalancedInfo();
		double[] result = new double[_unbalanced.cardinality()];
		for (int k = 0; k < result.length; k++) {
			Map.Entry<Integer, Integer> level = info.getLabel(k).entrySet().iterator().next();
			result[k] = level.getValue() / (double) (level.getKey() - 1);
		}
		return result;
	}

	/**
	 * Linguistic and 2-tuple values become 2-tuples of the target (negated for cost criteria as
	 * points 1 - x), NotApplicable stays.
	 * 
	 * @exception IllegalArgumentException
	 *                Any other valuation.
	 */
	@Override
	protected Problem unify(Problem problem) {
		_problem = problem;
		representation();
		final double[] points = points();
		final int g = _target.cardinality() - 1;
		return MethodSupport.derive(problem, _target, new MethodSupport.Transformation() {
			@Override
			public Valuation transform(ProblemElement expert, ProblemElement alternative, ProblemElement criterion,
					Valuation valuation) {
				if (valuation instanceof NotApplicable) {
					return new NotApplicable(_target);
				} else if (!(valuation instanceof Linguistic)) {
					throw new IllegalArgumentException("Only linguistic values can be unified.");
				}
				int k = _unbalanced.getPos(((Linguistic) valuation).getLabel());
				double x = points[k];
				if (valuation instanceof TwoTuple) {
					double alpha = ((TwoTuple) valuation).getAlpha();
					if (alpha > 0) {
						x += alpha * (points[k + 1] - points[k]);
					} else if (alpha < 0) {
						x += alpha * (points[k] - points[k - 1]);
					}
				}
				if (MethodSupport.isCost(criterion)) {
					x = 1 - x;
				}
				return new TwoTuple(_target, x * g);
			}
		});
	}

	/**
	 * The aggregated 2-tuples expressed in the unbalanced term set.
	 */
	@Override
	protected Map<ProblemElement, Valuation> rank(Problem evaluations) {
		Map<ProblemElement, Valuation> result = super.rank(evaluations);
		double[] points = points();
		for (Map.Entry<ProblemElement, Valuation> entry : result.entrySet()) {
			if (entry.getValue() instanceof TwoTuple) {
				TwoTuple value = (TwoTuple) entry.getValue();
				double x = value.inverseDelta() / (((FuzzySet) value.getDomain()).cardinality() - 1);
				int k = 0;
				while (k < points.length - 1 && x >= (points[k] + points[k + 1]) / 2) {
					k++;
				}
				double alpha = 0;
				if (x > points[k]) {
					alpha = (x - points[k]) / (points[k + 1] - points[k]);
				} else if (x < points[k]) {
					alpha = (x - points[k]) / (points[k] - points[k - 1]);
				}
				entry.setValue(new TwoTuple(_unbalanced, _unbalanced.getLabel(k), alpha));
			}
		}
		return result;
	}
}
