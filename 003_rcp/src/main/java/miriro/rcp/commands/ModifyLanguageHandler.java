/*
 * Switches the language on request: the command parameter miriro.rcp.locale selects en or es,
 * which is stored in the osgi.nl system property before the workbench restarts.
 */
package miriro.rcp.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class ModifyLanguageHandler
        extends AbstractHandler {
    public Object execute(ExecutionEvent event)
            throws ExecutionException {
        String locale = event.getParameter("miriro.rcp.locale");

        // Calling equals on the literal lets a null parameter fall through both branches, so an
        // unknown or missing locale changes nothing and triggers no restart.
        if ("en".equals(locale)) {
            System.setProperty("osgi.nl", "en");
            System.getProperties().put("osgi.nl", "en");
            PlatformUI.getWorkbench().restart();
        } else if ("es".equals(locale)) {
            System.setProperty("osgi.nl", "es");
            System.getProperties().put("osgi.nl", "es");
            PlatformUI.getWorkbench().restart();
        }

        return null;
    }
}
