/*
 * Reads one chunk at a time from a block's stream into a buffer taken from the file config's pool,
 * then hands it to the file's writer thread. Callers call read, check getCount, then flush. At end
 * of stream the buffer goes straight back to the pool and the count becomes -1.
 */
package app.download.stream;

import com.nearme.thor.core.file.FileDownloadTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Chunk reader of a file download: each chunk goes to the file's writer thread.
 */
public class StreamChunkReader implements StreamChunkSource {

    private final FileDownloadTask fileTask;
    private ResponseByteInfo current;
    private long count;

    public StreamChunkReader(FileDownloadTask fileTask) {
        this.fileTask = fileTask;
    }

    @Override
    public void read(int blockIndex, InputStream inputStream, long position) throws IOException {
        ResponseByteInfo chunk = fileTask.getFileConfig().obtain();
        int n = inputStream.read(chunk.data, 0, chunk.data.length);
        if (n < 0) {
            fileTask.getFileConfig().recycle(chunk);
            current = null;
            count = -1;
            return;
        }
        chunk.taskName = fileTask.getFileKey();
        chunk.index = blockIndex;
        chunk.position = position;
        chunk.length = n;
        current = chunk;
        count = n;
    }

    @Override
    public long getCount() {
        return count;
    }

    @Override
    public void flush() {
        if (current != null) {
            fileTask.sendWriteTask(current);
            // Cleared so that a second flush does not send the same chunk twice.
            current = null;
        }
    }
}
