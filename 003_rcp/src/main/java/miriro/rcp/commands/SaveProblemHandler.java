/*
 * Saves the current problem as XML through WriteXML to the path the Activator already holds, and
 * falls back to SaveProblemAsHandler when there is no path yet. The result is a non-null marker
 * only after a successful write. NewProblemHandler and the open handlers rely on that to continue
 * after the user chose Yes.
 */
package miriro.rcp.commands;

import miriro.rcp.Activator;
import miriro.rcp.nl.Messages;
import miriro.rcp.xml.WriteXML;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SaveProblemHandler
        extends AbstractHandler {
    /**
     * Plays the same marker role as in SaveProblemAsHandler: an event identical to it marks an
     * internal call.
     */
    private ExecutionEvent _auxEvent;

    public Object execute(ExecutionEvent event)
            throws ExecutionException {
        if (this._auxEvent == null) {
            this._auxEvent = new ExecutionEvent();
        }
        Shell shell =
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        String fn = Activator.getDefault().getFilePath();

        if (fn != null) {
            // A held path not ending in .miriro, in any letter case, is refused rather than
            // rewritten.
            if (fn.toLowerCase().endsWith(".miriro")) {
                try {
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
                        MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),

                                                      Messages.FileSave,
                                                      Messages.FileSaveDescription);
                    }

                    return this._auxEvent;
                } catch (Exception e) {
                    MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),

                                            Messages.SaveError,
                                            Messages.SaveErrorDescription);
                    return null;
                }
            } else {
                MessageDialog.openError(shell, Messages.InvalidFileName,
                                        Messages.InvalidFileNameDescription);
                return null;
            }
        } else if (this._auxEvent != event) {
            return new SaveProblemAsHandler().execute(event);
        }
        return new SaveProblemAsHandler().execute();
    }

    /**
     * Used by the discard prompts: the fresh marker makes the call internal, so no confirmation is
     * shown on success.
     */
    public Object execute()
            throws ExecutionException {
        this._auxEvent = new ExecutionEvent();
        return execute(this._auxEvent);
    }
}
