/*
 * Keeps a row only when the expert id in its first slot equals the id of a checked, non-grayed
 * element in the search tree; with no tree set, every row passes.
 */
package miriro.rcp.views.evaluations.filters;

import miriro.dmp.framework.elements.ProblemElement;

import org.eclipse.jface.viewers.Viewer;

/**
 * 
 * 
 * Concrete subclass of {@link EvaluationFilter} that filters the table of view
 * using its first column.
 * 
 */
public class ExpertFilter extends EvaluationFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		
		if (_search == null)
			return true;
		else {
			
			long time = System.currentTimeMillis(); 
			
			System.out.println("hi");
			
			String expertId = (String) ((Object[]) element)[0];

			// Grayed (partially checked) entries are skipped, so only fully checked elements can
			// match; with no match, including when nothing is checked, the row is hidden.
			for (Object checkedElement : _search.getCheckedElements())
				if (!_search.getGrayed(checkedElement))
					if (expertId.equals(((ProblemElement) checkedElement)
							.getId())) {
						System.out.println("after");
						System.out.println(System.currentTimeMillis() - time);
						return true;
					}
			
			return false;
		}
	}

}
