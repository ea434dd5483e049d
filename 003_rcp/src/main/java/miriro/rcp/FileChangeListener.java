package miriro.rcp;

import java.io.File;

/**
 * Implemented by Activator, which registers with FileMonitor for the open file.
 */
interface FileChangeListener {
    /**
     * Called to notify a {@code FileChangeListener} that the file has changed.
     */
    void fileChanged(File file);

}
