package miriro.valuation.domain.numeric;

/**
 * Domain of interval values. It is not a NumericDomain.
 */
public class IntervalNumericDomain extends RangeDomain {

	/**
	 * Real domain in range [min, max].
	 */
	public IntervalNumericDomain(double min, double max) {
		super(min, max);
	}

	/**
	 * @return an independent copy with the same limits, type and range.
	 */
	@Override
	public IntervalNumericDomain clone() {
		return (IntervalNumericDomain) super.clone();
	}
}
