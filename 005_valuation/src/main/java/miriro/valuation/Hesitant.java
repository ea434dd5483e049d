package miriro.valuation;

import miriro.paremetervalidator.ParameterValidator;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.fuzzyset.Label;
import miriro.valuation.domain.fuzzyset.TrapezoidalMembershipFunction;

/**
 * Hesitant fuzzy linguistic valuation, in one of three forms: primary (a label), unary (a
 * relation and a term, e.g. at least s_2) or binary (between a lower and an upper term). The
 * getters of the forms not in use return null.
 */
public class Hesitant extends Valuation implements Comparable<Hesitant> {

	/**
	 * Relations of the unary form.
	 */
	public enum UnaryRelationType {
		GreaterThan("greater than"), LowerThan("lower than"), AtLeast("at least"), AtMost("at most");

		private final String _text;

		private UnaryRelationType(String text) {
			_text = text;
		}

		/**
		 * @return the relation in words, e.g. "at least".
		 */
		public String getText() {
			return _text;
		}
	}

	private Label _label;
	private UnaryRelationType _unaryRelation;
	private Label _term;
	private Label _lowerTerm;
	private Label _upperTerm;

	/**
	 * A valuation in no form yet; one of the setters gives it one.
	 */
	public Hesitant(HesitantFuzzySet domain) {
		super(domain);
	}

	/**
	 * Primary form.
	 * 
	 * @exception IllegalArgumentException
	 *                The label is not in the domain.
	 */
	public void setLabel(Label label) {
		position(label);
		clear();
		_label = label;
	}

	/**
	 * Unary form. LowerThan the first label and GreaterThan the last one cover no label.
	 * 
	 * @exception IllegalArgumentException
	 *                The relation is null or the term is not in the domain.
	 */
	public void setUnaryRelation(UnaryRelationType unaryRelation, Label term) {
		ParameterValidator.notNull(unaryRelation, "unaryRelation");
		position(term);
		clear();
		_unaryRelation = unaryRelation;
		_term = term;
	}

	/**
	 * Binary form.
	 * 
	 * @exception IllegalArgumentException
	 *                A term is not in the domain, or the lower term is not before the upper one.
	 */
	public void setBinaryRelation(Label lowerTerm, Label upperTerm) {
		if (position(lowerTerm) >= position(upperTerm))
			throw new IllegalArgumentException("The lower term must come before the upper term.");
		clear();
		_lowerTerm = lowerTerm;
		_upperTerm = upperTerm;
	}

	private void clear() {
		_label = null;
		_unaryRelation = null;
		_term = null;
		_lowerTerm = null;
		_upperTerm = null;
	}

	private int position(Label label) {
		ParameterValidator.notNull(label, "label");
		int result = ((FuzzySet) getDomain()).getPos(label);
		if (result < 0)
			throw new IllegalArgumentException("The label " + label.getName() + " is not in the domain.");
		return result;
	}

	public boolean isPrimary() {
		return _label != null;
	}

	public boolean isUnary() {
		return _unaryRelation != null;
	}

	public Label getLabel() {
		return _label;
	}

	public UnaryRelationType getUnaryRelation() {
		return _unaryRelation;
	}

	public Label getTerm() {
		return _term;
	}

	public Label getLowerTerm() {
		return _lowerTerm;
	}

	public Label getUpperTerm() {
		return _upperTerm;
	}

	/**
	 * The first and last label indexes covered: [t, t] for s_t; [t, g] at least, [0, t] at most,
	 * [t + 1, g] greater than, [0, t - 1] lower than s_t; [i, j] between s_i and s_j. LowerThan s_0
	 * gives [0, -1] and GreaterThan s_g gives [g + 1, g].
	 * 
	 * @exception IllegalStateException
	 *                The valuation has no form yet.
	 */
	public int[] getEnvelopeIndex() {
		FuzzySet domain = (FuzzySet) getDomain();
		int g = domain.cardinality() - 1;
		if (_label != null) {
			int pos = domain.getPos(_label);
			return new int[] { pos, pos };
		} else if (_unaryRelation != null) {
			int pos = domain.getPos(_term);
			switch (_unaryRelation) {
			case AtLeast:
				return new int[] { pos, g };
			case AtMost:
				return new int[] { 0, pos };
			case GreaterThan:
				return new int[] { pos + 1, g };
			default:
				return new int[] { 0, pos - 1 };
			}
		} else if (_lowerTerm != null) {
			return new int[] { domain.getPos(_lowerTerm), domain.getPos(_upperTerm) };
		}
		throw new IllegalStateException("The hesitant valuation has no form.");
	}

	/**
	 * The fuzzy envelope of the valuation on [0,1]: the smallest trapezoid that holds every label of
	 * the envelope [s_i, s_j], that is (a of s_i, b of s_i, c of s_j, d of s_j). For a primary
	 * valuation it is the semantic of its label.
	 * 
	 * @exception IllegalStateException
	 *                The valuation has no form or covers no label.
	 */
	public TrapezoidalMembershipFunction calculateFuzzyEnvelope() {
		int[] envelope = getEnvelopeIndex();
		if (envelope[0] > envelope[1])
			throw new IllegalStateException("The hesitant valuation covers no label.");
		FuzzySet domain = (FuzzySet) getDomain();
		double[] lower = trapezoid(domain.getLabel(envelope[0]).getSemantic()).getLimits();
		double[] upper = trapezoid(domain.getLabel(envelope[1]).getSemantic()).getLimits();
		return new TrapezoidalMembershipFunction(lower[0], lower[1], Math.max(lower[2], upper[2]), upper[3]);
	}

	/**
	 * The mirror over the domain: s_t to s_(g-t), at least to at most and greater than to lower
	 * than with the mirrored term, [s_i, s_j] to [s_(g-j), s_(g-i)].
	 */
	@Override
	public Hesitant neg() {
		HesitantFuzzySet domain = (HesitantFuzzySet) getDomain();
		Hesitant result = new Hesitant(domain);
		if (_label != null) {
			result.setLabel(mirror(_label));
		} else if (_unaryRelation != null) {
			UnaryRelationType relation;
			switch (_unaryRelation) {
			case AtLeast:
				relation = UnaryRelationType.AtMost;
				break;
			case AtMost:
				relation = UnaryRelationType.AtLeast;
				break;
			case GreaterThan:
				relation = UnaryRelationType.LowerThan;
				break;
			default:
				relation = UnaryRelationType.GreaterThan;
			}
			result.setUnaryRelation(relation, mirror(_term));
		} else if (_lowerTerm != null) {
			result.setBinaryRelation(mirror(_upperTerm), mirror(_lowerTerm));
		}
		return result;
	}

	private Label mirror(Label label) {
		FuzzySet domain = (FuzzySet) getDomain();
		return domain.getLabel(domain.cardinality() - 1 - domain.getPos(label));
	}

	/**
	 * Measure k is the highest degree of the fuzzy envelope meeting label k. When the target holds
	 * the labels of the envelope, they get 1 and the others 0.
	 */
	@Override
	public FuzzySet unification(FuzzySet fuzzySet) {
		TrapezoidalMembershipFunction envelope = calculateFuzzyEnvelope();
		int[] index = getEnvelopeIndex();
		FuzzySet domain = (FuzzySet) getDomain();
		int first = fuzzySet.getPos(domain.getLabel(index[0]));
		boolean held = first >= 0;
		for (int i = index[0] + 1; i <= index[1] && held; i++)
			held = fuzzySet.getPos(domain.getLabel(i)) == first + i - index[0];
		if (held)
			return unification(first, first + index[1] - index[0], fuzzySet);
		return unification(envelope, fuzzySet);
	}

	/**
	 * Ascending by the middle of the envelope, then by its lower end (the narrower of two envelopes
	 * with the same middle is the greater).
	 */
	@Override
	public int compareTo(Hesitant other) {
		int[] envelope = getEnvelopeIndex();
		int[] otherEnvelope = other.getEnvelopeIndex();
		int result = Integer.compare(envelope[0] + envelope[1], otherEnvelope[0] + otherEnvelope[1]);
		if (result == 0)
			result = Integer.compare(envelope[0], otherEnvelope[0]);
		return result;
	}
}
