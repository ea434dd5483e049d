package miriro.rcp.views.rating.steps.aggregationprocess.providers;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * 
 * This is a label provider for showing the informations of an alternative.  
 *
 */
public class AlternativeColumnLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object element) {
		// Rows are Object[] from RankingViewerProvider; index 1 holds the alternative id.
		return (String) ((Object[])element)[1];
	}

}
