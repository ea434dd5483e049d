/*
 * Rewrites every evaluation of a problem onto one fuzzy set, or maps such evaluations back. Both
 * static methods build a fresh Problem, copy the source experts, alternatives and criteria into
 * it, register the given fuzzy set under the name "unification", and set that name in the
 * element-domain adjustments. They then rewrite each source evaluation. unification either
 * transforms linguistic and two-tuple values onto the set, or turns every valuation into a
 * UnifiedValuation after negating cost criteria. Numeric and interval values whose domain is not
 * in range are held back by domain name and unified in a second pass, over a domain rebuilt from
 * their observed bounds. Both methods return null when the fuzzy set is null.
 */
package miriro.dmp.framework.method.steps;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import miriro.dmp.Evaluations;
import miriro.dmp.Problem;
import miriro.dmp.framework.Framework;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.valuation.Interval;
import miriro.valuation.Linguistic;
import miriro.valuation.NotApplicable;
import miriro.valuation.Numeric;
import miriro.valuation.TwoTuple;
import miriro.valuation.UnifiedValuation;
import miriro.valuation.Valuation;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

/**
 * Holds two stateless static steps and no fields, so it needs no instance.
 */
public class UnificationStep {

	/**
	 * Unification step
	 * 
	 * @param problem
	 * @param unifiedDomain
	 * @param transform
	 * @return
	 */
	public static Problem unification(Problem problem, FuzzySet unifiedDomain, boolean transform) {
		Problem result = null;
		// Maps a source domain name to the evaluations held back for it, each stored as [expert,
		// alternative, criterion, valuation]. Entries are added only in the no-transform branch.
		Map<String, List<Object[]>> toNormalize = new HashMap<String, List<Object[]>>();
		// Cleared when the current evaluation is held back and set again at the end of that
		// iteration, so only that one evaluation skips the direct insert.
		boolean insert = true;

		if (unifiedDomain != null) {
			result = new Problem();
			Framework unificationFramework = result.getFramework();
			FrameworkElements unificationFrameworkElements = unificationFramework.getFrameworkElements();
			ElementManager unificationExpertManager = unificationFrameworkElements
					.getElementManager(ProblemElementType.Expert);
			ElementManager unificationAlternativeManager = unificationFrameworkElements
					.getElementManager(ProblemElementType.Alternative);
			ElementManager unificationCriterionManager = unificationFrameworkElements
					.getElementManager(ProblemElementType.Criterion);

			FrameworkElements problemFrameworkElements = problem.getFramework().getFrameworkElements();
			ElementManager problemExpertManager = problemFrameworkElements.getElementManager(ProblemElementType.Expert);
			ElementManager problemAlternativeManager = problemFrameworkElements
					.getElementManager(ProblemElementType.Alternative);
			ElementManager problemCriterionManager = problemFrameworkElements
					.getElementManager(ProblemElementType.Criterion);

			// The new problem gets the same elements, so the string ids in the source evaluation
			// rows can be resolved against its managers below.
			unificationExpertManager.setAll(problemExpertManager.getAll());
			unificationAlternativeManager.setAll(problemAlternativeManager.getAll());
			unificationCriterionManager.setAll(problemCriterionManager.getAll());

			unificationFramework.getFrameworkDomains().add("unification", unifiedDomain);
			// Every evaluation stored in the result is read against the "unification" domain
			// registered just above.
			result.getAdjustments().getElementsDomains().setDomain(null, null, null, "unification", true);

			Evaluations unifiedEvaluations = result.getEvaluations();
			ProblemElement expert;
			ProblemElement alternative;
			ProblemElement criterion;
			for (Object[] evaluation : problem.getEvaluations().getAll()) {

				// Source evaluation rows hold element ids as strings in slots 0 to 2 and the
				// valuation in slot 3. Resolving the ids here makes the stored evaluations refer
				// to the copied elements.
				expert = unificationExpertManager.get((String) evaluation[0]);
				alternative = unificationAlternativeManager.get((String) evaluation[1]);
				criterion = unificationCriterionManager.get((String) evaluation[2]);
				Valuation valuation = (Valuation) evaluation[3];

				// A criterion with no cost flag is treated as a benefit criterion.
				Boolean isCost = criterion.isCost();
				if (isCost == null) {

					isCost = false;
				}
				// Transform mode accepts only NotApplicable, TwoTuple and Linguistic values. Any
				// other type throws IllegalArgumentException and aborts the whole step.
				if (transform) {
					// Transform two tuple
					if (valuation instanceof NotApplicable) {

						// Rebuilt so the not-applicable marker refers to the target set, not to
						// its old domain.
						valuation = new NotApplicable(unifiedDomain);
					} else if (valuation instanceof TwoTuple) {

						// Negation comes before the transform, so a cost value is mapped from the
						// reversed scale.
						if (isCost) {
							valuation = valuation.neg();
						}
						valuation = ((TwoTuple) valuation).transform(unifiedDomain);
					} else if (valuation instanceof Linguistic) {

						if (isCost) {
							valuation = valuation.neg();
						}
						valuation = ((Linguistic) valuation).transform(unifiedDomain);
					} else {
						throw new IllegalArgumentException();
					}
				} else {

					// No-transformation

					if (valuation instanceof NotApplicable) {

						valuation = new NotApplicable(unifiedDomain);
					} else if (valuation instanceof UnifiedValuation) {

						// A valuation that is already unified is first turned back into a plain
						// valuation from its fuzzy set. It is then negated if the criterion is a
						// cost, and unified again onto the target set.
						Valuation auxValuation = Valuation.disunification((FuzzySet) valuation.getDomain());

						if (isCost) {
							auxValuation = auxValuation.neg();
						}

						FuzzySet fuzzySet = auxValuation.unification(unifiedDomain);

						valuation = new UnifiedValuation(fuzzySet);
					} else if (valuation instanceof Numeric) {

						if (isCost) {
							valuation = valuation.neg();
						}

						// Values in an in-range domain are unified at once. Others are deferred,
						// because their scale comes from the values that share their domain.
						if (((NumericDomain) valuation.getDomain()).getInRange()) {
							FuzzySet fuzzySet = valuation.unification(unifiedDomain);
							valuation = new UnifiedValuation(fuzzySet);
						} else {

							Object[] auxEvaluation = new Object[4];
							auxEvaluation[0] = expert;
							auxEvaluation[1] = alternative;
							auxEvaluation[2] = criterion;
							auxEvaluation[3] = valuation;

							// The group key is the domain name in the first slot that
							// generateDomain returns for this expert, alternative and criterion.
							// All deferred values with the same name are rescaled together.
							String domainName = (String) problem.getAdjustments().getElementsDomains()
									.generateDomain(expert, alternative, criterion)[0];
							List<Object[]> auxEvaluations = toNormalize.get(domainName);
							if (auxEvaluations == null) {

								auxEvaluations = new LinkedList<Object[]>();
								toNormalize.put(domainName, auxEvaluations);
							}
							auxEvaluations.add(auxEvaluation);
							// The valuation stored in the deferred row has already been negated
							// for cost criteria, so the second pass works on negated measures.
							insert = false;
						}
					} else if (valuation instanceof Interval) {

						if (isCost) {
							valuation = valuation.neg();
						}

						if (((IntervalNumericDomain) valuation.getDomain()).getInRange()) {
							FuzzySet fuzzySet = valuation.unification(unifiedDomain);
							valuation = new UnifiedValuation(fuzzySet);
						} else {

							Object[] auxEvaluation = new Object[4];
							auxEvaluation[0] = expert;
							auxEvaluation[1] = alternative;
							auxEvaluation[2] = criterion;
							auxEvaluation[3] = valuation;

							String domainName = (String) problem.getAdjustments().getElementsDomains()
									.generateDomain(expert, alternative, criterion)[0];

							List<Object[]> auxEvaluations = toNormalize.get(domainName);
							if (auxEvaluations == null) {

								auxEvaluations = new LinkedList<Object[]>();
								toNormalize.put(domainName, auxEvaluations);
							}
							auxEvaluations.add(auxEvaluation);
							insert = false;
						}
					} else {

						// Any remaining type, such as a linguistic or two-tuple value when not
						// transforming, is negated if needed and unified directly.
						if (isCost) {
							valuation = valuation.neg();
						}

						FuzzySet fuzzySet = valuation.unification(unifiedDomain);
						valuation = new UnifiedValuation(fuzzySet);
					}
				}
				if (insert) {

					unifiedEvaluations.setEvaluation(expert, alternative, criterion, valuation);
				} else {

					insert = true;
				}
			}

			// Second pass: each group of deferred evaluations is unified against a domain bounded
			// by its own values.
			for (String toNormalizeName : toNormalize.keySet()) {

				// The domain is looked up by name in the source problem. Anything that is not a
				// NumericDomain is handled as an IntervalNumericDomain in the branch below.
				IDomain normalizeDomain = problem.getFramework().getFrameworkDomains().get(toNormalizeName);
				if (normalizeDomain instanceof NumericDomain) {
					Double min, max, measure;
					min = null;
					max = null;

					for (Object[] evaluation : toNormalize.get(toNormalizeName)) {
						Valuation auxValuation = (Valuation) evaluation[3];
						measure = ((Numeric) auxValuation).getMeasure();

						// The first measure seeds both bounds. For example, measures 3, 7 and 5
						// give min 3 and max 7.
						if (min == null) {

							min = measure;
							max = measure;
						} else {

							if (measure < min) {

								min = measure;
							}
							if (measure > max) {

								max = measure;
							}
						}
					}
					if (min != null) {

						// The new domain spans only the observed measures and keeps the original
						// domain's type. With bounds [3, 7], a measure of 5 is unified from the
						// middle of the range.
						NumericDomain auxNumericDomain = new NumericDomain(min, max);
						auxNumericDomain.setType(((NumericDomain) normalizeDomain).getType());

						// Each deferred value is rebuilt on the narrowed domain and stored here,
						// which completes the insert skipped in the first pass.
						for (Object[] evaluation : toNormalize.get(toNormalizeName)) {
							Valuation auxValuation = (Valuation) evaluation[3];

							auxValuation = new Numeric(auxNumericDomain, ((Numeric) auxValuation).getMeasure());
							FuzzySet fuzzySet = auxValuation.unification(unifiedDomain);
							Valuation valuation = new UnifiedValuation(fuzzySet);
							unifiedEvaluations.setEvaluation((ProblemElement) evaluation[0],
									(ProblemElement) evaluation[1], (ProblemElement) evaluation[2], valuation);

						}
					}
				} else {
					Double min, max, measure;
					min = null;
					max = null;

					for (Object[] evaluation : toNormalize.get(toNormalizeName)) {
						Valuation auxValuation = (Valuation) evaluation[3];
						// Both ends of every interval widen the bounds. Intervals [2, 4] and [1,
						// 6] give min 1 and max 6.
						measure = ((Interval) auxValuation).getMin();

						// The first interval seeds both bounds with its lower end. Its upper end
						// is then compared as usual.
						if (min == null) {

							min = measure;
							max = measure;
						}
						if (measure < min) {

							min = measure;
						}
						if (measure > max) {

							max = measure;
						}

						measure = ((Interval) auxValuation).getMax();
						if (measure < min) {

							min = measure;
						}
						if (measure > max) {

							max = measure;
						}
					}
					if (min != null) {

						// The interval domain spans the observed ends and keeps the original type,
						// so each interval is unified relative to that span.
						IntervalNumericDomain auxIntervalNumericDomain = new IntervalNumericDomain(min, max);
						auxIntervalNumericDomain
								.setType(((IntervalNumericDomain) normalizeDomain).getType());

						for (Object[] evaluation : toNormalize.get(toNormalizeName)) {
							Valuation auxValuation = (Valuation) evaluation[3];

							auxValuation = new Interval(auxIntervalNumericDomain,
									((Interval) auxValuation).getMin(), ((Interval) auxValuation).getMax());
							FuzzySet fuzzySet = auxValuation.unification(unifiedDomain);
							Valuation valuation = new UnifiedValuation(fuzzySet);
							unifiedEvaluations.setEvaluation((ProblemElement) evaluation[0],
									(ProblemElement) evaluation[1], (ProblemElement) evaluation[2], valuation);

						}
					}
				}
			}
		}
		// Null when no target fuzzy set was given. Otherwise it is a new Problem, and the source
		// problem is only read.
		return result;
	}

	/**
	 * Converts unified valuations back to two-tuple valuations
	 * 
	 * @param problem
	 * @param unifiedDomain
	 * @return
	 */
	public static Problem unifiedEvaluationToTwoTuple(Problem problem, FuzzySet unifiedDomain) {
		// Sets up the result problem, elements and "unification" domain in the same way as
		// unification, then rewrites each valuation.
		Problem result = null;
		Valuation valuation;

		if (unifiedDomain != null) {
			result = new Problem();
			Framework unificationFramework = result.getFramework();
			FrameworkElements unificationFrameworkElements = unificationFramework.getFrameworkElements();
			ElementManager unificationExpertManager = unificationFrameworkElements
					.getElementManager(ProblemElementType.Expert);
			ElementManager unificationAlternativeManager = unificationFrameworkElements
					.getElementManager(ProblemElementType.Alternative);
			ElementManager unificationCriterionManager = unificationFrameworkElements
					.getElementManager(ProblemElementType.Criterion);

			FrameworkElements problemFrameworkElements = problem.getFramework().getFrameworkElements();
			ElementManager problemExpertManager = problemFrameworkElements.getElementManager(ProblemElementType.Expert);
			ElementManager problemAlternativeManager = problemFrameworkElements
					.getElementManager(ProblemElementType.Alternative);
			ElementManager problemCriterionManager = problemFrameworkElements
					.getElementManager(ProblemElementType.Criterion);

			unificationExpertManager.setAll(problemExpertManager.getAll());
			unificationAlternativeManager.setAll(problemAlternativeManager.getAll());
			unificationCriterionManager.setAll(problemCriterionManager.getAll());

			unificationFramework.getFrameworkDomains().add("unification", unifiedDomain);
			result.getAdjustments().getElementsDomains().setDomain(null, null, null, "unification", true);

			Evaluations unifiedEvaluations = result.getEvaluations();
			ProblemElement expert;
			ProblemElement alternative;
			ProblemElement criterion;
			for (Object[] evaluation : problem.getEvaluations().getAll()) {

				expert = unificationExpertManager.get((String) evaluation[0]);
				alternative = unificationAlternativeManager.get((String) evaluation[1]);
				criterion = unificationCriterionManager.get((String) evaluation[2]);
				valuation = (Valuation) evaluation[3];

				// Unified valuations are rebuilt from their fuzzy set through
				// Valuation.disunification, and two-tuples are kept as they are. Every other type
				// falls through to the not-applicable branch.
				if (valuation instanceof UnifiedValuation) {

					valuation = Valuation.disunification((FuzzySet) valuation.getDomain());
				} else if (!(valuation instanceof TwoTuple)) {

					// Numeric, interval, linguistic and not-applicable values all become
					// NotApplicable on the given fuzzy set.
					valuation = new NotApplicable(unifiedDomain);
				}
				unifiedEvaluations.setEvaluation(expert, alternative, criterion, valuation);
			}
		}
		return result;
	}
}
