/*
 * Publishes one command-enablement variable to the workbench, named by MY_STATE and valued ENABLED
 * or DISABLED. It starts enabled and changes only through toogleEnabled.
 */
package miriro.rcp.commands;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;

public class NewExcelSourceProvider
        extends AbstractSourceProvider {
    public static final String MY_STATE =
            "miriro.rcp.commands.NewExcelSourceProvider.active";
    public static final String ENABLED = "ENABLED";
    public static final String DISABLED = "DISABLED";
    private boolean enabled = true;

    public void dispose() {
    }

    /**
     * A new one-entry map is built from the current flag on every call.
     */
    public Map getCurrentState() {
        Map<String, String> map = new HashMap<String, String>(1);
        String value = this.enabled ? ENABLED : DISABLED;
        map.put(MY_STATE, value);
        return map;
    }

    public String[] getProvidedSourceNames() {
        return new String[] { MY_STATE };
    }

    public void toogleEnabled() {
        this.enabled = (!this.enabled);
        String value = this.enabled ? ENABLED : DISABLED;
        // Firing the change with the new value lets expressions that test MY_STATE re-evaluate at
        // once.
        fireSourceChanged(0, MY_STATE,
                          value);
    }
}
