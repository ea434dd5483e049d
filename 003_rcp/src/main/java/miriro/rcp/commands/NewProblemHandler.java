/*
 * Starts a new empty problem. execute asks testNew whether the current problem may be discarded,
 * which may switch away from the rating perspective and may ask the user to save. When that is
 * allowed, it switches to the framework perspective and clears the Activator's problem.
 */
package miriro.rcp.commands;

import miriro.dmp.ProblemListener;
import miriro.rcp.Activator;
import miriro.rcp.EditorListener;
import miriro.rcp.nl.Messages;
import miriro.rcp.perspectives.FrameworkPerspective;
import miriro.rcp.perspectives.RatingPerspective;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;

public class NewProblemHandler
        extends AbstractHandler {
    public static final String ID = "miriro.rcp.commands.NewProblem";

    public Object execute(ExecutionEvent event) throws ExecutionException {
        if (testNew()) {
            Activator activator = Activator.getDefault();
            String perspectiveId =
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();

            // Any perspective other than the framework one is left, not only the rating
            // perspective handled in testNew.
            if (!FrameworkPerspective.ID.equals(perspectiveId)) {
                activator.getPerspectiveSwitcher()._framework.run();
            }

            Activator.getDefault().clearProblem();
        }

        // Always returns null, so callers such as SaveAndCloseProblemHandler cannot learn from the
        // result whether the problem was cleared.
        return null;
    }

    /**
     * Returns true when the current problem may be discarded. Any exception ends in false, so the
     * problem is kept.
     */
    private boolean testNew() {
        try {
            boolean open = true;
            Activator activator = Activator.getDefault();
            String perspectiveId =
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();

            // Leaving the rating perspective is tried first. The id is read again because the
            // switch may not take effect, and staying in rating refuses the new problem.
            if (RatingPerspective.ID.equals(perspectiveId)) {
                activator.getPerspectiveSwitcher()._framework.run();
            }

            perspectiveId =
PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();

            if (RatingPerspective.ID.equals(perspectiveId)) {
                return false;
            }

            // Any editor state other than DIRTY lets the problem be discarded without asking.
            if (!EditorListener.DIRTY.equals(Activator.getDefault().getEditorState())) {
                return open;
            }

            // A dirty editor also skips the prompt when testProblemChanges reports ALL_IS_EMPTY
            // and no file is open.
            if (ProblemListener.ALL_IS_EMPTY.equals(activator.getProblem().testProblemChanges(false))) {
                if (!activator.isFileOpen()) {
                    return true;
                }
            }

            // Yes/No/Cancel box
            MessageBox messageBox =
                    new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),

                                   SWT.ICON_WARNING | SWT.YES | SWT.NO | SWT.CANCEL);
            // Yes saves first and proceeds only on a non-null result, No discards, and Cancel or
            // closing aborts.
            messageBox.setMessage(Messages.SaveCurrentProblem);
            int rc = messageBox.open();

            if (SWT.YES == rc) {
                open = false;

                // SaveProblemHandler is created fresh and called through execute(), so its own
                // confirmation dialog is skipped.
                if (new SaveProblemHandler().execute() != null) {
                    open = true;
                }
            } else if (SWT.NO == rc) {
                open = true;
            } else {
                open = false;
            }

            return open;
        } catch (Exception e) {
        }

        return false;
    }
}
