/*
 * Feeds a tree viewer from an element manager, with elements linked by parent id: roots are sons
 * of a null id, children are sons of an element, and a parent is found by looking up the element's
 * parent id.
 */
package miriro.rcp.views.problemelements.providers;

import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ViewContentProvider implements ITreeContentProvider {
	private ElementManager _manager;

	public ViewContentProvider(ElementManager manager) {
		this();
		_manager = manager;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object parent) {
		// Root elements are the ones without a parent id
		String orphanElements = null;
		
		// The viewer input is ignored; the manager alone decides the roots.
		return _manager.getElementSons(orphanElements);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ProblemElement) 
			return _manager.getElementSons((ProblemElement)parentElement);
		// Non-element inputs have no children list at all, returned as null rather than empty.
		return null;
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof ProblemElement) 
			return _manager.get(((ProblemElement)element).getParent());
		return null;
	}

	@Override
	  public boolean hasChildren(Object element) {
		if (element instanceof ProblemElement) {
			if(_manager.getElementSons((ProblemElement)element).length > 0) {
				return true;
			} else {
				return false;
			}
		}
		return false;		
	}
	
	private ViewContentProvider() {
	}
}
