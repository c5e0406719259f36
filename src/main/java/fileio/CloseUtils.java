/*
 * Gives cleanup code a close call that never throws; since Throwable is caught, even an Error
 * raised by close is dropped.
 */
package fileio;

import java.io.Closeable;

/**
 * Closes quietly: null is ignored and close errors are swallowed.
 */
public class CloseUtils {
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignore) {
        }
    }
}
