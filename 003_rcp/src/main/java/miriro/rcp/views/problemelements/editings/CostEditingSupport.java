/*
 * Lets a tree column toggle a criterion's cost flag with a checkbox, writing changes through the
 * criterion manager of the problem active when the support is constructed.
 */
package miriro.rcp.views.problemelements.editings;

import miriro.dmp.Problem;
import miriro.dmp.framework.Framework;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;

public class CostEditingSupport extends EditingSupport {
	private final TreeViewer _viewer;
	private final ElementManager _criterionManager;
	private CheckboxCellEditor _cellEditor;

	public CostEditingSupport(TreeViewer viewer) {
		super(viewer);
		Activator activator = Activator.getDefault();
		Problem problem = activator.getProblem();
		Framework framework =	problem.getFramework();
		FrameworkElements frameworkElements =	framework.getFrameworkElements();
		// Always the criterion manager, whatever type the viewer shows, and fetched only once
		// here.
		_criterionManager = frameworkElements.getElementManager(ProblemElementType.Criterion); 		
		_viewer = viewer;
	}
	
	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new checkbox editor is built on each request; the field only keeps the last one.
		_cellEditor = new CheckboxCellEditor(_viewer.getTree());
		return _cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		// Only elements with a non-null cost flag are editable, so elements whose cost was never
		// set get no checkbox editor.
		if(element != null) {
			Boolean cost = ((ProblemElement)element).isCost();
			if(cost != null)
				return true;
		}
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		if(element != null)
			return ((ProblemElement)element).isCost();
		return null;
	}

	@Override
	protected void setValue(Object element, Object value) {
		if(element != null && value != null) {
			boolean oldValue = ((ProblemElement)element).isCost();
			boolean newValue = (Boolean)value;
			// The manager is called only on a real change, keyed by the element's id rather than
			// setting the flag on the element.
			if(newValue != oldValue) {
				_criterionManager.modifyElementCost(
						((ProblemElement)element).getId(),
						newValue);
			}
		}
	}
}
