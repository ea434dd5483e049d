package miriro.rcp.views.evaluations.filters;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * 
 * Abstract class that extends {@link ViewerFilter}. If its column value
 * (representation text) is in the passed elements selection, then the
 * matching object will be in the resulting list. Otherwise, the object will be
 * filtered out. Subclasses define their own criteria by providing custom
 * {@link #select select(Viewer, Object, Object)} implementations.
 * 
 */
public abstract class EvaluationFilter extends ViewerFilter {

	/** The tree viewer with the selection. */
	protected CheckboxTreeViewer _search;

	/**
	 * Sets the tree viewer with the selection.
	 * 
	 * @param search
	 *            the tree viewer with selection.
	 */
	public void setSearch(CheckboxTreeViewer search) {
		// Until this is called the field stays null, and subclasses then let every row through.
		this._search = search;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers
	 * .Viewer, java.lang.Object, java.lang.Object)
	 */
	public abstract boolean select(Viewer viewer, Object parentElement,
			Object element);

}
