/*
 * A FilterInputStream that counts down a byte budget. Every read and skip is capped at what
 * remains, and subtracts only what actually passed. Once the budget reaches zero, reads report end
 * of stream while the wrapped stream stays untouched.
 */
package streams;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets at most a given number of bytes be read from the wrapped stream; closing it leaves the
 * wrapped stream open.
 */
public class LimitedInputStream extends FilterInputStream {
    private long remaining;

    public LimitedInputStream(InputStream in, long limit) {
        super(in);
        this.remaining = limit;
    }

    @Override
    public int read() throws IOException {
        // Only a real byte lowers the budget; end of stream from the wrapped stream leaves it as
        // it is.
        if (remaining <= 0) {
            return -1;
        }
        int b = in.read();
        if (b >= 0) {
            remaining--;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // A zero-length request returns 0 even when the budget is spent, as the InputStream
        // contract requires.
        if (len == 0) {
            return 0;
        }
        if (remaining <= 0) {
            return -1;
        }
        // The cast cannot overflow because the minimum never exceeds len, an int. With 10 bytes
        // left and len 64, only 10 are requested.
        int n = in.read(b, off, (int) Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = in.skip(Math.min(n, remaining));
        if (skipped > 0) {
            remaining -= skipped;
        }
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(in.available(), Math.max(remaining, 0));
    }

    @Override
    public void close() {
    }
}
