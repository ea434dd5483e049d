/*
 * Exports the unification table to an .xls file when a widget is selected, but only after
 * setUnification has supplied the table. The constructor captures the workbench shell and the
 * current problem's expert, alternative and criterion managers once, so later checks run against
 * those captured objects. On selection, widgetSelected checks the problem and stops at the first
 * failed check with an error dialog. It then shows a list dialog to pick the kind of values, a
 * save dialog to pick the file, runs the matching writer, and reports either failure or success.
 */
package miriro.rcp.views.rating.steps.unification.listeners;

import java.util.LinkedList;
import java.util.List;

import miriro.dmp.Problem;
import miriro.dmp.adjustments.Adjustments;
import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.framework.Framework;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.rcp.excel.unification.WriteDeltaExcel;
import miriro.rcp.excel.unification.WriteTwoTupleExcel;
import miriro.rcp.excel.unification.WriteUnificationExcel;
import miriro.rcp.nl.Messages;
import miriro.valuation.UnifiedValuation;
import miriro.valuation.domain.IDomain;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

public class ExportUnification extends SelectionAdapter {
	
	/**
	 * Names and extensions are paired by index, so the single Excel filter offers only files
	 * ending in .xls.
	 */
	private static final String[] FILTER_NAMES = {Messages.ExcelFilter};
	private static final String[] FILTER_EXTS = {"*.xls"};
	
	private Shell _shell;	
	private Activator _activator;
	private Problem _problem;
	private Framework _framework;
	private FrameworkElements _frameworkElements;
	private ElementManager _expertManager;
	private ElementManager _alternativeManager;
	private ElementManager _criterionManager;
	/**
	 * Rows of the unified table, whose column 3 decides whether unified values can be offered; it
	 * stays null until setUnification is called, and while it is null a selection does nothing.
	 */
	private Object[][] _unification;
	
	public ExportUnification() {
		// Needs an active workbench window when the listener is constructed.
		_shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();	
		_activator = Activator.getDefault();
		
		_problem = _activator.getProblem();
		_framework = _problem.getFramework();
		_frameworkElements = _framework.getFrameworkElements();
		
		_expertManager = _frameworkElements.getElementManager(ProblemElementType.Expert);
		_alternativeManager = _frameworkElements.getElementManager(ProblemElementType.Alternative);
		_criterionManager = _frameworkElements.getElementManager(ProblemElementType.Criterion);
		
		_unification = null;
	}
	
    @Override
    public void widgetSelected(SelectionEvent e) {
    	if (_unification != null) {	
    		// Checks run in a fixed order (experts, alternatives, criteria, then domains), and
    		// only the first failure is reported.
    		if (_expertManager.getAll().length == 0) {
    			MessageDialog.openError(_shell, Messages.InvalidProblem, Messages.EmptyExperts);				
    		}
    		else if (_alternativeManager.getAll().length == 0) {
    			MessageDialog.openError(_shell, Messages.InvalidProblem, Messages.EmptyAlternatives);
    		}
    		else if (_criterionManager.getAll().length == 0) {
    			MessageDialog.openError(_shell, Messages.InvalidProblem, Messages.EmptyCriteria);				
    		}
    		else {
    			FrameworkDomains frameworkDomains = _framework.getFrameworkDomains();
    			IDomain[] domains = frameworkDomains.getAllDomains();
    			if (domains.length == 0) {
    				MessageDialog.openError(_shell, Messages.InvalidProblem, Messages.EmptyDomains);
    			}
    			else {    		
		        	Adjustments adjustments = _problem.getAdjustments();
		        	ElementsDomains elementsDomains = adjustments.getElementsDomains();		        	
		 			// Every expert, alternative and criterion triple must have a domain; with 2
		 			// experts, 3 alternatives and 4 criteria this makes up to 24 lookups, and the
		 			// first missing one names its triple in the error and aborts the export.
		 			for (ProblemElement expert : _expertManager.getAll()) {
		        		for (ProblemElement alternative : _alternativeManager.getAll()) {
	        				for (ProblemElement criterion : _criterionManager.getAll()) {
	        					Object[] generateDomain = elementsDomains.generateDomain(expert, alternative, criterion);
	        					if (generateDomain == null) {
	        						MessageDialog.openError(_shell, Messages.InvalidProblem, Messages.InexistentDomainForValues + " (" + expert + ", " + alternative + ", " + criterion + ")");
	        						return;
	        					}
	        				}
	            		}
		        	}
	        		ListDialog ld = new ListDialog(_shell);
	    			ld.setAddCancelButton(true);
	    	        ld.setContentProvider(new ArrayContentProvider());
	    	        ld.setLabelProvider(new LabelProvider());
	    	        List<String> options = new LinkedList<>();
	    	        // The unification option is listed only when the first row's column 3 holds a
	    	        // UnifiedValuation; the two-tuple and delta options are always listed.
	    	        if (_unification[0][3] instanceof UnifiedValuation) options.add(Messages.UnificationValues);
	    	        options.add(Messages.TwoTupleValues);
	    	        options.add(Messages.DeltaValues);
	    	        ld.setInput(options.toArray());
	    	        // All options start selected, but only the first entry of the result is used
	    	        // to choose the writer.
	    	        ld.setInitialSelections(options.toArray());
	    	        int open = ld.open();
	    	        if (open == Window.OK) {
	    	        	String result = (String) ld.getResult()[0];
	    	        	FileDialog dlg = new FileDialog(_shell, SWT.SAVE);
	    	            dlg.setFilterNames(FILTER_NAMES);
	    	            dlg.setFilterExtensions(FILTER_EXTS);
	    	            String fn = dlg.open();
	    	            if (fn != null) {
	    	            	// The extension check ignores case, so "Report.XLS" passes while
	    	            	// "report.xlsx" gets an error and nothing is written.
	    	            	if (!fn.toLowerCase().endsWith(".xls")) MessageDialog.openError(_shell, Messages.InvalidFileName, Messages.InvalidFileNameDescription);
	    	            	else {
	    	            		// Each writer does its work in its constructor; any exception it
	    	            		// throws is caught here and only switches the final message to the
	    	            		// failure dialog.
	    	            		boolean error = false;	    	            		
	    	            		if (Messages.UnificationValues.equals(result)) {
	    	            			try {
										new WriteUnificationExcel(fn, _unification);
									} catch (Exception e1) {
										error = true;
									}
	    	            		}
	    	            		else if (Messages.TwoTupleValues.equals(result)) {
	    	            			try {
										new WriteTwoTupleExcel(fn, _unification);
									} catch (Exception e1) {
										error = true;
									}
	    	            		}
	    	            		else if (Messages.DeltaValues.equals(result)) {
	    	            			try {
										new WriteDeltaExcel(fn, _unification);
									} catch (Exception e1) {
										error = true;
									}
	    	            		}
	    	            		if (error) MessageDialog.openError(_shell, Messages.GenerationFail, Messages.GenerationFailDescription);
	    	            		else MessageDialog.openInformation(_shell, Messages.FileSave, Messages.FileSaveDescription);
	    	            	}
	    	            }	    	        	
	    	        }
    			}
    		}      
    	}   	
    }
    
    /**
     * Must be called before a selection has any effect; the array reference is stored as given.
     */
    public void setUnification(Object[][] unification) {
    	_unification = unification;
    }
    
    public Object[][] getUnification() {
    	return _unification;
    }
}
