package miriro.valuation.domain.numeric;

import miriro.valuation.domain.IDomain;

/**
 * State shared by the numeric domains: limits, value type (0 integer, 1 real) and whether the
 * domain has a range at all.
 */
abstract class RangeDomain implements IDomain, Cloneable {

	/**
	 * Suffix of toString for a domain without range; any text after ":" marks it.
	 */
	private static final String WITHOUT_RANGE = ":WithoutRange";

	private double _min;
	private double _max;
	private int _type;
	private boolean _inRange;

	/**
	 * Real domain with range [min, max].
	 */
	RangeDomain(double min, double max) {
		_min = min;
		_max = max;
		_type = 1;
		_inRange = true;
	}

	public double getMin() {
		return _min;
	}

	/**
	 * The limits are not checked against each other, so min and max can be set one after the
	 * other.
	 */
	public void setMin(double min) {
		_min = min;
	}

	public double getMax() {
		return _max;
	}

	public void setMax(double max) {
		_max = max;
	}

	public void setMinMax(double min, double max) {
		_min = min;
		_max = max;
	}

	/**
	 * @return 0 for integer values, 1 for real values.
	 */
	public int getType() {
		return _type;
	}

	public void setType(int type) {
		_type = type;
	}

	/**
	 * @return false for a domain without range, whose limits are only the extremes of the type.
	 */
	public boolean getInRange() {
		return _inRange;
	}

	public void setInRange(boolean inRange) {
		_inRange = inRange;
	}

	@Override
	protected Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * "[min, max]", integers for type 0 ("[0, 10]") and reals otherwise ("[0.0, 10.0]"), followed
	 * by ":WithoutRange" when the domain has no range.
	 */
	@Override
	public String toString() {
		String result;
		if (_type == 0)
			result = "[" + (long) _min + ", " + (long) _max + "]";
		else
			result = "[" + Double.toString(_min) + ", " + Double.toString(_max) + "]";
		if (!_inRange)
			result += WITHOUT_RANGE;
		return result;
	}
}
