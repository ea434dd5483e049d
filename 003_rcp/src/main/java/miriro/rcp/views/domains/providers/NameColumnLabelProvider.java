/*
 * Shows the domain name held at index 1 of each row array.
 */
package miriro.rcp.views.domains.providers;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class NameColumnLabelProvider extends ColumnLabelProvider {	
	@Override
	public String getText(Object element) {
		return (String) ((Object[]) element)[1];
	}
}
