/*
 * Holds one open file and the bytes left in the current range; setRange seeks and resets that
 * count, so until it is first called every read returns -1.
 */
package archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads one range of a file at a time; setRange moves to another range of the same file.
 */
public class RangedFileInputStream extends InputStream {
    private final RandomAccessFile raf;
    private long remaining;

    public RangedFileInputStream(File file) throws IOException {
        this.raf = new RandomAccessFile(file, "r");
    }

    public void setRange(long offset, long length) throws IOException {
        raf.seek(offset);
        remaining = length;
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int b = raf.read();
        if (b >= 0) {
            remaining--;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // A zero-length request returns 0 even at the end of the range, as InputStream requires.
        if (len == 0) {
            return 0;
        }
        if (remaining <= 0) {
            return -1;
        }
        // Capping at remaining keeps reads inside the range: with 5 bytes left and len 1024, at
        // most 5 are read.
        int n = raf.read(b, off, (int) Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    @Override
    public int available() {
        return (int) Math.min(Integer.MAX_VALUE, remaining);
    }

    @Override
    public void close() throws IOException {
        raf.close();
    }
}
