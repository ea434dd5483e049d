package miriro.valuation;

import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.TrapezoidalMembershipFunction;
import miriro.valuation.domain.numeric.NumericDomain;

/**
 * Numeric valuation.
 */
public class Numeric extends Valuation implements Comparable<Numeric> {

	private double _measure;

	/**
	 * The measure is not checked against the limits of the domain.
	 */
	public Numeric(NumericDomain domain, double measure) {
		super(domain);
		_measure = measure;
	}

	public double getMeasure() {
		return _measure;
	}

	public void setMeasure(double measure) {
		_measure = measure;
	}

	/**
	 * @return the measure reflected in the domain, min + max - measure.
	 */
	@Override
	public Numeric neg() {
		NumericDomain domain = (NumericDomain) getDomain();
		return new Numeric(domain, domain.getMin() + domain.getMax() - _measure);
	}

	/**
	 * The measure taken to [0,1] by the limits of its domain; measure k is the membership of that
	 * point in label k.
	 */
	@Override
	public FuzzySet unification(FuzzySet fuzzySet) {
		NumericDomain domain = (NumericDomain) getDomain();
		double x = normalize(_measure, domain.getMin(), domain.getMax());
		return unification(new TrapezoidalMembershipFunction(x, x, x, x), fuzzySet);
	}

	/**
	 * Ascending by measure.
	 */
	@Override
	public int compareTo(Numeric other) {
		return Double.compare(_measure, other._measure);
	}
}
