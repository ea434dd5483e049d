/*
 * Lets a checkbox cell toggle the blocked flag of a domain assignment. Each table row is an
 * Object[] with the expert, alternative and criterion names in cells 0 to 2 and a Boolean flag in
 * cell 4. getValue hands that flag to a checkbox editor. setValue compares the new value with the
 * row's current flag and, only when they differ, resolves the three names through their managers
 * and calls modifyBlockDomain. Every row accepts the edit.
 */
package miriro.rcp.views.domainsassignment.editings;

import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Klasa obs³uguj¹ca edytowanie zablokowania domeny.
 *
 */
public class BlockDomainEditingSupport extends EditingSupport {
	/** Tabela zawieraj¹ca wyœwietlane rekordy. */
	private final TableViewer _viewer;
	/** Edytowane domeny. */
	private final ElementsDomains _elementsDomains;
	/** Elementy problemu decyzyjnego. */
	private final FrameworkElements _frameworkElements;
	/** Mened¿er ocenianych eksperów. */
	private final ElementManager _expertManager; 
	/** Mened¿er ocenianych kryteriów. */
	private final ElementManager _criterionManager;
	/** Mened¿er ocenianych alternatyw. */
	private final ElementManager _alternativeManager;
	/** Edytor wartoœci logicznych. */
    private CheckboxCellEditor _cellEditor;

    /**
     * Konstruktor klasy edycji.
     *
     * @param viewer tabela modyfikowanych domen
     */
    public BlockDomainEditingSupport(TableViewer viewer) {
		// EditingSupport requires the viewer in its constructor, and the call must come first in
		// Java.
		super(viewer);

		final Activator activator = Activator.getDefault();
    	// The model objects are captured once here, and later edits use these references.
    	_elementsDomains = activator.getProblem().getAdjustments().getElementsDomains();
		_frameworkElements = activator.getProblem().getFramework().getFrameworkElements(); 
    	_expertManager = _frameworkElements.getElementManager(ProblemElementType.Expert);
    	_alternativeManager = _frameworkElements.getElementManager(ProblemElementType.Alternative);
    	_criterionManager = _frameworkElements.getElementManager(ProblemElementType.Criterion);

		this._viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(final Object element) {
		// A new checkbox editor is made on each edit, and the field keeps the latest one.
		_cellEditor = new CheckboxCellEditor(_viewer.getTable());
		return _cellEditor;
	}
	
	@Override
	protected boolean canEdit(final Object element) {
		// The flag can be switched on or off on any row, whatever its current state.
		return true;
	}

	@Override
	protected Object getValue(final Object element) {
		// Cell 4 must hold a Boolean, because setValue unboxes it to compare old and new values.
		return ((Object[])element)[4];
	}

	@Override
	protected void setValue(final Object element, final Object value) {
		// A missing row or value ends the edit before any cast.
		if(element == null || value == null) return;

		final boolean oldValue = (boolean)((Object[])element)[4];
		final boolean newValue = (boolean)value;

		// Checking an already checked box, true to true, makes no model call.
		if(newValue == oldValue) return;
		
		final ProblemElement expert = _expertManager.get((String)((Object [])element)[0]); 
		final ProblemElement alternative = _alternativeManager.get((String)((Object [])element)[1]);
		final ProblemElement criterion = _criterionManager.get((String)((Object [])element)[2]);
		// The new flag is written back by the same three elements that identify the assignment.
		_elementsDomains.modifyBlockDomain(expert, alternative, criterion, newValue);
	}
}
