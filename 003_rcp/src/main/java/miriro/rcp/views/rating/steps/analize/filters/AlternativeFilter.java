/*
 * Passes a row only when the alternative id at index 1 of the row array matches a checked element
 * of the linked search tree; with no tree linked, every row passes.
 */
package miriro.rcp.views.rating.steps.analize.filters;

import miriro.dmp.framework.elements.ProblemElement;

import org.eclipse.jface.viewers.Viewer;

public class AlternativeFilter extends AnalizeFilter{
  
  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element) {
    if(_search == null) return true;
    String alternativeId = (String)((Object[])element)[1];
    // Grayed, partly checked parents never count as a match.
    for(Object checkedElement: _search.getCheckedElements())
      if(!_search.getGrayed(checkedElement) && alternativeId.equals(((ProblemElement)checkedElement).getId()))return true;
    return false;
  }

}
