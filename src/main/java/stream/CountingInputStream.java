/*
 * Wraps a stream and adds to count the number of bytes each read returns.
 */
package stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 计算字节的输入流
 */
public class CountingInputStream extends FilterInputStream {

    /**
     * FilterInputStream.read(byte[]) goes through the three-argument read below and is counted,
     * while skip bypasses read and is not.
     */
    public int count = 0;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int res = super.read();
        // -1 marks the end of the stream, not a byte, so it is not counted.
        if (res != -1) {
            this.count += 1;
        }
        return res;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int res = super.read(buffer, byteOffset, byteCount);
        // A read of zero bytes returns 0 and leaves count unchanged.
        if (res != -1) {
            this.count += res;
        }
        return res;
    }
}
