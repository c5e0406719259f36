/*
 * The window starts as the whole file; slice checks its bounds against the file and readFully
 * checks against the window, then adds the window's offset to reach the absolute position.
 */
package archive;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A zip file read at random, through a window [offset, offset + length) that {@link #slice}
 * moves; reads are relative to the window.
 */
public class ZipArchive implements Closeable {
    private final RandomAccessFile file;
    private long offset;
    private long length;

    public ZipArchive(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
        this.offset = 0;
        this.length = this.file.length();
    }

    /** the whole file's size */
    public long size() throws IOException {
        return file.length();
    }

    /** the window's length */
    public long length() {
        return length;
    }

    /** Moves the window to [offset, offset + length) of the file. */
    public void slice(long offset, long length) throws IOException {
        // The file length is read again on each call, so the bounds follow the file's current
        // size.
        if (offset < 0 || length < 0 || offset + length > file.length()) {
            throw new IOException("slice out of range: " + offset + "+" + length);
        }
        this.offset = offset;
        this.length = length;
    }

    /** Reads the window's bytes from position pos (relative to the window) into buf. */
    public void readFully(long pos, byte[] buf, int off, int len) throws IOException {
        if (pos < 0 || pos + len > length) {
            throw new IOException("read out of window: " + pos + "+" + len);
        }
        // With a window at offset 100 and length 50, readFully(40, buf, 0, 10) reads file bytes
        // 140 to 149, while pos 45 with len 10 fails the check above.
        file.seek(offset + pos);
        file.readFully(buf, off, len);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
