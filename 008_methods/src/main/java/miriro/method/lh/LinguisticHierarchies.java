package miriro.method.lh;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import miriro.dmp.Problem;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.method.steps.UnificationStep;
import miriro.method.common.MethodSupport;
import miriro.method.common.UnificationMethod;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;

/**
 * Multigranular linguistic information in a linguistic hierarchy: the term sets of the problem
 * are levels of one hierarchy, whose level t + 1 has n(t + 1) = 2n(t) - 1 labels. The linguistic
 * values are carried into the level chosen for the results by the transformation function between
 * levels, TF(s_i, alpha) = Delta((i + alpha) (n' - 1) / (n - 1)), exact in the 2-tuple model, and
 * aggregated there as 2-tuples.
 */
public class LinguisticHierarchies extends UnificationMethod {

	public static final String NAME = "Linguistic hierarchies";
	public static final String GENERATE_LH = "Generate LH";
	public static final String SELECT_RESULTS_DOMAIN = "Select results domain";

	/**
	 * Rows {level, name, FuzzySet} of the hierarchy last generated.
	 */
	private Object[][] _lhDomains;

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return "Solves problems whose linguistic assessments use term sets of different granularity that "
				+ "belong to one linguistic hierarchy (each level n(t+1) = 2n(t) - 1 labels). The assessments "
				+ "are transformed without loss of information into the level chosen for the results, as "
				+ "linguistic 2-tuples, and aggregated there.";
	}

	@Override
	public String[] getProcess() {
		return new String[] { GENERATE_LH, SELECT_RESULTS_DOMAIN, UNIFICATION, AGGREGATION_PROCESS };
	}

	/**
	 * @return the codes of MethodSupport.testAssignments; 8 when a domain is not a linguistic term
	 *         set, 13 when one is not a basic linguistic term set, 14 when two domains have the
	 *         same cardinality, 15 when the cardinalities are not levels of one hierarchy; 0
	 *         otherwise.
	 */
	@Override
	public int test(Problem problem) {
		reset(problem);
		_lhDomains = null;
		int result = MethodSupport.testAssignments(problem);
		if (result == 0) {
			result = MethodSupport.testTermSets(MethodSupport.domains(problem));
		}
		if (result == 0 && hierarchy(problem) == null) {
			result = 15;
		}
		return result;
	}

	/**
	 * @return the level sizes from the smallest to the largest term set of the problem, e.g.
	 *         {3, 5, 9}, or null when some cardinality is not a level of that hierarchy.
	 */
	private static int[] hierarchy(Problem problem) {
		TreeSet<Integer> cardinalities = new TreeSet<Integer>();
		for (IDomain domain : MethodSupport.domains(problem)) {
			cardinalities.add(((FuzzySet) domain).cardinality());
		}
		int first = cardinalities.first();
		List<Integer> levels = new LinkedList<Integer>();
		for (int size = first; size <= cardinalities.last() && first > 1; size = 2 * size - 1) {
			levels.add(size);
		}
		if (!levels.containsAll(cardinalities)) {
			return null;
		}
		int[] result = new int[levels.size()];
		for (int t = 0; t < result.length; t++) {
			result[t] = levels.get(t);
		}
		return result;
	}

	/**
	 * "Generate LH" (main problem in, the level sizes out) builds the rows of getLHDomains; "Select
	 * results domain" keeps the level given (or null) as the target of the unification.
	 */
	@Override
	public Object step(String stepName, Object input) {
		if (GENERATE_LH.equals(stepName)) {
			_problem = (Problem) input;
			int[] lh = hierarchy(_problem);
			_lhDomains = (lh == null) ? null : levels(_problem, lh);
			return lh;
		} else if (SELECT_RESULTS_DOMAIN.equals(stepName)) {
			setTarget((FuzzySet) input);
			return null;
		}
		return super.step(stepName, input);
	}

	/**
	 * One row {"l(t,n)", name, term set} per level: the domain of the problem with n labels, or a
	 * generated one with labels s0 .. s(n-1).
	 */
	private static Object[][] levels(Problem problem, int[] lh) {
		FrameworkDomains frameworkDomains = problem.getFramework().getFrameworkDomains();
		List<IDomain> domains = MethodSupport.domains(problem);
		Set<String> names = new HashSet<String>();
		List<Object[]> result = new ArrayList<Object[]>();
		for (int t = 0; t < lh.length; t++) {
			Object[] row = null;
			for (IDomain domain : domains) {
				if (((FuzzySet) domain).cardinality() == lh[t]) {
					for (String name : frameworkDomains.getAllDomainsNames()) {
						if (frameworkDomains.get(name) == domain) {
							row = new Object[] { MethodSupport.level(t, lh[t]), name, domain };
						}
					}
				}
			}
			result.add(row);
			names.add((row == null) ? null : (String) row[1]);
		}
		for (int t = 0; t < lh.length; t++) {
			if (result.get(t) == null) {
				String name = MethodSupport.GENERATED;
				for (int suffix = 2; names.contains(name); suffix++) {
					name = MethodSupport.GENERATED + "_" + suffix;
				}
				names.add(name);
				result.set(t, new Object[] { MethodSupport.level(t, lh[t]), name, MethodSupport.termSet(lh[t]) });
			}
		}
		return result.toArray(new Object[0][]);
	}

	/**
	 * @return the rows {level, name, FuzzySet} of the levels of the hierarchy, once "Generate LH"
	 *         has run; null before.
	 */
	public Object[][] getLHDomains() {
		return _lhDomains;
	}

	@Override
	protected Problem unify(Problem problem) {
		return UnificationStep.unification(problem, _target, true);
	}
}
