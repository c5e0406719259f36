/*
 * Wraps a response stream so reads can be slowed to a byte rate and stopped from another thread.
 * Every read path ends in read(byte[], int, int). Once cancel has run, that method returns end of
 * stream. Otherwise it reads from the wrapped stream and passes the byte count to throttle, which
 * sleeps until the bytes counted in the current window fit the limiter's rate.
 */
package app.download.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import logging.Logger2;

/**
 * A response stream that can be capped in speed (bytes per second from its SpeedLimiter; 0 or less
 * = no cap) and cancelled from another thread (reads then end).
 */
public class LimitInputStream extends FilterInputStream {

    public interface SpeedLimiter {
        int getSpeedLimit();

        int getLimitVersion();
    }

    private SpeedLimiter limiter;
    private String tag;
    private Logger2 logger;
    /**
     * Volatile, so a cancel on another thread is seen by the next read on the reading thread.
     */
    private volatile boolean canceled;
    private long windowStart = System.currentTimeMillis();
    private long windowBytes;

    public LimitInputStream(InputStream in) {
        super(in);
    }

    public LimitInputStream setLimiter(SpeedLimiter limiter) {
        this.limiter = limiter;
        return this;
    }

    public LimitInputStream setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public LimitInputStream setLogger(Logger2 logger) {
        this.logger = logger;
        return this;
    }

    public void cancel() {
        canceled = true;
        if (logger != null) {
            logger.w(tag, "stream canceled");
        }
    }

    @Override
    public int read() throws IOException {
        // Goes through the array read so that cancel and throttle also apply to single-byte reads.
        // The mask turns a byte such as 0xFF into 255 instead of -1, so it is not taken for end of
        // stream.
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (canceled) {
            return -1;
        }
        int n = super.read(b, off, len);
        if (n > 0) {
            throttle(n);
        }
        return n;
    }

    private void throttle(int n) {
        SpeedLimiter current = limiter;
        // The limiter is read once, so the null check and the call use the same object; no limiter
        // counts as no cap.
        int limit = current == null ? 0 : current.getSpeedLimit();
        if (limit <= 0) {
            return;
        }
        windowBytes += n;
        long elapsed = System.currentTimeMillis() - windowStart;
        // Milliseconds the window's bytes should have taken. At a limit of 1000 bytes/s, 500 bytes
        // after 200 ms give expected 500, so the read sleeps 300 ms.
        long expected = windowBytes * 1000L / limit;
        if (expected > elapsed) {
            try {
                Thread.sleep(expected - elapsed);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it; the read then
                // returns without the rest of the delay.
                Thread.currentThread().interrupt();
            }
        }
        // Starts a new window once more than a second had passed before the sleep, so an old
        // stretch stops skewing the rate.
        if (elapsed > 1000) {
            windowStart = System.currentTimeMillis();
            windowBytes = 0;
        }
    }
}
