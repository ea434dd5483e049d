package miriro.valuation.domain.numeric;

/**
 * Domain of numeric values.
 */
public class NumericDomain extends RangeDomain {

	/**
	 * Real domain in range [min, max].
	 */
	public NumericDomain(double min, double max) {
		super(min, max);
	}

	/**
	 * @return an independent copy with the same limits, type and range.
	 */
	@Override
	public NumericDomain clone() {
		return (NumericDomain) super.clone();
	}
}
