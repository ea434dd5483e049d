/*
 * Lets the name column of the domains table be edited in place, checking each new name against the
 * framework domains before renaming through them.
 */
package miriro.rcp.views.domains.editings;

import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.rcp.Activator;
import miriro.rcp.nl.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class NameEditingSupport extends EditingSupport {
	private FrameworkDomains _frameworkDomains;
	private TableViewer _viewer;
	private TextCellEditor _cellEditor;

	public NameEditingSupport(TableViewer viewer) {
		super(viewer);

		Activator activator = Activator.getDefault();
		_frameworkDomains = activator.getProblem().getFramework().getFrameworkDomains();
		_viewer = viewer;
		// One text editor is created per column and reused for every row.
		_cellEditor = new TextCellEditor(viewer.getTable());
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return _cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return ((Object[]) element)[1];
	}

	@Override
	protected void setValue(Object element, Object value) {
		if(element == null || value == null) {
			return;
		}
		
		String oldName = (String) ((Object[]) element)[1];
		String newName = (String) value;
		
		// Empty names are rejected with an error dialog, including when the stored name is already
		// empty.
		if(oldName.isEmpty() || newName.isEmpty()) {
			MessageDialog.openError(_viewer.getControl().getShell(), Messages.IllegalValue, Messages.EmptyName);
			return;
		}
		
		// This runs before the duplicate lookup, so keeping the same name does nothing instead of
		// being reported as a clash with itself.
		if(newName.equals(oldName)) {
			return;
		}
		
		// Example: renaming a to b while b exists shows DuplicateName and changes nothing.
		if(_frameworkDomains.get(newName) != null) {
			MessageDialog.openError(_viewer.getControl().getShell(), Messages.IllegalValue, Messages.DuplicateName);
			return;
		}
		
		_frameworkDomains.modifyName(oldName, newName);
	}
}
