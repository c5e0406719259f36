/*
 * Adapts the engine's Logger2 calls to a DownloadRecord: each level forwards its tag and message
 * unchanged. Logger2's long-named defaults reach the record through these three methods. The
 * folder is only stored and returned by getFolder.
 */
package logging;

import java.io.File;

import app.percent.DownloadRecord;

/**
 * Engine logger of the download client: each line goes to the client's record (debug, info, warn).
 * The folder is the one the client downloads into.
 */
public class DownloadLogAdapter implements Logger2 {

    private final File folder;
    private final DownloadRecord record;

    public DownloadLogAdapter(File folder, DownloadRecord record) {
        this.folder = folder;
        this.record = record;
    }

    public File getFolder() {
        return folder;
    }

    @Override
    public void d(String tag, String msg) {
        record.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        record.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        record.w(tag, msg);
    }
}
