package miriro.valuation.domain.fuzzyset;

import miriro.paremetervalidator.ParameterValidator;

public class LabelFactory {

	/**
	 * Builds a label with a trapezoidal semantic.
	 * 
	 * @param limits
	 *            {a, b, d} for a triangle or {a, b, c, d}.
	 * @exception IllegalArgumentException
	 *                Not 3 or 4 limits, limits not ordered, or an invalid name.
	 */
	public Label buildTrapezoidalLabel(String name, double[] limits) {
		ParameterValidator.notNull(limits, "limits");
		TrapezoidalMembershipFunction semantic;
		if (limits.length == 3)
			semantic = new TrapezoidalMembershipFunction(limits[0], limits[1], limits[1], limits[2]);
		else if (limits.length == 4)
			semantic = new TrapezoidalMembershipFunction(limits[0], limits[1], limits[2], limits[3]);
		else
			throw new IllegalArgumentException("A trapezoidal label needs 3 or 4 limits, not " + limits.length + ".");
		return new Label(name, semantic);
	}
}
