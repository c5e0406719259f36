/*
 * Opens the file in rw mode, which creates it when missing and keeps its length, then writes
 * sequentially from the offset onward.
 */
package archive;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes into a file starting at a given offset, leaving the rest of the file as it is
 * (several writers may fill different parts of one file).
 */
public class OffsetFileOutput extends OutputStream {
    private final RandomAccessFile raf;

    public OffsetFileOutput(File file, long offset) throws IOException {
        raf = new RandomAccessFile(file, "rw");
        // Seeking past the end is allowed; the first write there extends the file.
        raf.seek(offset);
    }

    @Override
    public void write(int b) throws IOException {
        raf.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        raf.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        raf.close();
    }
}
