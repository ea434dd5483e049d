package miriro.valuation;

import miriro.paremetervalidator.ParameterValidator;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.Label;
import miriro.valuation.domain.fuzzyset.TrapezoidalMembershipFunction;

/**
 * Linguistic 2-tuple (s_i, alpha) with alpha in [-0.5, 0.5): the symbolic translation
 * beta = i + alpha on the term set s_0..s_g.
 */
public class TwoTuple extends Linguistic {

	/**
	 * Beta is rounded to this precision, so that rounding errors of the computations that produce
	 * it do not move a value such as 3.5 to the other label (3.4999999999999996 would give s3).
	 */
	private static final double PRECISION = 1e9;

	private double _alpha;

	/**
	 * @exception IllegalArgumentException
	 *                The label is not in the domain, alpha is outside [-0.5, 0.5) or i + alpha
	 *                outside [0, g].
	 */
	public TwoTuple(FuzzySet domain, Label label, double alpha) {
		super(domain, label);
		ParameterValidator.notNull(label, "label");
		int pos = domain.getPos(label);
		if (pos < 0)
			throw new IllegalArgumentException("The label " + label.getName() + " is not in the domain.");
		if (alpha < -0.5 || alpha >= 0.5 || pos + alpha < 0 || pos + alpha > domain.cardinality() - 1)
			throw new IllegalArgumentException("Invalid symbolic translation " + alpha + " for label "
					+ label.getName() + ".");
		_alpha = alpha;
	}

	/**
	 * Delta(beta): the label s_i with i = round(beta) and alpha = beta - i, beta being first rounded
	 * to 9 decimals.
	 * 
	 * @exception IllegalArgumentException
	 *                beta is outside [0, g].
	 */
	public TwoTuple(FuzzySet domain, double beta) {
		super(domain, null);
		int g = domain.cardinality() - 1;
		double rounded = Math.round(beta * PRECISION) / PRECISION;
		if (Double.isNaN(beta) || rounded < 0 || rounded > g)
			throw new IllegalArgumentException("The value " + beta + " is outside [0, " + g + "].");
		beta = rounded;
		int pos = (int) Math.round(beta);
		setLabel(domain.getLabel(pos));
		_alpha = beta - pos;
	}

	public Double getAlpha() {
		return _alpha;
	}

	/**
	 * @return Delta^-1(s_i, alpha) = i + alpha.
	 */
	public double inverseDelta() {
		return position() + _alpha;
	}

	/**
	 * @return Delta(g - beta).
	 */
	@Override
	public TwoTuple neg() {
		FuzzySet domain = (FuzzySet) getDomain();
		return new TwoTuple(domain, domain.cardinality() - 1 - inverseDelta());
	}

	/**
	 * @return the TwoTuple Delta(beta * g' / g) over the target.
	 */
	@Override
	public Valuation transform(FuzzySet fuzzySet) {
		return new TwoTuple(fuzzySet, scale(inverseDelta(), fuzzySet));
	}

	/**
	 * The 2-tuple stands for the point between the modal point of its label and that of the
	 * neighbour alpha points to, at alpha of the distance; measure k is the membership of that point
	 * in label k. On a uniform term set the point is beta / g.
	 */
	@Override
	public FuzzySet unification(FuzzySet fuzzySet) {
		FuzzySet domain = (FuzzySet) getDomain();
		int pos = position();
		double x = modalPoint(domain, pos);
		if (_alpha > 0 && pos < domain.cardinality() - 1)
			x += _alpha * (modalPoint(domain, pos + 1) - x);
		else if (_alpha < 0 && pos > 0)
			x += _alpha * (x - modalPoint(domain, pos - 1));
		return unification(new TrapezoidalMembershipFunction(x, x, x, x), fuzzySet);
	}

	private static double modalPoint(FuzzySet domain, int pos) {
		double[] limits = trapezoid(domain.getLabel(pos).getSemantic()).getLimits();
		return (limits[1] + limits[2]) / 2;
	}
}
