package miriro.rcp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The application miriro.rcp.application: runs the workbench until it is closed or restarted.
 */
public class Application implements IApplication {

    /**
     * File in the working folder that keeps the language of a restart. ModifyLanguageHandler puts
     * the chosen language into osgi.nl and restarts; the start script starts the program again
     * with -nl set to the content of this file.
     */
    private static final String LANGUAGE_FILE = "language"; //$NON-NLS-1$

    public Object start(IApplicationContext context) throws Exception {
	Display display = PlatformUI.createDisplay();
	try {
	    int returnCode = PlatformUI.createAndRunWorkbench(display,
		    new ApplicationWorkbenchAdvisor());
	    if (returnCode == PlatformUI.RETURN_RESTART) {
		Files.write(Paths.get(LANGUAGE_FILE), System.getProperty("osgi.nl") //$NON-NLS-1$
			.getBytes(StandardCharsets.UTF_8));
		return IApplication.EXIT_RESTART;
	    }
	    return IApplication.EXIT_OK;
	} finally {
	    display.dispose();
	}
    }

    public void stop() {
	if (!PlatformUI.isWorkbenchRunning()) {
	    return;
	}
	final IWorkbench workbench = PlatformUI.getWorkbench();
	final Display display = workbench.getDisplay();
	display.syncExec(new Runnable() {
	    public void run() {
		if (!display.isDisposed()) {
		    workbench.close();
		}
	    }
	});
    }
}
