package miriro.valuation;

import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;

/**
 * Marks an evaluation that does not apply.
 */
public class NotApplicable extends Valuation {

	public NotApplicable(IDomain domain) {
		super(domain);
	}

	/**
	 * @return a not applicable valuation on the same domain.
	 */
	@Override
	public NotApplicable neg() {
		return new NotApplicable(getDomain());
	}

	/**
	 * @exception UnsupportedOperationException
	 *                Always: a not applicable valuation has no degree in any label.
	 */
	@Override
	public FuzzySet unification(FuzzySet fuzzySet) {
		throw new UnsupportedOperationException("A not applicable valuation cannot be unified.");
	}
}
