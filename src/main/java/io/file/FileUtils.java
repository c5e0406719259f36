/*
 * Small file helpers: an existence check that tolerates null or empty paths, and a guarded write
 * to a random-access file.
 */
package io.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {

    public static boolean exists(String path) {
        return path != null && !"".equals(path) ? new File(path).exists() : false;
    }

    public static void writeBytes(byte[] buffer, RandomAccessFile file, int offset, int length) throws IOException {
        // A zero or negative length writes nothing and never reaches the file.
        if (length > 0) {
            file.write(buffer, offset, length);
        }

    }
}
