package miriro.valuation;

import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.Label;

/**
 * Linguistic valuation: a label of a term set.
 */
public class Linguistic extends Valuation {

	private Label _label;

	/**
	 * @param label
	 *            a label of the domain; null leaves the valuation without label.
	 */
	public Linguistic(FuzzySet domain, Label label) {
		super(domain);
		_label = label;
	}

	public Label getLabel() {
		return _label;
	}

	public void setLabel(Label label) {
		_label = label;
	}

	/**
	 * @return s_(g-i) for s_i, g being the cardinality of the domain minus 1.
	 */
	@Override
	public Linguistic neg() {
		FuzzySet domain = (FuzzySet) getDomain();
		return new Linguistic(domain, domain.getLabel(domain.cardinality() - 1 - position()));
	}

	/**
	 * Expresses the valuation in another term set: Delta(i * g' / g), where g and g' are the
	 * cardinalities minus 1 of the domain and of the target.
	 * 
	 * @return a TwoTuple over the target.
	 */
	public Valuation transform(FuzzySet fuzzySet) {
		return new TwoTuple(fuzzySet, scale(position(), fuzzySet));
	}

	/**
	 * Measure k is the highest degree of the label's semantic meeting label k. A label the target
	 * holds gives 1 for itself and 0 for the others.
	 */
	@Override
	public FuzzySet unification(FuzzySet fuzzySet) {
		position();
		int pos = fuzzySet.getPos(_label);
		if (pos >= 0)
			return unification(pos, pos, fuzzySet);
		return unification(trapezoid(_label.getSemantic()), fuzzySet);
	}

	/**
	 * @return the index of the label in the domain.
	 * @exception IllegalStateException
	 *                The label is null or not in the domain.
	 */
	int position() {
		int result = ((FuzzySet) getDomain()).getPos(_label);
		if (result < 0)
			throw new IllegalStateException("The label " + (_label == null ? null : _label.getName())
					+ " is not in the domain of the valuation.");
		return result;
	}

	/**
	 * A symbolic translation beta on the domain, as beta * g' / g on the target.
	 */
	double scale(double beta, FuzzySet fuzzySet) {
		int g = ((FuzzySet) getDomain()).cardinality() - 1;
		if (g == 0)
			return 0;
		return beta * (fuzzySet.cardinality() - 1) / g;
	}
}
