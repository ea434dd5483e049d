package miriro.rcp.views.evaluations.filters;

import miriro.dmp.framework.elements.ProblemElement;

import org.eclipse.jface.viewers.Viewer;

/**
 * 
 * 
 * Concrete subclass of {@link EvaluationFilter} that filters the table of view
 * using its third column.
 * 
 */
public class CriterionFilter extends EvaluationFilter {

	/**
	 * A row passes only if its criterion id, at index 2, matches a checked tree element that is
	 * not grayed.
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		// With no tree set, every row is shown.
		if (_search == null)
			return true;
		else {

			String criterionId = (String) ((Object[]) element)[2];

			for (Object checkedElement : _search.getCheckedElements())
				if (!_search.getGrayed(checkedElement))
					if (criterionId.equals(((ProblemElement) checkedElement)
							.getId()))
						return true;

			return false;
		}
	}

}
