/*
 * Removes every selected element, first asking what to do with its direct sons: keep them by
 * moving them to root under a ':'-to-'.' id, or remove them too.
 */
package miriro.rcp.views.problemelements.actions;

import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.rcp.nl.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class RemoveAction extends Action {
	private ElementManager _manager;
	private TreeViewer _viewer;
		
	public RemoveAction(TreeViewer viewer, ElementManager manager) {
		this();
		_viewer = viewer;
		_manager = manager;
	}
	
	@Override
	public void run() {
		ISelection selection = _viewer.getSelection();
		for(Object obj : ((IStructuredSelection)selection).toArray()) {
			ProblemElement element = (ProblemElement)obj;
			//Remove dependencies
			ProblemElement[] sons = _manager.getElementSons(element);
			if(sons.length > 0) {				
				if (MessageDialog.openQuestion(
						_viewer.getControl().getShell(),
						Messages.KeepSubElements,
						Messages.KeepSubElementsQuestion)) {			
					String newId;
					for(ProblemElement son : sons) {
						son.setParent(null);
						
						// A son 'a:b' becomes root element 'a.b'; its parent link is cleared
						// first.
						newId = son.getId().replace(":", ".");
						
						ProblemElement auxElement = _manager.get(newId);
						// If 'a.b' already exists, answering yes drops the son; answering no
						// removes the existing element and its sons, then renames the son into the
						// freed id.
						if(auxElement != null) {
							if(MessageDialog.openQuestion(
									_viewer.getControl().getShell(),
									Messages.DuplicateElementId,
									"'" + newId + Messages.IdIsInUse)) {			
								_manager.rm(son);
							} else {
								ProblemElement[] auxElementSons = _manager.getElementSons(auxElement);
								for(ProblemElement auxSon : auxElementSons) {
									_manager.rm(auxSon);
								}
								_manager.rm(auxElement);
								_manager.modifyId(son.getId(), newId);
							}
						} else {
							_manager.modifyId(son.getId(), newId);
						}
					}
				} else {
					// Declining to keep sons removes each one before the parent.
					for(ProblemElement son : sons) {
						_manager.rm(son);
					}
				}
			}
			
			// The selected element itself is removed in every case, after its sons are dealt with.
			_manager.rm(element);
		}
	}
	
	public RemoveAction() {
	}
}
