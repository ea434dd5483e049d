package miriro.rcp.views.evaluations.filters;

import miriro.dmp.framework.elements.ProblemElement;

import org.eclipse.jface.viewers.Viewer;

/**
 * 
 * 
 * Concrete subclass of {@link EvaluationFilter} that filters the table of view
 * using its second column.
 * 
 */
public class AlternativeFilter extends EvaluationFilter {

	/**
	 * A row passes only if its alternative id, at index 1, matches a checked tree element that is
	 * not grayed.
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		// With no tree set, every row is shown.
		if (_search == null)
			return true;
		else {

			String alternativeId = (String) ((Object[]) element)[1];

			for (Object checkedElement : _search.getCheckedElements())
				if (!_search.getGrayed(checkedElement))
					if (alternativeId.equals(((ProblemElement) checkedElement)
							.getId()))
						return true;

			return false;
		}
	}

}
