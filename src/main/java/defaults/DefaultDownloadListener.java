/*
 * Gives requests a listener that is never null: the block start, block end and file end callbacks
 * are all empty, so calling them has no effect.
 */
package defaults;

import app.download.listener.DownloadListener;

import com.nearme.thor.core.block.BlockResponse;
import com.nearme.thor.core.file.FileCall;
import com.nearme.thor.core.file.FileResponse;

/**
 * Listener of a request that set none: it does nothing.
 */
public class DefaultDownloadListener implements DownloadListener {
    @Override
    public void onBlockStart(FileCall fileCall, BlockResponse blockResponse) {
    }

    @Override
    public void onBlockEnd(FileCall fileCall, BlockResponse blockResponse) {
    }

    @Override
    public void onFileEnd(FileCall fileCall, FileResponse fileResponse) {
    }
}
