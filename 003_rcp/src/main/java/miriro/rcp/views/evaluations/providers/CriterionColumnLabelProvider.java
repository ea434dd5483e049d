package miriro.rcp.views.evaluations.providers;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * 
 * 
 * Label provider for {@link miriro.valuation.Valuation} table (Third column).
 * 
 */
public class CriterionColumnLabelProvider extends ColumnLabelProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		// Index 2 of the row built by ViewContentProvider is the criterion id.
		return (String) ((Object[]) element)[2];
	}

}
