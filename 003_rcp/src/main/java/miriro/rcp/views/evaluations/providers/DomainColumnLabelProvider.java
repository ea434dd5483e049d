/*
 * Renders the domain slots of an evaluation row: slot 3 as the domain name text and slot 4 as a
 * lock icon.
 */
package miriro.rcp.views.evaluations.providers;

import miriro.rcp.Images;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * 
 * 
 * Label provider for {@link miriro.valuation.Valuation} table (Fourth column).
 * 
 */
public class DomainColumnLabelProvider extends ColumnLabelProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		return (String) ((Object[]) element)[3];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ColumnLabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {

		// Slot 4 is null when no domain was generated for the row, and then no icon is shown;
		// otherwise true shows the locked icon and false the unlocked one.
		Boolean block = (Boolean) ((Object[]) element)[4];

		if (block != null) {

			if (block)
				return Images.Locked;
			else
				return Images.Unlocked;

		} else
			return null;
	}

}
