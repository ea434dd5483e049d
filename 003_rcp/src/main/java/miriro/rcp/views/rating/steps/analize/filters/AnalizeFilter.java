/*
 * Base for the analysis filters: holds the checkbox tree whose checked elements the subclasses
 * match rows against, set through setSearch.
 */
package miriro.rcp.views.rating.steps.analize.filters;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public abstract class AnalizeFilter extends ViewerFilter{
  
  protected CheckboxTreeViewer _search;
  
  public void setSearch(CheckboxTreeViewer tree){
    _search = tree;
  }
  
  public abstract boolean select(Viewer viewer, Object parentElement, Object element);

}
