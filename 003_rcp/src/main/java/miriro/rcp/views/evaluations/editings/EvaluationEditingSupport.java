package miriro.rcp.views.evaluations.editings;

import java.util.List;

import miriro.dmp.Evaluations;
import miriro.dmp.Problem;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.valuation.Linguistic;
import miriro.valuation.Numeric;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.Label;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Spinner;

/**
 * Klasa edycji ocen.
 *
 */
public class EvaluationEditingSupport extends EditingSupport {

	/** Tabela zawieraj¹ca wyœwietlane rekordy. */
	private final TableViewer _viewer;
	/** Elementy problemu decyzyjnego. */
    private final FrameworkElements _frameworkElements;
	/** Mened¿er ocenianych eksperów. */
	private final ElementManager _expertManager; 
    /** Mened¿er ocenianych kryteriów. */
    private final ElementManager _criterionManager; 
	/** Mened¿er uwzglêdnianych alternatyw. */
	private final ElementManager _alternativeManager; 
	/** Dzedzina domen w problemie decyzyjnym. */
	private final FrameworkDomains _frameworkDomains;
	/** Oceny w problemie decyzyjnym. */
	private final Evaluations _evaluations;
	/** Problem decyzyjny MCDA. */
	private Problem _problem;
	/** Edytor komórki oceny. */
    private CellEditor _cellEditor;
    
	/**
	 * Konstruktor klasy edycji.
	 *
	 * @param viewer tabela ocen
	 */
	public EvaluationEditingSupport(final TableViewer viewer) {
		super(viewer);

		final Activator activator = Activator.getDefault();
		this._problem = activator.getProblem();
    	_evaluations = _problem.getEvaluations();
    	_frameworkElements = _problem.getFramework().getFrameworkElements();
    	_frameworkDomains = _problem.getFramework().getFrameworkDomains();
    	_expertManager = _frameworkElements.getElementManager(ProblemElementType.Expert);
    	_criterionManager = _frameworkElements.getElementManager(ProblemElementType.Criterion);
    	_alternativeManager = _frameworkElements.getElementManager(ProblemElementType.Alternative);
    	_viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(final Object element) {
		
        // In a row, columns 0 to 2 are the element names, 3 is the domain name and 5 is the
        // current valuation. A row without a domain gets no editor, and canEdit already refuses
        // it.
        IDomain domain = null;
        // The editor of the previous edit is done with by now, so its widget is released. A domain
        // without an editor below then gets none, not the disposed one.
        if(_cellEditor != null) _cellEditor.dispose();
        _cellEditor = null;
        // jesli nie ma domeny ocena jest nieedytowalna
        if(((Object [])element)[3] == null) _cellEditor = null;
        else domain = _frameworkDomains.get((String)((Object [])element)[3]); 

		// Items follow the label order, so the combo index is the label index passed to getLabel
		// in setValue.
		if(domain instanceof FuzzySet) {
			final List<Label> labels = ((FuzzySet)domain).getLabels();
            final String [] items = new String[labels.size()];
            for(int i = 0; i < labels.size(); i++)
            	items[i] = labels.get(i).getName();
            _cellEditor = new ComboBoxCellEditor(_viewer.getTable(), items);
		} else if(domain instanceof NumericDomain) {
        	// Type 0 is edited as whole numbers. The min, max and current measure are truncated to
        	// int.
        	if(((NumericDomain)domain).getType() == 0) {
        		_cellEditor = new SpinnerCellEditor(_viewer.getTable()); 
        		((SpinnerCellEditor)_cellEditor).setMinimum((int) ((NumericDomain)domain).getMin());
                ((SpinnerCellEditor)_cellEditor).setMaximum((int) ((NumericDomain)domain).getMax());
        		Numeric valuation = (Numeric) ((Object [])element)[5];
        		if(valuation != null) ((SpinnerCellEditor)_cellEditor).setSelection((int)valuation.getMeasure());
    		} else { 
    			// wartosci rzeczywiste edytowane jako liczby calkowite z dwoma miejscami po przecinku
    			_cellEditor = new SpinnerCellEditor(_viewer.getTable()); 
        		((SpinnerCellEditor)_cellEditor).setMinimum((int) Math.round(((NumericDomain)domain).getMin()*100));
                ((SpinnerCellEditor)_cellEditor).setMaximum((int) Math.round(((NumericDomain)domain).getMax()*100));
                ((SpinnerCellEditor)_cellEditor).setDigits(2);
        		// Other types are scaled by 100, rounded and shown with two digits. Min 0.5 and max
        		// 2.25 become 50 and 225, and a measure of 0.29 becomes 29, shown as 0.29.
        		Numeric valuation = (Numeric) ((Object [])element)[5];
        		if(valuation != null) ((SpinnerCellEditor)_cellEditor).setSelection((int) Math.round(valuation.getMeasure()*100));
    		}
        } else if(domain instanceof IntervalNumericDomain) {
        	
        }
        
		return _cellEditor;
	}
	
	/**
	 * Metoda sprawdza czy komórka jest edytowalna.
	 *
	 * @param element rekord tabeli
	 * @return true, jesli edycja jest dozwolona
	 */
	protected boolean canEdit(final Object element) {
        if(((Object [])element)[3] == null) return false;
		else return true;
	}

	@Override
	protected Object getValue(final Object element) {
		// The answer depends on the editor made by the latest getCellEditor call, since the field
		// is shared across rows.
		if(_cellEditor instanceof ComboBoxCellEditor) {
			return getPos(element);
		} else if(_cellEditor instanceof SpinnerCellEditor) {
			// Returns the spinner value as set in getCellEditor, in hundredths for non-integer
			// domains.
			return ((Spinner) ((SpinnerCellEditor) _cellEditor).getControl()).getSelection();
		} else return null;
	}
    
	/**
	 * Metoda zwraca pozycjê poszczególnych oceny na liœcie etykiet.
	 *
	 * @param element rekord tabeli
	 * @return pozycja na liœcie
	 */
	private int getPos(final Object element) {
		final String [] items = ((ComboBoxCellEditor)_cellEditor).getItems(); 
		int pos = 0;
		final int length = items.length;
		
		if(length == 0) return -1;
		
		// With a combo editor, column 5 must be a Linguistic or null. Null gives -1, so any chosen
		// label counts as a change.
		final Linguistic valuation = (Linguistic) ((Object [])element)[5];
		
		if(valuation != null) {
			do {
				if(items[pos].equals(valuation.getLabel().getName())) return pos;
			}
			while(++pos != length);
		} else return -1;
		
		return -1;
	}

	@Override
	protected void setValue(final Object element, final Object value) {
		if(element == null || value == null) return;
		
		if(_cellEditor instanceof ComboBoxCellEditor) { 
			final int oldValue = getPos(element); 
			int newValue = (int)value;
			
			// -1 means no label was chosen, e.g. text typed that names no label, so nothing changes.
			if(newValue == oldValue || newValue < 0) return;
			
			final ProblemElement expert = _expertManager.get((String)((Object [])element)[0]); 
			final ProblemElement alternative = _alternativeManager.get((String)((Object [])element)[1]);
			final ProblemElement criterion = _criterionManager.get((String)((Object [])element)[2]);

			final FuzzySet domain = (FuzzySet)_frameworkDomains.get((String)((Object [])element)[3]);
			final Linguistic valuation = new Linguistic(domain, domain.getLabel(newValue));
			
            _evaluations.setEvaluation(expert, alternative, criterion, valuation);
		} else if(_cellEditor instanceof SpinnerCellEditor) { 
			// There is no unchanged check here, so every spinner commit writes an evaluation.
			int newValue = (int)value;
			final ProblemElement expert = _expertManager.get((String)((Object [])element)[0]); 
			final ProblemElement alternative = _alternativeManager.get((String)((Object [])element)[1]);
			final ProblemElement criterion = _criterionManager.get((String)((Object [])element)[2]);

			final NumericDomain domain = (NumericDomain)_frameworkDomains.get((String)((Object [])element)[3]);
			Numeric valuation;
			// Non-integer domains divide back by 100, so 137 is stored as 1.37. Zero is the same
			// either way and is stored as is.
			if(domain.getType() != 0 && newValue != 0) valuation = new Numeric(domain, newValue/100.0);
			else valuation = new Numeric(domain, newValue);
			
			_evaluations.setEvaluation(expert, alternative, criterion, valuation);
		}

}
}
