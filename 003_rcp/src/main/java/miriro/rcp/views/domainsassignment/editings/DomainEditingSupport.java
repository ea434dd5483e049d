package miriro.rcp.views.domainsassignment.editings;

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
 * Klasa obs³uguj¹ca edytowanie zmiany przyporz¹dkowania domen.
 *
 */
public class DomainEditingSupport extends EditingSupport {
	/** Tabela zawieraj¹ca wyœwietlane rekordy. */
	private final TableViewer _viewer;
	/** Dzedzina domen w problemie decyzyjnym. */
    private final FrameworkDomains _frameworkDomains;
	/** Elementy problemu decyzyjnego. */
    private final FrameworkElements _frameworkElements;
	/** Mened¿er ocenianych eksperów. */
    private final ElementManager _expertManager; 
	/** Mened¿er ocenianych alternatyw. */
    private final ElementManager _alternativeManager;
	/** Mened¿er ocenianych kryteriów. */
    private final ElementManager _criterionManager;
	/** Edytowane domeny elementów. */
	private final ElementsDomains _elementsDomains;
	/** Edytor wartoœci comboBox. */
    private final ComboBoxCellEditor _cellEditor;
    
    /**
     * Konstruktor klasy edycji.
     *
     * @param viewer tabela domen
     */
    public DomainEditingSupport(final TableViewer viewer) {
		super(viewer);

		final Activator activator = Activator.getDefault();
        _frameworkDomains = activator.getProblem().getFramework().getFrameworkDomains();
        _elementsDomains = activator.getProblem().getAdjustments().getElementsDomains();
        _frameworkElements = activator.getProblem().getFramework().getFrameworkElements(); 
        _expertManager = _frameworkElements.getElementManager(ProblemElementType.Expert);
        _alternativeManager = _frameworkElements.getElementManager(ProblemElementType.Alternative);
        _criterionManager = _frameworkElements.getElementManager(ProblemElementType.Criterion);
        
		this._viewer = viewer;
		_cellEditor = new ComboBoxCellEditor(viewer.getTable(), new String[0]);
	}

	@Override
	protected CellEditor getCellEditor(final Object element) {
        // The one editor gets all domain names anew on each edit. getPos and setValue index this
        // same array, so a combo index means the name at that position.
        _cellEditor.setItems(_frameworkDomains.getAllDomainsNames());
		return _cellEditor;
	}
	
	@Override
	protected boolean canEdit(final Object element) {
		// With one domain or none there is nothing to switch to, so editing is refused without a
		// message.
		if(_frameworkDomains.getAllDomains().length <= 1) return false;
		// Column 4 is the blocked flag and must be a non-null Boolean. A blocked row shows an
		// error dialog and stays read-only.
		if((boolean)((Object[])element)[4]) {
			MessageDialog.openError(_viewer.getControl().getShell(), Messages.EditingDisabled, Messages.DomainIsBlocked);
			return false;
		}
		return true;
	}

	@Override
	protected Object getValue(final Object element) {
		return getPos(element);
	}

	/**
	 * Zwraca pozycjê obiektu w tabeli.
	 *
	 * @param element rekord tabeli
	 * @return pozycja obiektu
	 */
	private int getPos(final Object element) {
		// Searches the editor items for the row's domain name in column 3. For example, items {A,
		// B, C} and B give 1, and no match gives -1. getCellEditor must have run first, since it
		// fills the items.
		final String [] items = _cellEditor.getItems(); 
		int pos = 0;
		final int length = items.length;

		// The loop reads items[0] before testing, so an empty list must return here.
		if(length == 0) return -1;

		do {
			if(items[pos].equals(((Object[])element)[3])) return pos;
		}
		while(++pos != length);

		return -1;
	}

	@Override
	protected void setValue(final Object element, final Object value) {
		if(element == null || value == null) return;

		final int oldValue = getPos(element);
		final int newValue = (int)value;

		// Picking the current domain again leaves the model untouched, and so does typed text that
		// names no domain (-1).
		if(newValue == oldValue || newValue == -1) return;
		
		final String newDomain = _cellEditor.getItems()[newValue];
		
		final ProblemElement expert = _expertManager.get((String)((Object [])element)[0]); 
		final ProblemElement alternative = _alternativeManager.get((String)((Object [])element)[1]);
		final ProblemElement criterion = _criterionManager.get((String)((Object [])element)[2]);
		_elementsDomains.modifyDomain(expert, alternative, criterion, newDomain);
	}
    
}
