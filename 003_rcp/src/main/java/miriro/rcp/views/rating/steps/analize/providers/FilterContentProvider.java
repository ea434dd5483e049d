/*
 * Feeds a JFace tree with problem elements from an ElementManager. Roots are the elements returned
 * for a null parent, children come from getElementSons, and parents are looked up through the
 * manager from the element's getParent value.
 */
package miriro.rcp.views.rating.steps.analize.providers;

import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class FilterContentProvider implements ITreeContentProvider {

  private ElementManager _manager;

  @SuppressWarnings("unused")
  private FilterContentProvider(){
    _manager = null;
  }

  public FilterContentProvider(ElementManager manager){
    this();
    _manager = manager;
  }

  @Override
  public void inputChanged(Viewer v, Object oldInput, Object newInput) {
  }

  @Override
  public void dispose() {
  }

  @Override
  public Object[] getElements(Object parent) {
    // The typed null selects the String overload of getElementSons, so the roots never depend on
    // the viewer's input.
    String orphanElements = null;
    return _manager.getElementSons(orphanElements);
  }

  @Override
  public Object[] getChildren(Object parentElement) {
    if (parentElement instanceof ProblemElement)
      return _manager.getElementSons((ProblemElement) parentElement);
    return null;
  }

  @Override
  public Object getParent(Object element) {
    if (element instanceof ProblemElement)
      return _manager.get(((ProblemElement) element).getParent());
    return null;
  }

  @Override
  public boolean hasChildren(Object element) {
    // Anything that is not a ProblemElement is treated as a leaf.
    if (element instanceof ProblemElement) {
      if (_manager.getElementSons((ProblemElement) element).length > 0)
        return true;
      return false;
    }
    return false;
  }

  public ElementManager getElementManager() {
    return _manager;
  }

}
