/*
 * Turns the framework domains into rows for the domains table, rebuilding them from getAll on
 * every getElements call and ignoring the viewer input.
 */
package miriro.rcp.views.domains.providers;

import java.util.LinkedList;
import java.util.List;

import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.rcp.Activator;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ViewContentProvider implements IStructuredContentProvider {
	private FrameworkDomains _frameworkDomains;

	public ViewContentProvider() {
		Activator activator = Activator.getDefault();
		_frameworkDomains = activator.getProblem().getFramework().getFrameworkDomains();
	}

	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}
	
	public void dispose() {
	}

	@Override
	public Object[] getElements(Object parent) {
		List<Object[]> result = new LinkedList<Object[]>();
		
		// Each row: domain class name, domain name, domain
		for(Object[] element: _frameworkDomains.getAll()) {
			// Each getAll entry is read as name at 0 and domain at 1; the runtime class string
			// goes first so TypeColumnLabelProvider can match it, and an empty collection yields
			// an empty array.
			result.add(new Object[]{element[1].getClass().toString(), element[0], element[1]});
		}
		
		return result.toArray(new Object[0]);
	}
}
