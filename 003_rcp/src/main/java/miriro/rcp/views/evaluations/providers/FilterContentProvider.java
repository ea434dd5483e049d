package miriro.rcp.views.evaluations.providers;

import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * 
 * 
 * 
 * A base class for content providers of check tree viewers. By providing a
 * {@link ProblemElement} instead of an object it improves the capability of
 * {@link ITreeContentProvider} on checkstate class. For an example, with an
 * {@link ITreeContentProvider} we can only manages objects, such as Strings,
 * that can only have an id, not a name (e.i: description).
 * 
 */
public class FilterContentProvider implements ITreeContentProvider {

	/**
	 * 
	 * The element manager which the provider will give the element sons and
	 * parent.
	 * 
	 */
	private ElementManager _manager;

	/**
	 * Instantiates a new {@link FilterContentProvider}.
	 */
	private FilterContentProvider() {
		super();
	}

	/**
	 * Instantiates a new {@link FilterContentProvider}.
	 * 
	 * @param manager
	 *            the element manager which the provider will give the element
	 *            sons and parent.
	 */
	public FilterContentProvider(ElementManager manager) {

		this();
		this._manager = manager;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface
	 * .viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		// Not implemented.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
		// Not implemented.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang
	 * .Object)
	 */
	public Object[] getElements(Object parent) {

		// The null is typed as String so that this overload of getElementSons is chosen. Its
		// result forms the top level of the tree.
		String orphanElements = null;
		return _manager.getElementSons(orphanElements);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object
	 * )
	 */
	public Object[] getChildren(Object parentElement) {

		// Objects that are not a ProblemElement get null rather than an empty array.
		if (parentElement instanceof ProblemElement)
			return _manager.getElementSons((ProblemElement) parentElement);
		else
			return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object
	 * )
	 */
	public Object getParent(Object element) {

		// The parent is stored as an id and looked up again through the manager.
		if (element instanceof ProblemElement)
			return _manager.get(((ProblemElement) element).getParent());
		else
			return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object
	 * )
	 */
	public boolean hasChildren(Object element) {

		// Only a ProblemElement with at least one son is expandable.
		if (element instanceof ProblemElement) {
			if (_manager.getElementSons((ProblemElement) element).length > 0)
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Gets the element manager which the provider will give the element sons
	 * and parent.
	 * 
	 * @return the element manager which the provider will give the element sons
	 *         and parent.
	 */
	public ElementManager getElementManager() {
		return _manager;
	}
}
