/*
 * Turns a row array's valuation at index 2 into cell text, or shows a not-evaluated message when
 * that slot is null. TwoTuple cells show the label and a shortened alpha. Hesitant cells show one
 * label or a bracketed range. Numeric cells show the measure cut to five characters. Any other
 * type shows an empty string.
 */
package miriro.rcp.views.rating.steps.aggregationprocess.providers;

import java.math.BigDecimal;

import miriro.rcp.nl.Messages;
import miriro.valuation.Hesitant;
import miriro.valuation.Numeric;
import miriro.valuation.TwoTuple;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * 
 * This is a label provider for showing valuation for a cell of the evaluation table. 
 *
 */
public class EvaluationColumnLabelProvider extends ColumnLabelProvider {
	
	public EvaluationColumnLabelProvider() {
		super();
	}

	@Override
	public String getText(Object element) {
		if (((Object[])element)[2] != null) {
			if (((Object[])element)[2] instanceof TwoTuple) {
				TwoTuple valuation = (TwoTuple) ((Object[])element)[2];
				String labelName = valuation.getLabel().getName();
				// Plain digits: Double.toString writes 0.000999 as "9.99E-4", which the cut below
				// would show as "9.99".
				String alpha = BigDecimal.valueOf(valuation.getAlpha()).toPlainString();
				if (alpha.equals("-0.0")) alpha = "0";
				if (alpha.equals("0.0")) alpha = "0";
				// Four characters keep the digit, the point and two decimals; a minus sign needs
				// one more.
				int size = 4;
				if (alpha.startsWith("-")) size = 5;
				// Example: 0.2003 becomes "0.2003", is cut to "0.20", and the next step drops the
				// trailing zero to give "0.2"; -0.05 stays "-0.05".
				if (alpha.length() > size) alpha=alpha.substring(0, size);
				if ((alpha.length() > 1) & alpha.endsWith("0")) alpha = alpha.substring(0, size-1);
							
				return "(" + labelName + ", " + alpha + ")";
			}
			else if (((Object[])element)[2] instanceof Hesitant) {
				Hesitant valuation = (Hesitant) ((Object[])element)[2];
				// A primary hesitant value shows its single label; otherwise it shows the lower
				// and upper terms as a range.
				if (valuation.isPrimary()) 
					return valuation.getLabel().getName();
				else 
					return "[" + valuation.getLowerTerm().getName() + "," + valuation.getUpperTerm().getName() + "]";
			}
			else if (((Object[])element)[2] instanceof Numeric) {
				String value = Double.toString(((Numeric) ((Object[])element)[2]).getMeasure());
				// For example, 0.123456 is shown as "0.123".
				if (value.length() > 5) value= value.substring(0, 5);
				return value;
			}
			else return "";
		}
		else return Messages.NotEvaluate;
	}

}
