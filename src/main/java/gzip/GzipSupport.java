/*
 * Probes once whether the runtime's gzip stream works, by compressing three bytes, and caches the
 * answer for later calls.
 */
package gzip;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Whether this client can send gzip-compressed request bodies (checked once by compressing a few
 * bytes).
 */
public class GzipSupport {
    private static volatile Boolean supported;

    public static boolean isSupported() {
        Boolean s = supported;
        // Concurrent first calls may each run the probe; they reach the same answer, so the race
        // only repeats work.
        if (s == null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(out);
                gzip.write(new byte[]{1, 2, 3});
                gzip.close();
                // Any non-empty output counts as support; an exception counts as none.
                s = out.size() > 0;
            } catch (Throwable t) {
                s = false;
            }
            supported = s;
        }
        return s;
    }
}
