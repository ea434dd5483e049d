package miriro.valuation.domain.fuzzyset;

import java.util.Arrays;

import miriro.valuation.domain.numeric.NumericDomain;

/**
 * Trapezoidal membership function (a, b, c, d): zero outside [a, d], one on [b, c], linear in
 * between. A triangle has b == c.
 */
public class TrapezoidalMembershipFunction implements IMembershipFunction {

	private final double _a;
	private final double _b;
	private final double _c;
	private final double _d;

	/**
	 * @exception IllegalArgumentException
	 *                The limits are not ordered a <= b <= c <= d.
	 */
	public TrapezoidalMembershipFunction(double a, double b, double c, double d) {
		if (!(a <= b && b <= c && c <= d))
			throw new IllegalArgumentException("The limits of a trapezoidal function must be ordered: (" + a + ", "
					+ b + ", " + c + ", " + d + ").");
		_a = a;
		_b = b;
		_c = c;
		_d = d;
	}

	/**
	 * @return a new array {a, b, c, d}.
	 */
	public double[] getLimits() {
		return new double[] { _a, _b, _c, _d };
	}

	@Override
	public NumericDomain getCoverage() {
		return new NumericDomain(_a, _d);
	}

	@Override
	public NumericDomain getCenter() {
		return new NumericDomain(_b, _c);
	}

	@Override
	public double getMembershipValue(double x) {
		if (x < _a || x > _d)
			return 0;
		if (x >= _b && x <= _c)
			return 1;
		if (x < _b)
			return (x - _a) / (_b - _a);
		return (_d - x) / (_d - _c);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof TrapezoidalMembershipFunction))
			return false;
		return Arrays.equals(getLimits(), ((TrapezoidalMembershipFunction) obj).getLimits());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getLimits());
	}

	/**
	 * "(a, b, c, d)", or "(a, b, d)" for a triangle.
	 */
	@Override
	public String toString() {
		if (_b == _c)
			return "(" + _a + ", " + _b + ", " + _d + ")";
		return "(" + _a + ", " + _b + ", " + _c + ", " + _d + ")";
	}
}
