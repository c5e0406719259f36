/*
 * obtain polls a pooled ResponseByteInfo, or makes one sized BUFFER_SIZE, and resets its fields.
 * recycle returns an entry to the pool while it holds fewer than MAX_POOLED.
 */
package app.download.stream;

import java.util.concurrent.ConcurrentLinkedQueue;

import logging.Logger2;

/**
 * Reuses the chunk buffers between the readers and the writer.
 */
public class ByteInfoPool {
    public static final int BUFFER_SIZE = 8192;
    private static final int MAX_POOLED = 64;

    private final Logger2 logger;
    private final ConcurrentLinkedQueue<ResponseByteInfo> pool = new ConcurrentLinkedQueue<>();

    public ByteInfoPool(Logger2 logger) {
        this.logger = logger;
    }

    public ResponseByteInfo obtain() {
        ResponseByteInfo info = pool.poll();
        if (info == null || info.data == null) {
            info = new ResponseByteInfo(BUFFER_SIZE);
        }
        // Only the fields are reset: old bytes stay in data, and length 0 marks none of them as
        // valid.
        info.taskName = null;
        info.index = 0;
        info.position = 0;
        info.length = 0;
        return info;
    }

    public void recycle(ResponseByteInfo info) {
        // ConcurrentLinkedQueue.size is not exact under concurrent use, so the cap is approximate;
        // entries beyond it are dropped.
        if (info != null && info.data != null && pool.size() < MAX_POOLED) {
            pool.offer(info);
        }
    }
}
