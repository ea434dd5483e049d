/*
 * Configures the main workbench window and the check that runs at shutdown. preWindowOpen sets the
 * size, title and bars. postWindowOpen places a CBanner in the top trim and then builds the
 * contents, which creates a PerspectiveSwitcher in that banner and hands it to the Activator. A
 * workbench listener added there decides at shutdown whether an unsaved problem must be saved
 * first.
 */
package miriro.rcp;

import miriro.dmp.ProblemListener;
import miriro.rcp.commands.SaveProblemHandler;
import miriro.rcp.nl.Messages;
import miriro.rcp.perspectives.FrameworkPerspective;
import miriro.rcp.perspectives.GatheringPerspective;
import miriro.rcp.perspectives.RatingPerspective;

import org.eclipse.e4.ui.workbench.renderers.swt.TrimmedPartLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends
	WorkbenchWindowAdvisor {

    public ApplicationWorkbenchWindowAdvisor(
	    IWorkbenchWindowConfigurer configurer) {
	super(configurer);
    }

    public ActionBarAdvisor createActionBarAdvisor(
	    IActionBarConfigurer configurer) {
	return new ApplicationActionBarAdvisor(configurer);
    }

    public void preWindowOpen() {
	IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
	configurer.setInitialSize(new Point(1024, 700));
	configurer.setTitle("miriro"); //$NON-NLS-1$
	configurer.setShowCoolBar(true);
	configurer.setShowStatusLine(false);

	PlatformUI.getPreferenceStore().setValue(
		IWorkbenchPreferenceConstants.SHOW_TRADITIONAL_STYLE_TABS, false);

	configurer.setShowPerspectiveBar(false);

	// Lists the three perspective ids, comma separated, in the order framework, gathering, rating.
	String perspectives = FrameworkPerspective.ID + "," + GatheringPerspective.ID + "," + RatingPerspective.ID; //$NON-NLS-1$ //$NON-NLS-2$
	PlatformUI.getPreferenceStore().setValue(
		IWorkbenchPreferenceConstants.PERSPECTIVE_BAR_EXTRAS, perspectives);

    }

    /**
     * Eclipse 4 never calls createWindowContents and its window has no CBanner. The banner is put
     * into the window's top trim, which the window lays out, and the contents are made from here.
     */
    @Override
    public void postWindowOpen() {
	Shell shell = getWindowConfigurer().getWindow().getShell();
	new CBanner(((TrimmedPartLayout) shell.getLayout()).top, SWT.NONE);
	// The banner must exist before this call, because createWindowContents looks it up through
	// findTopBanner; each call to postWindowOpen adds one more.
	createWindowContents(shell);
    }

    @Override
    public void createWindowContents(Shell shell) {
	super.createWindowContents(shell);

	CBanner banner = findTopBanner(shell);
	PerspectiveSwitcher perspectiveSwitcher = new PerspectiveSwitcher(
		getWindowConfigurer().getWindow(), banner);
	// Stored on the Activator so other code can reach it through getPerspectiveSwitcher.
	Activator.getDefault().setPerspectiveSwitcher(perspectiveSwitcher);

	perspectiveSwitcher.fillBanner();

	PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
	    @Override
	    public boolean preShutdown(IWorkbench workbench, boolean forced) {
		try {
		    boolean exit = true;
		    Activator miriroActivator = Activator.getDefault();

		    if (!EditorListener.DIRTY.equals(Activator.getDefault()
			    .getEditorState())) {
			return exit;
		    }

		    if (!ProblemListener.ALL_IS_EMPTY.equals(miriroActivator.getProblem()
			    .testProblemChanges(false))
			    || miriroActivator.isFileOpen()) {

			MessageBox messageBox = new MessageBox(PlatformUI
				.getWorkbench().getActiveWorkbenchWindow()
				.getShell(), SWT.ICON_WARNING | SWT.YES
				| SWT.NO | SWT.CANCEL);
			messageBox.setMessage(Messages.SaveCurrentProblem);
			int rc = messageBox.open();
			// Yes closes only if the save returns a non-null result, and a null result keeps the
			// window open. No closes without saving. Cancel, or closing the box, keeps the window
			// open.
			if (SWT.YES == rc) {
			    exit = false;
			    SaveProblemHandler saveProblemHandler = new SaveProblemHandler();
			    Object result = saveProblemHandler.execute();
			    if (result != null) {
				exit = true;
			    }
			} else if (SWT.NO == rc) {
			    exit = true;
			} else {
			    exit = false;
			}
		    }

		    return exit;
		} catch (Exception e) {
		    // Without a prompt or a save nothing tells whether unsaved changes may be dropped,
		    // so the application stays open.
		    return false;
		}
	    }

	    @Override
	    public void postShutdown(IWorkbench workbench) {

	    }
	});
    }

    /**
     * Requires exactly one CBanner in the shell's top trim. Otherwise it throws
     * IllegalStateException.
     */
    private CBanner findTopBanner(Shell shell) {
	// The cast assumes the Eclipse 4 trimmed layout that postWindowOpen also relies on.
	Control[] children = ((TrimmedPartLayout) shell.getLayout()).top.getChildren();
	CBanner result = null;
	for (Control child : children) {
	    if (child instanceof CBanner) {
		if (result != null) {
		    throw new IllegalStateException("More than one CBanner."); //$NON-NLS-1$
		}
		result = (CBanner) child;
	    }
	}
	if (result == null) {
	    throw new IllegalStateException("No CBanner."); //$NON-NLS-1$
	}
	return result;
    }
}
