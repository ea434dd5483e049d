/*
 * Supplies only an icon for the type column, chosen by the class name string at index 0 of each
 * row; the text is always null, so no label appears beside the icon.
 */
package miriro.rcp.views.domains.providers;

import miriro.rcp.Images;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

public class TypeColumnLabelProvider extends ColumnLabelProvider {
	@Override
	public Image getImage(Object element) {
		String type = (String) ((Object[]) element)[0];

		// Matching is by exact runtime class name, so a subclass of these types gets no icon and
		// null is returned.
		if(NumericDomain.class.toString().equals(type)) {
			return Images.N;
		} else if(IntervalNumericDomain.class.toString().equals(type)) {
			return Images.I;
		} else if(HesitantFuzzySet.class.toString().equals(type)) {
			return Images.H;
		} else if(FuzzySet.class.toString().equals(type)) {
			return Images.L;
		}

		return null;
	}

	@Override
	public String getText(Object element) {
		return null;
	}
}
