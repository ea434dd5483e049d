package miriro.method.topsishflts;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miriro.dmp.Problem;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.method.common.MethodSupport;
import miriro.method.common.Topsis;
import miriro.method.common.TopsisMethod;
import miriro.valuation.Hesitant;
import miriro.valuation.Valuation;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;

/**
 * Fuzzy TOPSIS over hesitant fuzzy linguistic assessments of one decision maker: each hesitant
 * value (negated for cost criteria) is represented by its fuzzy envelope, a trapezoidal fuzzy
 * number on [0,1], and TOPSIS ranks the alternatives over the matrix of envelopes.
 */
public class TopsisHFLTS extends TopsisMethod {

	public static final String NAME = "TOPSIS HFLTS";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return "Ranks the alternatives assessed by one decision maker with hesitant fuzzy linguistic term sets. "
				+ "Each assessment is represented by its fuzzy envelope, a trapezoidal fuzzy number, and fuzzy "
				+ "TOPSIS gives the closeness coefficient of each alternative; a criterion named \"name[w]\" "
				+ "weighs w (equal weights otherwise).";
	}

	@Override
	public String[] getProcess() {
		return new String[] { SELECTION_PROCESS };
	}

	/**
	 * @return the codes of MethodSupport.testAssignments; 6 when there is more than one expert, 11
	 *         when the criteria have groups, 7 when a domain is not a hesitant fuzzy linguistic
	 *         term set, 1 when a value covers no label; 0 otherwise.
	 */
	@Override
	public int test(Problem problem) {
		int result = MethodSupport.testAssignments(problem);
		if (result != 0) {
			return result;
		} else if (MethodSupport.manager(problem, ProblemElementType.Expert).size() > 1) {
			return 6;
		} else if (MethodSupport.hasGroups(problem, ProblemElementType.Criterion)) {
			return 11;
		}
		for (IDomain domain : MethodSupport.domains(problem)) {
			if (!(domain instanceof HesitantFuzzySet)) {
				return 7;
			}
		}
		return MethodSupport.testHesitant(problem);
	}

	@Override
	protected Topsis topsis(Problem problem, StringBuilder log) {
		ProblemElement expert = MethodSupport.manager(problem, ProblemElementType.Expert).getAll()[0];
		List<ProblemElement> alternatives = Arrays.asList(MethodSupport.manager(problem, ProblemElementType.Alternative).getAll());
		List<ProblemElement> criteria = MethodSupport.leaves(problem, ProblemElementType.Criterion);
		Map<ProblemElement, Map<ProblemElement, double[]>> matrix = new HashMap<ProblemElement, Map<ProblemElement, double[]>>();
		log.append("Fuzzy envelopes (cost criteria negated):\n");
		for (ProblemElement alternative : alternatives) {
			matrix.put(alternative, new HashMap<ProblemElement, double[]>());
			for (ProblemElement criterion : criteria) {
				Valuation valuation = problem.getEvaluations().getEvaluation(expert, alternative, criterion);
				if (valuation instanceof Hesitant) {
					Hesitant hesitant = MethodSupport.isCost(criterion) ? ((Hesitant) valuation).neg()
							: (Hesitant) valuation;
					int[] envelope = hesitant.getEnvelopeIndex();
					FuzzySet domain = (FuzzySet) hesitant.getDomain();
					double[] limits = hesitant.calculateFuzzyEnvelope().getLimits();
					log.append(alternative.getId()).append(", ").append(criterion.getId()).append(": [")
							.append(domain.getLabel(envelope[0]).getName()).append(", ")
							.append(domain.getLabel(envelope[1]).getName()).append("] -> (")
							.append(format(limits[0])).append(", ").append(format(limits[1])).append(", ")
							.append(format(limits[2])).append(", ").append(format(limits[3])).append(")\n");
					matrix.get(alternative).put(criterion, limits);
				}
			}
		}
		return new Topsis(alternatives, criteria, matrix, false);
	}
}
