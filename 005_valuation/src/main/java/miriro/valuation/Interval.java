package miriro.valuation;

import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.TrapezoidalMembershipFunction;
import miriro.valuation.domain.numeric.IntervalNumericDomain;

/**
 * Interval valuation [min, max].
 */
public class Interval extends Valuation {

	private double _min;
	private double _max;

	/**
	 * @exception IllegalArgumentException
	 *                min is greater than max.
	 */
	public Interval(IntervalNumericDomain domain, double min, double max) {
		super(domain);
		setMinMax(min, max);
	}

	public double getMin() {
		return _min;
	}

	public double getMax() {
		return _max;
	}

	/**
	 * @exception IllegalArgumentException
	 *                min is greater than max.
	 */
	public void setMinMax(double min, double max) {
		if (min > max)
			throw new IllegalArgumentException("The lower limit of an interval cannot exceed the upper one.");
		_min = min;
		_max = max;
	}

	/**
	 * @return [a + b - max, a + b - min] for the domain [a, b].
	 */
	@Override
	public Interval neg() {
		IntervalNumericDomain domain = (IntervalNumericDomain) getDomain();
		double sum = domain.getMin() + domain.getMax();
		return new Interval(domain, sum - _max, sum - _min);
	}

	/**
	 * The interval taken to [0,1] by the limits of its domain; measure k is the highest membership
	 * in label k of a point of the interval.
	 */
	@Override
	public FuzzySet unification(FuzzySet fuzzySet) {
		IntervalNumericDomain domain = (IntervalNumericDomain) getDomain();
		double min = normalize(_min, domain.getMin(), domain.getMax());
		double max = normalize(_max, domain.getMin(), domain.getMax());
		return unification(new TrapezoidalMembershipFunction(min, min, max, max), fuzzySet);
	}
}
