/*
 * Imports a problem from an .xls file chosen by the user. testOpen first decides whether the
 * current problem may be replaced, prompting to save when it has unsaved changes. Then the open
 * dialog runs, the framework perspective is made active, and the ReadExcel constructor fills the
 * Activator's problem. A failed read clears the problem, and after any attempted read fileOpen is
 * called with null rather than the chosen path.
 */
package miriro.rcp.commands;

import miriro.dmp.ProblemListener;
import miriro.rcp.Activator;
import miriro.rcp.EditorListener;
import miriro.rcp.excel.ReadExcel;
import miriro.rcp.nl.Messages;
import miriro.rcp.perspectives.FrameworkPerspective;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;

public class ReadExcelHandler
        extends AbstractHandler {
    /**
     * The dialog filters on *.xls, but the chosen name is not checked afterwards.
     */
    private static final String[] FILTER_NAMES = { Messages.ExcelFilter };
    private static final String[] FILTER_EXTS = { "*.xls" };

    public Object execute(ExecutionEvent event)
            throws ExecutionException {
        if (testOpen()) {
            FileDialog dlg =
                    new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),

                                   SWT.OPEN);
            dlg.setFilterNames(FILTER_NAMES);
            dlg.setFilterExtensions(FILTER_EXTS);
            // A cancelled dialog gives null, and the command ends with nothing changed.
            String fn = dlg.open();

            if (fn != null) {
                Activator activator = Activator.getDefault();
                String perspectiveId =
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();

                // Any other perspective is left before reading. The id is read again, and the file
                // is read only if the framework perspective is really active; otherwise the chosen
                // file is ignored without a message.
                if (!FrameworkPerspective.ID.equals(perspectiveId)) {
                    activator.getPerspectiveSwitcher()._framework.run();
                }

                perspectiveId = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();

                if (FrameworkPerspective.ID.equals(perspectiveId)) {
                    try {
                        // The ReadExcel constructor does the reading; this one-argument form
                        // differs from the two-argument call used for .miriro files.
                        new ReadExcel(fn);
                    } catch (Exception e) {
                        // As in ReadProblemHandler, the problem a failed read may have partly
                        // filled is cleared.
                        MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),

                                                      Messages.WrongFile,
                                                      Messages.FileReadingFailed);
                        activator.getProblem().clear();
                    }
                    // Called after success and failure alike, with null instead of fn, so the .xls
                    // path is never passed on as the problem's file.
                    Activator.getDefault().fileOpen(null);
                }
            }
        }
        return null;
    }

    /**
     * Same check as NewProblemHandler.testNew, without the perspective step. It returns true when
     * nothing unsaved is at stake; otherwise the Yes/No/Cancel answer decides. Any exception ends
     * in false.
     */
    private boolean testOpen() {
        try {
            boolean open = true;
            Activator activator = Activator.getDefault();

            // Any editor state other than DIRTY lets the import proceed without a prompt.
            if (!EditorListener.DIRTY.equals(Activator.getDefault().getEditorState())) {
                return open;
            }

            // Even with a dirty editor, an ALL_IS_EMPTY change report with no file open also skips
            // the prompt.
            if (ProblemListener.ALL_IS_EMPTY.equals(activator.getProblem().testProblemChanges(false))) {
                if (!activator.isFileOpen()) {
                    return true;
                }
            }

            // Yes/No/Cancel box
            MessageBox messageBox =
                    new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),

                                   SWT.ICON_WARNING | SWT.YES | SWT.NO | SWT.CANCEL);
            messageBox.setMessage(Messages.SaveCurrentProblem);
            int rc = messageBox.open();

            // SaveProblemHandler returns non-null only when the file was written, so Yes proceeds
            // only after a successful save. No proceeds without saving.
            if (SWT.YES == rc) {
                open = false;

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
