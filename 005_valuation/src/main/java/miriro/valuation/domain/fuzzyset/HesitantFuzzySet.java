package miriro.valuation.domain.fuzzyset;

import java.util.List;

/**
 * Linguistic term set on which hesitant (HFLTS) valuations are expressed.
 */
public class HesitantFuzzySet extends FuzzySet {

	/**
	 * @see FuzzySet#FuzzySet(List, List)
	 */
	public HesitantFuzzySet(List<Label> labels, List<Double> measures) {
		super(labels, measures);
	}

	/**
	 * A hesitant term set is never offered as a basic linguistic term set.
	 */
	@Override
	public boolean isBLTS() {
		return false;
	}
}
