package miriro.valuation;

import java.util.List;

import miriro.paremetervalidator.ParameterValidator;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.IMembershipFunction;
import miriro.valuation.domain.fuzzyset.TrapezoidalMembershipFunction;

/**
 * Value given by an expert to an alternative on a criterion, expressed in a domain. Derived
 * operations (neg, transform, unification) build new objects and change neither the valuation
 * nor the domains.
 */
public abstract class Valuation {

	private IDomain _domain;

	/**
	 * @exception IllegalArgumentException
	 *                The domain is null.
	 */
	protected Valuation(IDomain domain) {
		ParameterValidator.notNull(domain, "domain");
		_domain = domain;
	}

	/**
	 * @return the very domain instance given when the valuation was built.
	 */
	public IDomain getDomain() {
		return _domain;
	}

	/**
	 * Negation for cost criteria: the valuation of the same class and domain that lies as far from
	 * the top of the domain as this one lies from its bottom.
	 */
	public abstract Valuation neg();

	/**
	 * Expresses the valuation as a fuzzy set over the labels of the given term set.
	 * 
	 * @return a new fuzzy set (of the class of the target) with the target's labels, whose measure
	 *         k is the compatibility of the valuation with label k, in [0,1].
	 */
	public abstract FuzzySet unification(FuzzySet fuzzySet);

	/**
	 * Takes a unified valuation back to a linguistic 2-tuple over the same labels: Delta of the
	 * centroid sum(k * measure_k) / sum(measure_k).
	 * 
	 * @exception IllegalArgumentException
	 *                The fuzzy set is null or all its measures are 0.
	 */
	public static TwoTuple disunification(FuzzySet unified) {
		ParameterValidator.notNull(unified, "unified");
		double sum = 0;
		double weighted = 0;
		List<Double> measures = unified.getMeasures();
		for (int k = 0; k < measures.size(); k++) {
			sum += measures.get(k);
			weighted += k * measures.get(k);
		}
		if (sum <= 0)
			throw new IllegalArgumentException("The unified valuation has no label with a measure above 0.");
		return new TwoTuple(unified, weighted / sum);
	}

	/**
	 * Value of [min, max] taken to [0,1] and kept inside it; the middle when min == max.
	 */
	static double normalize(double value, double min, double max) {
		if (max <= min)
			return 0.5;
		double result = (value - min) / (max - min);
		return Math.min(1, Math.max(0, result));
	}

	/**
	 * The fuzzy set over the target's labels whose measure k is sup_x min(semantic(x), label_k(x)).
	 */
	static FuzzySet unification(TrapezoidalMembershipFunction semantic, FuzzySet fuzzySet) {
		ParameterValidator.notNull(fuzzySet, "fuzzySet");
		FuzzySet result = fuzzySet.clone();
		List<Double> measures = result.getMeasures();
		for (int k = 0; k < result.cardinality(); k++)
			measures.set(k, compatibility(semantic, trapezoid(result.getLabel(k).getSemantic())));
		return result;
	}

	/**
	 * The fuzzy set over the target's labels whose measure is 1 for the labels from index first to
	 * last and 0 for the others: labels of the target itself are expressed by themselves.
	 */
	static FuzzySet unification(int first, int last, FuzzySet fuzzySet) {
		FuzzySet result = fuzzySet.clone();
		List<Double> measures = result.getMeasures();
		for (int k = 0; k < result.cardinality(); k++)
			measures.set(k, (k >= first && k <= last) ? 1.0 : 0.0);
		return result;
	}

	/**
	 * The trapezoid with the support and core of a membership function.
	 */
	static TrapezoidalMembershipFunction trapezoid(IMembershipFunction semantic) {
		if (semantic instanceof TrapezoidalMembershipFunction)
			return (TrapezoidalMembershipFunction) semantic;
		return new TrapezoidalMembershipFunction(semantic.getCoverage().getMin(), semantic.getCenter().getMin(),
				semantic.getCenter().getMax(), semantic.getCoverage().getMax());
	}

	/**
	 * sup_x min(f(x), g(x)) of two trapezoids. The supremum of the minimum of two piecewise linear
	 * functions lies on a break point of one of them or where a rising edge of one crosses the
	 * falling edge of the other.
	 */
	private static double compatibility(TrapezoidalMembershipFunction f, TrapezoidalMembershipFunction g) {
		double[] p = f.getLimits();
		double[] q = g.getLimits();
		double result = 0;
		for (int i = 0; i < 4; i++) {
			result = Math.max(result, Math.min(f.getMembershipValue(p[i]), g.getMembershipValue(p[i])));
			result = Math.max(result, Math.min(f.getMembershipValue(q[i]), g.getMembershipValue(q[i])));
		}
		double[] crossings = { crossing(p[0], p[1], q[2], q[3]), crossing(q[0], q[1], p[2], p[3]) };
		for (double x : crossings) {
			if (!Double.isNaN(x))
				result = Math.max(result, Math.min(f.getMembershipValue(x), g.getMembershipValue(x)));
		}
		return result;
	}

	/**
	 * Where the rising edge from (a, 0) to (b, 1) meets the falling edge from (c, 1) to (d, 0); NaN
	 * for vertical edges.
	 */
	private static double crossing(double a, double b, double c, double d) {
		if (b <= a || d <= c)
			return Double.NaN;
		return (a * (d - c) + d * (b - a)) / ((d - c) + (b - a));
	}
}
