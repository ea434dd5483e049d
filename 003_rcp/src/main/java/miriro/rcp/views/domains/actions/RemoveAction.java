package miriro.rcp.views.domains.actions;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

public class RemoveAction extends DomainsViewAction {
	public RemoveAction(TableViewer viewer) {
		super(viewer);
	}

	@Override
	public void run() {
		// Each selected row is an Object[] with the domain name at index 1. The selection is read
		// in full first, because every removal refreshes the viewer.
		Object[] rows = ((IStructuredSelection) _viewer.getSelection()).toArray();

		for(Object row : rows) {
			_frameworkDomains.rm((String) ((Object[]) row)[1]);
		}
	}
}
