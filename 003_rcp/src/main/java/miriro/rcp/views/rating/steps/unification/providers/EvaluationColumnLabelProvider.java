/*
 * Renders the original valuation of a unification row as text, reading column 4 of the row array
 * and picking a format from the valuation's concrete type. Elements that are not row arrays get
 * null, and null or unrecognised valuations show the not-evaluated message.
 */
package miriro.rcp.views.rating.steps.unification.providers;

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

public class EvaluationColumnLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof Object[]) {
			Valuation result = (Valuation) (((Object[])element)[4]);	
			if (result != null) {
				if (result instanceof Numeric) {
					// A domain type of 0 prints the measure as an int, and the cast truncates, so
					// 3.7 shows as "3"; any other type shows "3.7".
					if (((NumericDomain)result.getDomain()).getType() == 0) return Integer.toString((int)((Numeric)result).getMeasure());
					else return Double.toString(((Numeric)result).getMeasure());
				}	
				else if (result instanceof Hesitant) {
					Hesitant valuation = (Hesitant)result;
					// A primary hesitant value shows its one label, a unary one shows its relation
					// followed by its term, and any other is shown as a range between a lower and
					// an upper term.
					if (valuation.isPrimary()) return valuation.getLabel().getName();
					else if (valuation.isUnary()) {
						String aux = valuation.getUnaryRelation().getText();
						// The relation text is lowercased and then only its first letter is
						// capitalised, so it reads as the start of a phrase before the term name.
						aux = aux.toLowerCase();
						aux = aux.substring(0,1).toUpperCase() + aux.substring(1);
						return aux + " " + valuation.getTerm().getName();
					}
					else return Messages.Between + " " + valuation.getLowerTerm().getName() + " " + Messages.and + " " + valuation.getUpperTerm().getName();
				}
				else if (result instanceof Linguistic) {
					return ((Linguistic)result).getLabel().getName();
				}
				else if (result instanceof Interval) {
					// Interval bounds follow the same rule as numbers, so with type 0 both ends
					// are truncated to ints.
					if (((IntervalNumericDomain)result.getDomain()).getType() == 0) return "[" + Integer.toString((int)((Interval)result).getMin()) + ", " + Integer.toString((int)((Interval)result).getMax()) + "]"; 
					else return "[" + Double.toString(((Interval)result).getMin()) + ", " + Double.toString(((Interval)result).getMax()) + "]";
				}
				else if (result instanceof NotApplicable) return Messages.NA;
				else return Messages.NotEvaluate;
			}			
			else return Messages.NotEvaluate;
		}
		else return null;
	}    	
}
