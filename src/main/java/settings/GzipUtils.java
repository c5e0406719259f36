/*
 * Gzips a string into a String that holds the compressed bytes, and reverses that; null or empty
 * input is returned unchanged.
 */
package settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    public static String compress(String s) throws IOException {
        if (s == null || s.length() == 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(s.getBytes());
        // Closing finishes the gzip stream and writes its trailer before the bytes are read out.
        gzip.close();
        // ISO-8859-1 maps each byte to one char, so the binary output survives as a String of
        // equal length.
        s = out.toString(StandardCharsets.ISO_8859_1.name());
        return s;
    }

    public static String decompress(String s) throws IOException {
        if (s == null || s.length() == 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Uses the same one-byte-per-char mapping to get back the exact compressed bytes.
        ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1.name()));
        GZIPInputStream gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        while ((n = gunzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        s = out.toString(StandardCharsets.UTF_8.name());
        return s;
    }
}
