/*
 * Builds a tree of the inner nodes of one ElementManager under a single "" placeholder root.
 * getChildren and hasChildren apply the same filter: a son is kept only if it has sons itself, so
 * leaf elements never appear as rows. The placeholder is not a ProblemElement, so it maps to null,
 * which getElementSons treats as the top level.
 */
package miriro.rcp.views.rating.steps.aggregationprocess.providers;

import java.util.LinkedList;
import java.util.List;

import miriro.dmp.Problem;
import miriro.dmp.framework.Framework;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.rcp.Activator;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * 
 * This is a content provider class for showing framework hierarchy structures as tree. 
 *
 */
public class AggregationElementViewerContentProvider implements ITreeContentProvider{
	private ElementManager _manager;
	
	/**
	 * Only reached through the public constructor, which chains to it.
	 */
	private AggregationElementViewerContentProvider() {
		super();
	}
	
	public AggregationElementViewerContentProvider(ElementManager manager) {
		this();
		Activator activator = Activator.getDefault();
		Problem problem = activator.getProblem();
		Framework framework = problem.getFramework();
		framework.getFrameworkElements();
		
		// The only state the tree methods read.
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
		// A single placeholder root; its children come from getChildren with a null parent.
		return new Object[] {""};
		
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		ProblemElement element = null;
		// Any non-ProblemElement, including the "" root, maps to null, which asks the manager for
		// top-level sons.
		if (parentElement instanceof ProblemElement) 
			element = (ProblemElement) parentElement;
		List<ProblemElement> result = new LinkedList<ProblemElement>();
		for (ProblemElement son : _manager.getElementSons(element)) {
			if (_manager.getElementSons(son).length > 0)
				result.add(son);
		}
		// Returns null rather than an empty array when no son has sons of its own.
		if (result.size() > 0)
			return result.toArray(new ProblemElement[0]);
		else 
			return null;
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof ProblemElement) 
			return _manager.get(((ProblemElement) element).getParent());
		else return "";
	}

	@Override
	public boolean hasChildren(Object element) {
		ProblemElement problemElement = null;
		if (element instanceof ProblemElement) 
			problemElement = (ProblemElement) element;
		// Uses the same filter as getChildren, so an element shows an expand arrow only when
		// getChildren would return rows.
		for (ProblemElement son : _manager.getElementSons(problemElement)) {
			if (_manager.getElementSons(son).length > 0)
				return true;
		}
		return false;
	}
	

}
