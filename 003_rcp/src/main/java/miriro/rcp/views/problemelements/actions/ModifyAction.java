/*
 * Edits the selected element's id and cost flag through a prefilled dialog, and passes each change
 * to the manager only if it differs from the old value.
 */
package miriro.rcp.views.problemelements.actions;

import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.problemelements.ProblemElementDialog;
import miriro.rcp.views.problemelements.ProblemElementValidator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;

public class ModifyAction extends Action {
	private ElementManager _manager;
	private TreeViewer _viewer;
	private ProblemElementType _type;
	
	public ModifyAction(TreeViewer viewer, ElementManager manager, ProblemElementType type) {
		this();
		_viewer = viewer;
		_manager = manager;
		_type = type;
	}
	
	@Override
	public void run() {
		ISelection selection = _viewer.getSelection();
		// Requires a selected element, since getId is called on it without a null check.
		Object obj = ((IStructuredSelection)selection).getFirstElement();

		ProblemElement problemElement = (ProblemElement)obj;
		String oldId = problemElement.getId();
		// The dialog shows only the last ':' segment, so 'a:b' is edited as 'b' and a plain 'a' as
		// 'a'.
		String[] idTokens = oldId.split(":");
		String id;
		if(idTokens.length == 1) {
			id = idTokens[0];
		} else {
			id = idTokens[idTokens.length - 1];
		}
		Boolean cost = problemElement.isCost();
		
		ProblemElementDialog dlg  = new ProblemElementDialog(
				_viewer.getControl().getShell(), 
				Messages.Edit + _type.toString().toLowerCase(),
				Messages.EnterSpace + _type.toString().toLowerCase() + Messages.SpaceName, 
				id,
				new ProblemElementValidator(ProblemElementValidator.modify, _manager, problemElement, problemElement.getParent()),
				problemElement.getParent(),
				true,
				cost);
		
		if(dlg.open() == Window.OK) {
			String newId = dlg.getValue();
			// The returned value is compared with the full old id, and modifyId is skipped when
			// they match.
			if(!oldId.equals(newId)) {
				_manager.modifyId(oldId, newId);
			}
			Boolean newCost = dlg.isCost();
			// The cost change is keyed by newId, which is the element's current id whether or not
			// it was renamed.
			if(newCost != cost) {
				_manager.modifyElementCost(newId, newCost);
			}
		}
	}
	
	public ModifyAction() {
	}
}
