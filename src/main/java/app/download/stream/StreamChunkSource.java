/*
 * Sets the contract for reading a block's response in chunks. read fills the next chunk, getCount
 * reports its size or -1 at the end, and flush passes the chunk on for writing.
 */
package app.download.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a block's response one chunk at a time: read takes the next chunk (getCount is then its
 * size, or -1 at the end of the stream) and flush hands it on to be written.
 */
public interface StreamChunkSource {

    void read(int blockIndex, InputStream inputStream, long position) throws IOException;

    long getCount();

    void flush();

    /** Size of the chunk read last, as an int (-1 at the end of the stream). */
    default int getLength() {
        return (int) getCount();
    }
}
