package miriro.rcp.views.evaluations.providers;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * 
 * 
 * Label provider for {@link miriro.valuation.Valuation} table (First column).
 * 
 */
public class ExpertColumnLabelProvider extends ColumnLabelProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		return (String) ((Object[]) element)[0];
	}

}
