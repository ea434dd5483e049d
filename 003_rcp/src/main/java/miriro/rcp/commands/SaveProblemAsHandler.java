/*
 * Writes the current problem as XML to a .miriro path the user picks and records it with
 * Activator.problemSave. It returns a non-null marker on success, and null on cancel, an invalid
 * name or a write failure. The confirmation dialog appears unless the call came through the
 * no-argument execute.
 */
package miriro.rcp.commands;

import miriro.rcp.Activator;
import miriro.rcp.nl.Messages;
import miriro.rcp.xml.WriteXML;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SaveProblemAsHandler
        extends AbstractHandler {
    private static final String[] FILTER_NAMES = { Messages.MIRIROFiles };
    private static final String[] FILTER_EXTS = { "*.miriro" };
    /**
     * Marker event: a call whose event is this same object counts as internal. It is created on
     * first use and replaced by each call to execute().
     */
    private ExecutionEvent _auxEvent;

    public Object execute(ExecutionEvent event)
            throws ExecutionException {
        if (this._auxEvent == null) {
            this._auxEvent = new ExecutionEvent();
        }
        Shell shell =
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        FileDialog dlg = new FileDialog(shell, SWT.SAVE);
        dlg.setFilterNames(FILTER_NAMES);
        dlg.setFilterExtensions(FILTER_EXTS);
        // Null means the dialog was cancelled; the method then returns null without any message.
        String fn = dlg.open();

        if (fn != null) {
            // Checked case-insensitively. A name without .miriro is refused, not extended.
            if (fn.toLowerCase().endsWith(".miriro")) {
                try {
                    // problemSave is reached only after WriteXML succeeded, so a failed write
                    // never records fn.
                    new WriteXML(fn);
                    Activator.getDefault().problemSave(fn);

                    // Internal calls through execute() pass _auxEvent and skip the confirmation
                    if (event != null) {
                        if (this._auxEvent != event) {
                            MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),

                                                          Messages.FileSave,
                                                          Messages.FileSaveDescription);
                        }
                    } else {
                        // A null event, as passed by SaveAndCloseProblemHandler, counts as
                        // external and gets the confirmation.
                        MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),

                                                      Messages.FileSave,
                                                      Messages.FileSaveDescription);
                    }

                    // Callers test this marker against null to learn that the save happened.
                    return this._auxEvent;
                } catch (Exception e) {
                    MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),

                                            Messages.SaveError,
                                            Messages.SaveErrorDescription);
                }
            } else {
                MessageDialog.openError(shell, Messages.InvalidFileName,
                                        Messages.InvalidFileNameDescription);
            }
        }
        return null;
    }

    /**
     * Replaces the marker, so the event passed below is recognised as internal and no confirmation
     * appears.
     */
    public Object execute()
            throws ExecutionException {
        this._auxEvent = new ExecutionEvent();
        return execute(this._auxEvent);
    }
}
