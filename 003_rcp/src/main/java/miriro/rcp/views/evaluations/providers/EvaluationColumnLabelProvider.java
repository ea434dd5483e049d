/*
 * Turns the valuation in slot 5 of a row into display text, picking a format by its runtime type:
 * hesitant, numeric, linguistic, interval or not applicable; null or any other type reads as not
 * evaluated.
 */
package miriro.rcp.views.evaluations.providers;

import miriro.rcp.nl.Messages;
import miriro.valuation.Hesitant;
import miriro.valuation.Interval;
import miriro.valuation.Linguistic;
import miriro.valuation.NotApplicable;
import miriro.valuation.Numeric;
import miriro.valuation.Valuation;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * 
 * 
 * Label provider for {@link miriro.valuation.Valuation} table (Fifth column).
 * 
 */
public class EvaluationColumnLabelProvider extends ColumnLabelProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		Valuation result = (Valuation) ((Object[]) element)[5];

		if (result != null) {

			if (result instanceof Hesitant) {

				Hesitant valuation = (Hesitant) result;

				// A primary hesitant value shows just its label name; otherwise it is either a
				// unary relation on one term or a range between a lower and an upper term.
				if (valuation.isPrimary())
					return valuation.getLabel().getName();
				else {
					if (valuation.isUnary()) {

						String aux = valuation.getUnaryRelation().getText();
						aux = aux.toLowerCase();
						// The relation text is lowercased, then its first letter is capitalised,
						// so "AT LEAST" becomes "At least" before the term name is appended.
						aux = aux.substring(0, 1).toUpperCase() + aux.substring(1);

						return aux + " " + valuation.getTerm().getName();

					} else
						return Messages.Between + " "
								+ valuation.getLowerTerm().getName() + " "
								+ Messages.and + " "
								+ valuation.getUpperTerm().getName();

				}

			} else if (result instanceof Numeric) {

				// Type 0 marks an integer domain.
				if (((NumericDomain) result.getDomain()).getType() == 0)
					return Integer.toString((int) ((Numeric) result)
							.getMeasure());
				else
					return Double
							.toString(((Numeric) result).getMeasure());

			} else if (result instanceof Linguistic) {

				return ((Linguistic) result).getLabel().getName();

			} else if (result instanceof Interval) {

				// As with numeric values, domain type 0 prints the bounds as truncated integers,
				// so min 2.0 and max 5.0 show as "[2, 5]"; other types print doubles such as
				// "[2.0, 5.0]".
				if (((IntervalNumericDomain) result.getDomain()).getType() == 0)
					return "["
							+ Integer.toString((int) ((Interval) result)
									.getMin())
							+ ", "
							+ Integer.toString((int) ((Interval) result)
									.getMax()) + "]";
				else
					return "["
							+ Double
									.toString(((Interval) result).getMin())
							+ ", "
							+ Double
									.toString(((Interval) result).getMax())
							+ "]";

			} else if (result instanceof NotApplicable) {

				return Messages.NA;

			} else
				return Messages.NotEvaluate;

		} else
			return Messages.NotEvaluate;
	}

}
