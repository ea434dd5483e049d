/*
 * Builds the seven toolbar actions, arranges them on the cool bar and keeps their enablement in
 * step with the problem and the editor state. Each action runs a new command handler, created on
 * every run. makeActions creates and registers the actions before subscribing to the Activator's
 * Problem and editor state, and fillCoolBar places those same instances on three toolbars. Change
 * events enable or disable the actions directly and also flip the matching command source
 * provider, so toolbar actions and handler-based commands agree.
 */
package miriro.rcp;

import miriro.dmp.ProblemListener;
import miriro.rcp.commands.NewExcelHandler;
import miriro.rcp.commands.NewExcelSourceProvider;
import miriro.rcp.commands.NewProblemHandler;
import miriro.rcp.commands.ReadExcelHandler;
import miriro.rcp.commands.ReadProblemHandler;
import miriro.rcp.commands.SaveAndCloseProblemHandler;
import miriro.rcp.commands.SaveProblemAsHandler;
import miriro.rcp.commands.SaveProblemHandler;
import miriro.rcp.commands.SaveProblemSourceProvider;
import miriro.rcp.nl.Messages;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.services.ISourceProviderService;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor implements
	ProblemListener, EditorListener {

    /**
     * Created in makeActions and used by fillCoolBar and both change callbacks; they are null
     * until makeActions runs.
     */
    private Action newMIRIROHandler;
    private Action exportMIRIROHandler;
    private Action exportMIRIROAsHandler;
    private Action importMIRIROHandler;
    private Action exportExcelHandler;
    private Action importExcelHandler;
    private Action saveAndCloseHandler;

    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
	super(configurer);
    }

    protected void makeActions(IWorkbenchWindow window) {
	saveAndCloseHandler = new Action() {
	    @Override
	    public void run() {
		try {
		    // execute receives null as its event, so the handler runs without an ExecutionEvent.
		    new SaveAndCloseProblemHandler().execute(null);
		} catch (ExecutionException e) {
		}
	    }
	};

	importExcelHandler = new Action() {
	    public void run() {
		try {
		    new ReadExcelHandler().execute(null);
		} catch (ExecutionException e) {
		}
	    }
	};

	exportExcelHandler = new Action() {
	    public void run() {
		try {
		    new NewExcelHandler().execute(null);
		} catch (ExecutionException e) {
		}
	    }
	};

	newMIRIROHandler = new Action() {
	    @Override
	    public void run() {
		try {
		    new NewProblemHandler().execute(null);
		} catch (ExecutionException e) {
		}
	    }
	};

	importMIRIROHandler = new Action() {
	    public void run() {
		try {
		    new ReadProblemHandler().execute(null);
		} catch (ExecutionException e) {
		}
	    }
	};

	exportMIRIROHandler = new Action() {
	    public void run() {
		try {
		    new SaveProblemHandler().execute(null);
		} catch (ExecutionException e) {
		}
	    }
	};

	exportMIRIROAsHandler = new Action() {
	    public void run() {
		try {
		    new SaveProblemAsHandler().execute(null);
		} catch (ExecutionException e) {
		}
	    }
	};

	// Actions must exist before the listeners are registered. addEditorListener calls editorChange
	// at once, and editorChange uses exportMIRIROHandler and saveAndCloseHandler.
	configureActions();
	registerProblemListeners();
    }

    /**
     * The label doubles as the action id, so two actions with the same label would share an id.
     * register hands the action to the advisor.
     */
    private void configureAction(Action action, String text,
	    String toolTipText, ImageDescriptor imageDescriptor) {
	action.setId(text);
	action.setText(text);
	action.setToolTipText(toolTipText);
	action.setImageDescriptor(imageDescriptor);
	register(action);
    }

    private void configureActions() {
	configureAction(newMIRIROHandler, Messages.NewProblem,
		Messages.NewProblem, Images.NewProblem);
	configureAction(importMIRIROHandler, Messages.OpenProblem,
		Messages.OpenProblem, Images.Import);
	configureAction(exportMIRIROHandler, Messages.SaveProblem,
		Messages.SaveProblem, Images.Export);
	configureAction(exportMIRIROAsHandler, Messages.SaveProblemAs,
		Messages.SaveProblemAs, Images.SaveAs);
	configureAction(importExcelHandler, Messages.ImportXLS,
		Messages.ImportXLS, Images.XLSImport);
	configureAction(exportExcelHandler, Messages.ExportXLS,
		Messages.ExportXLS, Images.XLSExport);
	configureAction(saveAndCloseHandler, Messages.SaveAndClose,
		Messages.SaveAndClose, Images.SaveAndClose);
    }

    /**
     * No menu entries are added; the actions are reachable only from the cool bar.
     */
    protected void fillMenuBar(IMenuManager menuBar) {
    }

    protected void fillCoolBar(ICoolBarManager coolBar) {
	// Three toolbars are added in this order: problem file, Excel, then save and close. Within
	// each toolbar, the order of the add calls sets the order of the buttons.
	IToolBarManager miriroToolBar = new ToolBarManager(SWT.RIGHT | SWT.FLAT);
	coolBar.add(new ToolBarContributionItem(miriroToolBar, Messages.miriro));

	miriroToolBar.add(newMIRIROHandler);
	miriroToolBar.add(importMIRIROHandler);
	miriroToolBar.add(exportMIRIROHandler);
	miriroToolBar.add(exportMIRIROAsHandler);

	IToolBarManager excelToolBar = new ToolBarManager(SWT.RIGHT | SWT.FLAT);
	coolBar.add(new ToolBarContributionItem(excelToolBar, Messages.xls));
	excelToolBar.add(importExcelHandler);
	excelToolBar.add(exportExcelHandler);

	IToolBarManager saveAndCloseToolBar = new ToolBarManager(SWT.RIGHT
		| SWT.FLAT);
	coolBar.add(new ToolBarContributionItem(saveAndCloseToolBar,
		Messages.SaveAndClose));
	saveAndCloseToolBar.add(saveAndCloseHandler);
    }

    private void registerProblemListeners() {
	// Requires a started plugin, because getDefault returns null otherwise.
	Activator.getDefault().getProblem().addProblemListener(this);
	Activator.getDefault().addEditorListener(this);
    }

    @Override
    public void problemChange(String property) {
	// The cast assumes the provider registered under NewExcelSourceProvider.MY_STATE is a
	// NewExcelSourceProvider.
	ISourceProviderService sourceProviderService = PlatformUI
		.getWorkbench().getService(ISourceProviderService.class);
	NewExcelSourceProvider sourceProvider = (NewExcelSourceProvider) sourceProviderService
		.getSourceProvider(NewExcelSourceProvider.MY_STATE);
	String state = (String) sourceProvider.getCurrentState().get(
		NewExcelSourceProvider.MY_STATE);
	// Excel export is enabled only for VALID_PROBLEM and NOT_ALL_EVALUATIONS. toogleEnabled flips
	// the provider rather than setting it, so it is called only when the provider disagrees. With
	// VALID_PROBLEM and state DISABLED, one toggle enables it; with state ENABLED, nothing is
	// called.
	if (ProblemListener.VALID_PROBLEM.equals(property)
		|| ProblemListener.NOT_ALL_EVALUATIONS.equals(property)) {
	    exportExcelHandler.setEnabled(true);
	    if (NewExcelSourceProvider.DISABLED.equals(state)) {
		sourceProvider.toogleEnabled();
	    }
	} else {
	    exportExcelHandler.setEnabled(false);
	    if (NewExcelSourceProvider.ENABLED.equals(state)) {
		sourceProvider.toogleEnabled();
	    }
	}

    }

    @Override
    public void editorChange(String property) {
	ISourceProviderService sourceProviderService = PlatformUI
		.getWorkbench().getService(ISourceProviderService.class);
	SaveProblemSourceProvider sourceProvider = (SaveProblemSourceProvider) sourceProviderService
		.getSourceProvider(SaveProblemSourceProvider.MY_STATE);
	String state = (String) sourceProvider.getCurrentState().get(
		SaveProblemSourceProvider.MY_STATE);

	// CLEAR disables Save and Save and close, DIRTY enables them, and any other value changes
	// nothing; Save As is not touched here. As in problemChange, the provider is toggled only when
	// it disagrees.
	if (EditorListener.CLEAR.equals(property)) {
	    exportMIRIROHandler.setEnabled(false);
	    saveAndCloseHandler.setEnabled(false);
	    if (SaveProblemSourceProvider.ENABLED.equals(state)) {
		sourceProvider.toogleEnabled();
	    }
	} else if (EditorListener.DIRTY.equals(property)) {
	    exportMIRIROHandler.setEnabled(true);
	    saveAndCloseHandler.setEnabled(true);
	    if (SaveProblemSourceProvider.DISABLED.equals(state)) {
		sourceProvider.toogleEnabled();
	    }
	}
    }

}
