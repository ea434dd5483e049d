package miriro.rcp.views.domainsassignment.providers;

import miriro.dmp.adjustments.ElementsDomains;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the domain assignments table. Each row is {expert id, alternative id,
 * criterion id, domain name, block flag}, with null ids meaning "all".
 */
public class ViewContentProvider implements IStructuredContentProvider {
	private ElementsDomains _elementsDomains;

	public ViewContentProvider(ElementsDomains elementsDomains) {
		_elementsDomains = elementsDomains;
	}

	/**
	 * The viewer input is ignored, and rows always come from the assignments given at
	 * construction.
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}

	@Override
	public Object[] getElements(Object parent) {
		return _elementsDomains.getAll();
	}
}
