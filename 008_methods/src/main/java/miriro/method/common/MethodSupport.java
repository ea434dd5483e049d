package miriro.method.common;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import miriro.dmp.Evaluations;
import miriro.dmp.Problem;
import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.valuation.Hesitant;
import miriro.valuation.Valuation;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;

/**
 * What the method plug-ins share: the checks that start every test(Problem), the domains of the
 * leaf triples and the copy of a problem with other valuations. This package goes into every
 * method jar.
 */
public final class MethodSupport {

	/**
	 * Name under which a derived problem holds its only domain, as in UnificationStep.
	 */
	private static final String DOMAIN_NAME = "unification";
	/**
	 * Name of a generated level, as the program names generated term sets.
	 */
	public static final String GENERATED = "generate";

	/**
	 * The valuation a derived problem holds for one evaluation of its source.
	 */
	public interface Transformation {
		Valuation transform(ProblemElement expert, ProblemElement alternative, ProblemElement criterion,
				Valuation valuation);
	}

	private MethodSupport() {
	}

	public static ElementManager manager(Problem problem, ProblemElementType type) {
		return problem.getFramework().getFrameworkElements().getElementManager(type);
	}

	/**
	 * @return the elements of the type without sons, sorted by id.
	 */
	public static List<ProblemElement> leaves(Problem problem, ProblemElementType type) {
		ElementManager manager = manager(problem, type);
		List<ProblemElement> result = new LinkedList<ProblemElement>();
		for (ProblemElement element : manager.getAll()) {
			if (manager.getElementSons(element).length == 0) {
				result.add(element);
			}
		}
		return result;
	}

	/**
	 * @return true when some element of the type has sons.
	 */
	public static boolean hasGroups(Problem problem, ProblemElementType type) {
		return leaves(problem, type).size() != manager(problem, type).size();
	}

	/**
	 * @return the generateDomain row of each leaf triple, null for a triple without a domain.
	 */
	private static List<Object[]> generated(Problem problem) {
		List<Object[]> result = new LinkedList<Object[]>();
		ElementsDomains elementsDomains = problem.getAdjustments().getElementsDomains();
		for (ProblemElement expert : leaves(problem, ProblemElementType.Expert)) {
			for (ProblemElement alternative : manager(problem, ProblemElementType.Alternative).getAll()) {
				for (ProblemElement criterion : leaves(problem, ProblemElementType.Criterion)) {
					result.add(elementsDomains.generateDomain(expert, alternative, criterion));
				}
			}
		}
		return result;
	}

	/**
	 * The checks every method starts with.
	 * 
	 * @return 2 for a null problem, 3 when a leaf expert, an alternative and a leaf criterion
	 *         have no domain, 0 otherwise.
	 */
	public static int testAssignments(Problem problem) {
		if (problem == null) {
			return 2;
		}
		return generated(problem).contains(null) ? 3 : 0;
	}

	/**
	 * @return 1 when a hesitant evaluation covers no label (lower than the first label or greater
	 *         than the last one), which has no fuzzy envelope; 0 otherwise.
	 */
	public static int testHesitant(Problem problem) {
		for (Object[] evaluation : problem.getEvaluations().getAll()) {
			if (evaluation[3] instanceof Hesitant) {
				int[] envelope = ((Hesitant) evaluation[3]).getEnvelopeIndex();
				if (envelope[0] > envelope[1]) {
					return 1;
				}
			}
		}
		return 0;
	}

	/**
	 * @return the distinct domain instances of the leaf triples, in the order met.
	 */
	public static List<IDomain> domains(Problem problem) {
		List<IDomain> result = new LinkedList<IDomain>();
		for (Object[] generated : generated(problem)) {
			IDomain domain = (IDomain) generated[1];
			boolean found = false;
			for (IDomain other : result) {
				found |= other == domain;
			}
			if (!found) {
				result.add(domain);
			}
		}
		return result;
	}

	/**
	 * A new problem with the experts, alternatives and criteria of the source, the domain
	 * assigned to every triple, and for each evaluation of the source the valuation the
	 * transformation gives.
	 */
	public static Problem derive(Problem source, IDomain domain, Transformation transformation) {
		Problem result = new Problem();
		FrameworkElements elements = result.getFramework().getFrameworkElements();
		for (ProblemElementType type : ProblemElementType.values()) {
			elements.getElementManager(type).setAll(manager(source, type).getAll());
		}
		result.getFramework().getFrameworkDomains().add(DOMAIN_NAME, domain);
		result.getAdjustments().getElementsDomains().setDomain(null, null, null, DOMAIN_NAME, true);

		ElementManager experts = elements.getElementManager(ProblemElementType.Expert);
		ElementManager alternatives = elements.getElementManager(ProblemElementType.Alternative);
		ElementManager criteria = elements.getElementManager(ProblemElementType.Criterion);
		Evaluations evaluations = result.getEvaluations();
		for (Object[] evaluation : source.getEvaluations().getAll()) {
			ProblemElement expert = experts.get((String) evaluation[0]);
			ProblemElement alternative = alternatives.get((String) evaluation[1]);
			ProblemElement criterion = criteria.get((String) evaluation[2]);
			evaluations.readEvaluation(expert, alternative, criterion,
					transformation.transform(expert, alternative, criterion, (Valuation) evaluation[3]));
		}
		evaluations.readingComplete();
		return result;
	}

	/**
	 * @return true when every domain is a linguistic term set (a hesitant one is not).
	 */
	public static boolean areTermSets(List<IDomain> domains) {
		for (IDomain domain : domains) {
			if (!(domain instanceof FuzzySet) || domain instanceof HesitantFuzzySet) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return 8 when a domain is not a linguistic term set, 13 when one is not a basic
	 *         linguistic term set, 14 when two have the same cardinality, 0 otherwise.
	 */
	public static int testTermSets(List<IDomain> domains) {
		Set<Integer> cardinalities = new HashSet<Integer>();
		if (!areTermSets(domains)) {
			return 8;
		}
		for (IDomain domain : domains) {
			if (!((FuzzySet) domain).isBLTS()) {
				return 13;
			}
		}
		for (IDomain domain : domains) {
			if (!cardinalities.add(((FuzzySet) domain).cardinality())) {
				return 14;
			}
		}
		return 0;
	}

	/**
	 * @return a basic linguistic term set with labels s0 .. s(size-1).
	 */
	public static FuzzySet termSet(int size) {
		String[] names = new String[size];
		for (int i = 0; i < size; i++) {
			names[i] = "s" + i;
		}
		return Activator.getActivator().getDomainFactory().buildFuzzySetDomain(names);
	}

	/**
	 * @return the name "l(t,n)" of level t (from 0) of a linguistic hierarchy, with n labels.
	 */
	public static String level(int t, int size) {
		return "l(" + (t + 1) + "," + size + ")";
	}

	/**
	 * @return true for a cost criterion.
	 */
	public static boolean isCost(ProblemElement criterion) {
		return Boolean.TRUE.equals(criterion.isCost());
	}
}
