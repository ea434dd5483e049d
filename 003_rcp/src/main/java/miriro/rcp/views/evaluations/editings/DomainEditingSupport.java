/*
 * Lets a combo box cell choose the domain of one expert, alternative and criterion row in the
 * evaluations table. Each row is an Object[] with the three element names in cells 0 to 2, the
 * domain name in cell 3 and a blocked flag in cell 4. canEdit decides from the number of domains
 * and the flag. getCellEditor builds a combo of all domain names, and getValue and setValue
 * translate between the name in cell 3 and an index into those items. setValue sets a domain when
 * the triple has none and otherwise modifies the current one.
 */
package miriro.rcp.views.evaluations.editings;

import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.rcp.nl.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Klasa edycji przyporz¹dkowania domen.
 *
 */
public class DomainEditingSupport extends EditingSupport {

	/** Tabela zawieraj¹ca wyœwietlane rekordy. */
	private final TableViewer _viewer;
	/** Domeny w problemie decyzyjnym. */
	private final FrameworkDomains _frameworkDomains;
	/** Elementy problemu decyzyjnego. */
    private final FrameworkElements _frameworkElements;
	/** Mened¿er ocenianych eksperów. */
	private final ElementManager _expertManager; 
	/** Mened¿er uwzglêdnianych kryteriów. */
	private final ElementManager _criterionManager;
	/** Mened¿er uwzglêdnianych alternatyw. */
	private final ElementManager _alternativeManager;
	/** Edytowane domeny elementów. */
	private final ElementsDomains _elementsDomains;
	/** Edytor wartoœci comboBox. */
    private ComboBoxCellEditor _cellEditor;

	/**
	 * Konstruktor klasy edycji.
	 *
	 * @param viewer tabela domen
	 */
	public DomainEditingSupport(final TableViewer viewer) {
		// EditingSupport needs the viewer first, before the fields are set.
		super(viewer);
		
		final Activator activator = Activator.getDefault();
        _frameworkDomains = activator.getProblem().getFramework().getFrameworkDomains();
        _elementsDomains = activator.getProblem().getAdjustments().getElementsDomains();
        _frameworkElements = activator.getProblem().getFramework().getFrameworkElements(); 
        _expertManager = _frameworkElements.getElementManager(ProblemElementType.Expert);
        _criterionManager = _frameworkElements.getElementManager(ProblemElementType.Criterion);
        _alternativeManager = _frameworkElements.getElementManager(ProblemElementType.Alternative);
        
		this._viewer = viewer;
	}

	/**
	 * Each edit gets a fresh combo built from the current domain names, so domains added since the
	 * last edit are listed.
	 */
	@Override
	protected CellEditor getCellEditor(final Object element) {
		// The editor of the previous edit is done with by now, so its widget is released.
		if(_cellEditor != null) _cellEditor.dispose();
        _cellEditor = new ComboBoxCellEditor(_viewer.getTable(), _frameworkDomains.getAllDomainsNames());
		return _cellEditor;
	}

	@Override
	protected boolean canEdit(final Object element) {
		// With no domains there is nothing to choose, so no row can be edited.
		final int length = _frameworkDomains.getAllDomains().length;
		if(length == 0) return false;
		if(length == 1) {
			// With a single domain, only a row without a domain can be edited, so that domain can
			// be assigned but there is no other to switch to.
			if(((Object[])element)[3] == null) return true;
			return false;
		} else {
			// A row without a flag is editable, a false flag is editable, and a true flag shows an
			// error dialog and refuses the edit.
			if(((Object[])element)[4] != null)
				if((boolean)((Object[])element)[4]) {
					MessageDialog.openError(_viewer.getControl().getShell(), Messages.EditingDisabled, Messages.DomainIsBlocked);
					return false;
				} else return true;
			return true;
		}
	}

	@Override
	protected Object getValue(final Object element) {
		// The combo shows the index of the row's current domain, or -1 when it has none.
		return getPos(element);
	}

	/**
	 * Metoda zwraca pozycjê poszczególnych elementów w tabeli.
	 *
	 * @param element rekord tabeli
	 * @return pozycja na liœcie
	 */
	private int getPos(final Object element) {
		// getPos reads the items of the editor made in getCellEditor, so it depends on that call
		// coming first.
		final String [] items = _cellEditor.getItems(); 
		int pos = 0;
		final int length = items.length;
		
        if(length == 0) return -1;
		
		// This is a linear search comparing each item with cell 3, so items {A, B, C} and C give
		// 2. A null cell 3 matches no item and gives -1.
		do {
			if(items[pos].equals(((Object[])element)[3])) return pos;
		}
		while(++pos != length);
		
		return -1;
	}

	@Override
	protected void setValue(final Object element, final Object value) {
		if(element == null || value == null) return;
		
		// The old index is recomputed against the same items that newValue indexes.
		final int oldValue = getPos(element); 
		int newValue = (int)value;
		
		// -1 means no item was chosen, e.g. text typed that names no domain, so nothing changes.
		if(newValue == oldValue || newValue < 0) return;
		// newValue is at least 0 here and comes from the combo, so it indexes these items.
		final String newDomain = _cellEditor.getItems()[newValue];
		final ProblemElement expert = _expertManager.get((String)((Object [])element)[0]);
		final ProblemElement alternative = _alternativeManager.get((String)((Object [])element)[1]);
		final ProblemElement criterion = _criterionManager.get((String)((Object [])element)[2]);
		// A row with no domain yet, old index -1, that picks index 0 gets the first name through
		// setDomain with false as its last argument. A row with a domain goes through modifyDomain
		// instead.
		if(_elementsDomains.getDomain(expert, alternative, criterion) == null) {
        	_elementsDomains.setDomain(expert, alternative, criterion, newDomain, false);
		} else 
        	_elementsDomains.modifyDomain(expert, alternative, criterion, newDomain);
	}
}
