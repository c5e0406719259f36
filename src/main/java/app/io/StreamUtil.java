/*
 * Reads exactly the requested number of bytes from a stream, or throws.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * 流的工具类
 */
public class StreamUtil {

    /**
     * Calls read in a loop because one call may return fewer bytes than asked for. For length 10,
     * if read returns 6 bytes and then -1, this throws "Expected 10 bytes, read 6 bytes"; length 0
     * returns an empty array without reading.
     */
    public static byte[] streamToBytes(InputStream in, int length) throws IOException {
        byte[] buffer = new byte[length];
        int offset = 0;
        while (offset < length) {
            int count = in.read(buffer, offset, length - offset);
            if (count == -1) {
                break;
            }
            offset += count;
        }
        if (offset != length) {
            throw new IOException("Expected " + length + " bytes, read " + offset + " bytes");
        } else {
            return buffer;
        }
    }
}
