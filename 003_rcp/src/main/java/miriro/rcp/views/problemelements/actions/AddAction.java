/*
 * Adds a new problem element of one type under the tree's selection. It works out how deep the
 * selected element sits by walking parent ids through the manager. That depth is checked against a
 * sub-element limit to decide whether the dialog may offer the selection as parent. On OK the
 * element is built and handed to the manager.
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

public class AddAction extends Action {
	private ElementManager _manager;
	private TreeViewer _viewer;
	private ProblemElementType _type;
	/**
	 * Deepest selected level at which a new element may still be offered as a child; compared
	 * against the depth computed in run.
	 */
	private int _subElements;
		
	public AddAction(TreeViewer viewer, ElementManager manager, ProblemElementType type, int subElements) {
		this();
		_viewer = viewer;
		_manager = manager;
		_type = type;
		_subElements = subElements;
	}
	
	@Override
	public void run() {
		String parentId = null;
		ISelection selection = _viewer.getSelection();
		// An empty selection gives null here, which leaves level at 0 and parentId null.
		Object obj = ((IStructuredSelection)selection).getFirstElement();
		
		ProblemElement element = (ProblemElement)obj;
		ProblemElement auxElement;
		int level = 0;
		
		if(element != null) {
			auxElement = element;
			parentId = auxElement.getId();
			// Counts the selected element and each ancestor the manager can resolve: a root gives
			// level 1, its child gives 2.
			do {
				level++;
				auxElement = _manager.get(auxElement.getParent());
			} while(auxElement != null);
		}
		
		// Stays null for other types; criteria start with cost false.
		Boolean cost = null;
		if(ProblemElementType.Criterion == _type) {
			cost = false;
		}		
		
		ProblemElementDialog dlg;
		// With a limit of 1, selecting a root (level 1) offers it as parent; selecting its child
		// (level 2) does not, so the validator and dialog get no parent.
		if(level <= _subElements) {
			dlg = new ProblemElementDialog(
				_viewer.getControl().getShell(), 
				Messages.New + _type.toString().toLowerCase(),
				Messages.EnterSpace + _type.toString().toLowerCase() + Messages.SpaceName, 
				"",
				new ProblemElementValidator(ProblemElementValidator.add, _manager, element, parentId),
				parentId,
				false,
				cost);
		} else {
			dlg = new ProblemElementDialog(
				_viewer.getControl().getShell(), 
				Messages.New + _type.toString().toLowerCase(),
				Messages.EnterSpace + _type.toString().toLowerCase() + Messages.SpaceName, 
				"",
				new ProblemElementValidator(ProblemElementValidator.add, _manager, element, null),
				null,
				false, 
				cost);
		}
		
		if(dlg.open() == Window.OK) {
			// The dialog can decline nesting, in which case the element is added at root level.
			if(!dlg.isSubElement())
				parentId = null;
			
			ProblemElement newElement = new ProblemElement(parentId, dlg.getValue(), _type); 
			
			if(ProblemElementType.Criterion == _type) {
				newElement.setCost(dlg.isCost());
			}
			
			_manager.add(newElement);
		}
	}
	
	private AddAction() {
	}
}
