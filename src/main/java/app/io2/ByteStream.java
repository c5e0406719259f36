package app.io2;

import java.io.IOException;

/**
 * A byte-at-a-time source; both methods may throw IOException.
 */
public interface ByteStream
{
    /**
     * get true if there are unread bytes available
     */
    boolean isReadable() throws IOException;

    /**
     * get a byte from stream
     */
    byte readByte() throws IOException;
}
