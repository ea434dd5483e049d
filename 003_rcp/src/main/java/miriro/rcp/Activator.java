/*
 * Holds the application's single Problem and its editor state, and keeps the window title, the
 * open file path and a file watch in step with them. The constructor points ProblemConfiguration
 * at the operators and methods folders under the working directory, then creates the Problem and
 * subscribes to it. A problem change moves the state from CLEAR to DIRTY and puts an asterisk in
 * front of the title. Saving, opening or clearing sets it back to CLEAR, and each state change is
 * pushed to the registered EditorListeners. If the watched file is deleted, the user is told and
 * the problem is left unsaved with no path.
 */
package miriro.rcp;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;

import miriro.dmp.Problem;
import miriro.dmp.ProblemConfiguration;
import miriro.dmp.ProblemListener;
import miriro.rcp.nl.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin implements ProblemListener,
	FileChangeListener {
    public static final String PLUGIN_ID = "miriro.rcp"; //$NON-NLS-1$
    /**
     * Set in start and set back to null in stop, so getDefault returns null outside that span.
     */
    private static Activator plugin;
    private Problem _problem;
    /**
     * True only while clearProblem runs, so change events raised by clearing do not mark the
     * problem dirty.
     */
    private boolean _cleaning = false;
    private String _filePath;
    private String _editorState;
    private List<EditorListener> _listeners;
    private ProblemConfiguration _problemConfiguration;
    private String _aggregationOperatorsPath;
    private String _methodsPath;
    private PerspectiveSwitcher _perspectiveSwitcher;

    public Activator() {
	_filePath = null;
	_editorState = EditorListener.CLEAR;
	_listeners = new LinkedList<EditorListener>();

	_problemConfiguration = ProblemConfiguration.getInstance();

	// With user.dir /work and separator / this gives /work/operators; the methods folder below is
	// built the same way.
	_aggregationOperatorsPath = System.getProperty("user.dir")
		+ System.getProperty("file.separator") + "operators";
	_problemConfiguration
		.setAggregationOperatorsPath(_aggregationOperatorsPath);

	_methodsPath = System.getProperty("user.dir")
		+ System.getProperty("file.separator") + "methods";
	_problemConfiguration.setMethodsPath(_methodsPath);

	_problem = new Problem();
	_problem.addProblemListener(this);

	// No listener can be registered yet, so this only sets the state to CLEAR.
	notifyEditorChange(EditorListener.CLEAR);
    }

    public Problem getProblem() {
	return _problem;
    }

    private void notifyEditorChange(String property) {
	_editorState = property;
	for (EditorListener listener : _listeners) {
	    listener.editorChange(_editorState);
	}
    }

    public void addEditorListener(EditorListener listener) {
	_listeners.add(listener);
	// Replays the current state at once, so a new listener starts in step without waiting for the
	// next change.
	listener.editorChange(_editorState);
    }

    public void removeEditorListener(EditorListener listener) {
	_listeners.remove(listener);
    }

    public void problemSave(String fn) {
	_filePath = fn;
	Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
		.getShell();
	shell.setText(Messages.miriro + " - " + fn); //$NON-NLS-1$
	notifyEditorChange(EditorListener.CLEAR);
    }

    /**
     * Stops watching the previous path first. It then either adopts fn through problemSave and
     * watches it, or, for null, forgets the path and marks the title unsaved while leaving the
     * editor state as it is.
     */
    public void fileOpen(String fn) {
	Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
		.getShell();

	if (_filePath != null) {
	    FileMonitor.getInstance().removeFileChangeListener(this, _filePath);
	}
	if (fn != null) {
	    problemSave(fn);
	    try {
		FileMonitor.getInstance().addFileChangeListener(this, fn, 1000L);
	    } catch (FileNotFoundException e) {
	    }
	} else {
	    _filePath = null;
	    shell.setText("* " + Messages.miriro); //$NON-NLS-1$
	}
    }

    public void setPerspectiveSwitcher(PerspectiveSwitcher perspectiveSwitcher) {
	_perspectiveSwitcher = perspectiveSwitcher;
    }

    public PerspectiveSwitcher getPerspectiveSwitcher() {
	return _perspectiveSwitcher;
    }

    public boolean isFileOpen() {
	if (_filePath != null) {
	    return true;
	}
	return false;
    }

    public String getEditorState() {
	return _editorState;
    }

    public String getFilePath() {
	return _filePath;
    }

    public void clearProblem() {
	// Raised before clear so problemChange ignores whatever clearing triggers, and lowered only
	// after the state is back to CLEAR.
	_cleaning = true;
	_problem.clear();
	if (_filePath != null) {
	    FileMonitor.getInstance().removeFileChangeListener(this, _filePath);
	}
	_filePath = null;
	Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
		.getShell();
	shell.setText(Messages.miriro);
	notifyEditorChange(EditorListener.CLEAR);
	_cleaning = false;
    }

    @Override
    public void start(BundleContext context) throws Exception {
	super.start(context);
	plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
	if (_filePath != null) {
	    FileMonitor.getInstance().removeFileChangeListener(this, _filePath);
	}
	plugin = null;
	super.stop(context);
    }

    public static Activator getDefault() {
	return plugin;
    }

    public static ImageDescriptor getImageDescriptor(String path) {
	return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    @Override
    public void problemChange(String property) {
	if (_cleaning)
	    return;

	// Example: the first change after a save turns CLEAR into DIRTY and the title miriro - a.mrr
	// into * miriro - a.mrr; later changes find the leading asterisk and leave the title alone.
	if (EditorListener.CLEAR.equals(_editorState)) {
	    notifyEditorChange(EditorListener.DIRTY);
	}

	if (EditorListener.DIRTY.equals(_editorState)) {
	    // Display.getCurrent is null off the UI thread, and then, as without a running workbench,
	    // the title is left untouched.
	    Display display = Display.getCurrent();
	    if (display != null && PlatformUI.isWorkbenchRunning()) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		String oldText = shell.getText();
		if (!shell.getText().startsWith("*")) {
		    shell.setText("* " + oldText); //$NON-NLS-1$
		}
	    }
	}
    }

    @Override
    public void fileChanged(File file) {
	// Only deletion is handled; a file that still exists is ignored. The state is set to DIRTY
	// before fileOpen(null), which still finds _filePath set and so removes the watch before
	// clearing the path.
	if (file.exists() == false) {
	    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	    MessageDialog.openInformation(shell, Messages.FileRemove,
		    Messages.FileRemove);
	    shell.setText("* " + Messages.miriro); //$NON-NLS-1$
	    notifyEditorChange(EditorListener.DIRTY);
	    fileOpen(null);
	}
    }
}
