/*
 * A SplitStrategy made for one FileDownloadTask; apply has an empty body, so calling it between
 * block calls changes nothing.
 */
package strategy;

import com.nearme.thor.core.file.FileDownloadTask;

/**
 * Re-splitting of a file's remaining blocks while it downloads. Blocks are planned once, before
 * the download starts (app.download.split), and handed out in order from the file's queue, so
 * this step leaves the queue as it is.
 */
public class SecondSplitStrategy implements SplitStrategy {
    private final FileDownloadTask task;

    public SecondSplitStrategy(FileDownloadTask task) {
        this.task = task;
    }

    @Override
    public void apply() {
    }
}
