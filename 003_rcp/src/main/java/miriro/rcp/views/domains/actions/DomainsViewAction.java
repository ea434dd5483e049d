/*
 * Base for the domains view actions: gives each subclass the table viewer and the framework
 * domains collection, which is looked up once through the plug-in activator at construction.
 */
package miriro.rcp.views.domains.actions;

import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.rcp.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TableViewer;

public class DomainsViewAction extends Action {
	protected FrameworkDomains _frameworkDomains;
	protected TableViewer _viewer;

	private DomainsViewAction() {
		Activator activator = Activator.getDefault();
		_frameworkDomains = activator.getProblem().getFramework().getFrameworkDomains();
	}

	public DomainsViewAction(TableViewer viewer) {
		// Chaining to the private constructor means no subclass can skip the domains lookup.
		this();
		_viewer = viewer;
	}
}
