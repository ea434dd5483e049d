package miriro.rcp.views.evaluations.providers;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * 
 * 
 * Label provider for {@link miriro.valuation.Valuation} table (Second column).
 * 
 */
public class AlternativeColumnLabelProvider extends ColumnLabelProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		// Index 1 of the row built by ViewContentProvider is the alternative id.
		return (String) ((Object[]) element)[1];
	}

}
