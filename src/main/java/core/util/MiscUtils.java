/*
 * Numeric, stream and threading helpers: a percentage rounded to one decimal, a loop that fills a
 * buffer from a stream, and a factory for named threads.
 */
package core.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.concurrent.ThreadFactory;

public class MiscUtils {

    public static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("0.0");

    public static float percentOf(long part, long total) {
        // A zero total returns 0 instead of dividing; otherwise 1 of 3 gives 33.333…, formatted as
        // "33.3" and parsed back to 33.3f.
        if (total == 0) {
            return 0.0f;
        }
        float percent = (((float) part) * 100.0f) / ((float) total);
        if (!Float.isNaN(percent)) {
            try {
                // DecimalFormat uses the default locale's separator; where that is a comma,
                // parsing fails and the unrounded value is kept.
                percent = Float.valueOf(PERCENT_FORMAT.format(percent)).floatValue();
            } catch (Exception unused) {
            }
        }
        return percent;
    }

    public static int readFully(InputStream inputStream, byte[] buffer) throws IOException {
        if (buffer == null) {
            return -1;
        }
        int length = buffer.length;
        int offset = 0;
        // Reads until the buffer is full or the stream ends, returning the bytes stored: a 10-byte
        // buffer on a 4-byte stream returns 4.
        while (length > 0) {
            int read = inputStream.read(buffer, offset, length);
            if (read == -1) {
                break;
            }
            length -= read;
            offset += read;
        }
        return offset;
    }

    public static ThreadFactory newDaemonThreadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }
}
