/*
 * Builds the domain column text from index 2 of each row, using a summary for fuzzy sets and an
 * (I) or (R) prefix for numeric domains.
 */
package miriro.rcp.views.domains.providers;

import miriro.rcp.nl.Messages;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class DomainColumnLabelProvider extends ColumnLabelProvider {	
	@Override
	public String getText(Object element) {
		IDomain domain = (IDomain) ((Object[]) element)[2];

		// HesitantFuzzySet is tested first, so an element passing both fuzzy set tests gets the
		// hesitant summary.
		if(domain instanceof HesitantFuzzySet) {
			return ((HesitantFuzzySet) domain).summary();
		} else if(domain instanceof FuzzySet) {
			return ((FuzzySet) domain).summary();
		} else if(domain instanceof NumericDomain) {
			String prefix = null;
	
			// type 0 is integer, anything else real
			if(((NumericDomain) domain).getType() == 0) {
				prefix = "(I) ";
			} else {
				prefix = "(R) ";
			}
			
			// Example: an integer domain with in-range false shows "(I) " followed by the
			// WithoutRange message instead of its limits.
			if(!((NumericDomain) domain).getInRange()) {
				return prefix + Messages.WithoutRange;
			} else {
				return prefix + domain.toString();
			}
		} else if(domain instanceof IntervalNumericDomain) {
			String prefix = null;
			
			if(((IntervalNumericDomain) domain).getType() == 0) {
				prefix = "(I) ";
			} else {
				prefix = "(R) ";
			}
			
			if(!((IntervalNumericDomain) domain).getInRange()) {
				return prefix + Messages.WithoutRange;
			} else {
				return prefix + domain.toString();
			}
		}

		// Any other domain type falls back to its own toString.
		return domain.toString();
	}
}
