package miriro.rcp;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

/**
 * Watches files for FileChangeListeners. Each watched file is checked every period milliseconds on
 * a background timer; when it was changed or removed since the last check, the listener is told on
 * the UI thread.
 */
public class FileMonitor {
    private static FileMonitor instance;
    private Timer _timer;
    private List<FileMonitorTask> _tasks;

    private FileMonitor() {
	// A daemon timer, so an open watch never keeps the program alive.
	_timer = new Timer(true);
	_tasks = new LinkedList<FileMonitorTask>();
    }

    public static FileMonitor getInstance() {
	if (instance == null) {
	    instance = new FileMonitor();
	}
	return instance;
    }

    /**
     * Throws FileNotFoundException, and watches nothing, when the file does not exist.
     */
    public void addFileChangeListener(FileChangeListener listener,
	    String fileName, long period) throws FileNotFoundException {
	removeFileChangeListener(listener, fileName);
	FileMonitorTask task = new FileMonitorTask(listener, fileName);
	_tasks.add(task);
	_timer.schedule(task, period, period);
    }

    public void removeFileChangeListener(FileChangeListener listener,
	    String fileName) {
	for (FileMonitorTask task : _tasks) {
	    if (task._listener == listener
		    && task._file.equals(new File(fileName))) {
		task.cancel();
		_tasks.remove(task);
		return;
	    }
	}
    }

    private static class FileMonitorTask extends TimerTask {
	private FileChangeListener _listener;
	private File _file;
	private long _lastModified;

	public FileMonitorTask(FileChangeListener listener, String fileName)
		throws FileNotFoundException {
	    _listener = listener;
	    _file = new File(fileName);
	    if (!_file.exists()) {
		throw new FileNotFoundException(fileName);
	    }
	    _lastModified = _file.lastModified();
	}

	@Override
	public void run() {
	    // A removed file reads as 0.
	    long lastModified = _file.lastModified();
	    if (lastModified != _lastModified) {
		_lastModified = lastModified;
		Display.getDefault().asyncExec(new Runnable() {
		    public void run() {
			_listener.fileChanged(_file);
		    }
		});
	    }
	}
    }
}
