package miriro.valuation;

import java.util.Collections;

import miriro.valuation.domain.fuzzyset.FuzzySet;

/**
 * Valuation expressed as a fuzzy set over a unification term set: its domain is that fuzzy set,
 * whose measures are the degrees of the valuation.
 */
public class UnifiedValuation extends Valuation {

	public UnifiedValuation(FuzzySet unified) {
		super(unified);
	}

	/**
	 * @return the valuation with the measures in reverse order over the same labels.
	 */
	@Override
	public UnifiedValuation neg() {
		FuzzySet result = ((FuzzySet) getDomain()).clone();
		Collections.reverse(result.getMeasures());
		return new UnifiedValuation(result);
	}

	/**
	 * The 2-tuple of this valuation unified into the given term set.
	 */
	@Override
	public FuzzySet unification(FuzzySet fuzzySet) {
		return disunification((FuzzySet) getDomain()).unification(fuzzySet);
	}
}
