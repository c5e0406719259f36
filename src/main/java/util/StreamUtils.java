/*
 * Holds one shared instance and closeQuietly, which ignores null and swallows anything close
 * throws, errors included.
 */
package util;

import java.io.Closeable;

/**
 * Stream helpers shared by the patch code.
 */
public class StreamUtils {
    private static final StreamUtils INSTANCE = new StreamUtils();

    public static StreamUtils getInstance() {
        return INSTANCE;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignore) {
        }
    }
}
