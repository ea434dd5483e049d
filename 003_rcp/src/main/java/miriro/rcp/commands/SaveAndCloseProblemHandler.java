/*
 * Saves the current problem and then starts a new one through NewProblemHandler. With a known path
 * the XML is written there directly; without one, SaveProblemAsHandler asks for a path first. A
 * non-null result means the direct save succeeded.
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

public class SaveAndCloseProblemHandler
        extends AbstractHandler {
    /**
     * Serves only as a non-null result marker and is never compared with the incoming event.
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
            // Only a current path ending in .miriro, in any case, is written directly. Any other
            // path is refused.
            if (fn.toLowerCase().endsWith(".miriro")) {
                try {
                    new WriteXML(fn);
                    Activator.getDefault().problemSave(fn);

                    // NewProblemHandler runs its own discard check, so the problem is cleared only
                    // if that check allows it; the marker is returned either way.
                    new NewProblemHandler().execute(null);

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
        } else if (new SaveProblemAsHandler().execute(null) != null) {
            // SaveProblemAsHandler gets a null event and so shows its confirmation.
            // NewProblemHandler.execute always returns null, so this branch returns null.
            return new NewProblemHandler().execute(null);
        }

        return null;
    }

    public Object execute()
            throws ExecutionException {
        this._auxEvent = new ExecutionEvent();
        return execute(this._auxEvent);
    }
}
