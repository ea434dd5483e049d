package miriro.rcp.views.evaluations.filters;

import java.util.Map;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * 
 * 
 * Concrete subclass of {@link ViewerFilter} that filters the table of view
 * using its columns.
 * 
 */
public class Filter extends ViewerFilter {

	/**
	 * The map with the experts and checkbox with indication if its checkbox is
	 * checked or not.
	 */
	protected Map<String, Boolean> _expertSearch;
	/**
	 * The map with the alternatives and checkbox with indication if its
	 * checkbox is checked or not.
	 */
	protected Map<String, Boolean> _alternativeSearch;
	/**
	 * The map with the criteria and checkbox with indication if its checkbox is
	 * checked or not.
	 */
	protected Map<String, Boolean> _criterionSearch;

	/**
	 * Sets the map with the experts and checkbox with indication if its
	 * checkbox is selected or not.
	 * 
	 * @param search
	 *            the map with the experts and checkbox with indication if its
	 *            checkbox is selected or not.
	 */
	public void setExpertSearch(Map<String, Boolean> search) {
		// The map is stored itself, not copied, so later changes to it change the filtering.
		this._expertSearch = search;
	}

	/**
	 * Sets the map with the alternatives and checkbox with indication if its
	 * checkbox is checked or not.
	 * 
	 * @param search
	 *            the map with the alternatives and checkbox with indication if
	 *            its checkbox is checked or not.
	 */
	public void setAlternativeSearch(Map<String, Boolean> search) {
		this._alternativeSearch = search;
	}

	/**
	 * Sets the map with the criteria and checkbox with indication if its
	 * checkbox is checked or not.
	 * 
	 * @param search
	 *            the map with the criteria and checkbox with indication if its
	 *            checkbox is checked or not.
	 */
	public void setCriterionSearch(Map<String, Boolean> search) {
		this._criterionSearch = search;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers
	 * .Viewer, java.lang.Object, java.lang.Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		// Until all three maps are set, every row passes.
		if (_expertSearch != null && _alternativeSearch != null
				&& _criterionSearch != null) {

			String expertId = (String) ((Object[]) element)[0];
			String alternativeId = (String) ((Object[]) element)[1];
			String criterionId = (String) ((Object[]) element)[2];

			// Each id in a row must be a key in its map, because the value is unboxed straight
			// away. A row shows only if all three of its ids map to true.
			return (_expertSearch.get(expertId)
					.booleanValue()
					&& _alternativeSearch.get(alternativeId).booleanValue() && _criterionSearch
					.get(criterionId).booleanValue());

		} else
			return true;
	}

}
