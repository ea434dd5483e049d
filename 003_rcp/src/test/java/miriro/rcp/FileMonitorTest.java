/*
 * Checks that the file monitor tells a listener about a deleted file on the UI thread, and tells
 * it nothing about a file whose registration was removed before the deletion.
 */
package miriro.rcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Activator's watch on the open file.
 */
class FileMonitorTest {

	@Test
	void removingAWatchedFileIsToldOnTheUiThreadAndOnlyWhileWatched(@TempDir Path folder) throws Exception {
		// Skipped when no DISPLAY is set, since the notices are checked against a Display that
		// must be created.
		assumeTrue(System.getenv("DISPLAY") != null);
		Display display = Display.getDefault();
		Path open = Files.createFile(folder.resolve("open.miriro"));
		Path closed = Files.createFile(folder.resolve("closed.miriro"));
		List<String> told = new ArrayList<>();
		// Records the file name with whether the call came on this display's thread, so a notice
		// on the UI thread reads "open.mirirotrue".
		FileChangeListener listener = file -> told.add(file.getName() + (Display.getCurrent() == display));
		FileMonitor monitor = FileMonitor.getInstance();
		monitor.addFileChangeListener(listener, open.toString(), 20);
		monitor.addFileChangeListener(listener, closed.toString(), 20);
		// Only the registration for closed.miriro is removed, so deleting it must stay silent.
		monitor.removeFileChangeListener(listener, closed.toString());

		Files.delete(open);
		Files.delete(closed);
		// Pumps the event loop for one second so that notices posted to the UI thread can run; it
		// sleeps only when no event was waiting.
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}

		assertEquals(List.of("open.miriro" + true), told);
		// Unregisters, because getInstance hands every test the same monitor.
		monitor.removeFileChangeListener(listener, open.toString());
	}
}
