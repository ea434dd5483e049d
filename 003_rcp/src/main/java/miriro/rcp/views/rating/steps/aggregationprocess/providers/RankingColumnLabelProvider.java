package miriro.rcp.views.rating.steps.aggregationprocess.providers;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * This is a label provider class for showing position of an ordered alternative in the ranking table. 
 * 
 *
 */
public class RankingColumnLabelProvider extends ColumnLabelProvider {
	
	public RankingColumnLabelProvider() {
		super();
	}
	
	@Override
	public String getText(Object element) {
		// Index 0 holds the integer rank that RankingViewerProvider wrote over the sort key.
		return ((Integer)((Object[])element)[0]).toString();
	}

	
	
}
