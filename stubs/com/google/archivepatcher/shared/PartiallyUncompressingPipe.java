// Stand-in for com.google.archivepatcher.shared.PartiallyUncompressingPipe (archive-patcher, not served
// on Maven Central): pipes a stream into an output either as is (COPY) or inflated (raw deflate data,
// UNCOMPRESS_NOWRAP; zlib-wrapped, UNCOMPRESS_WRAPPED). Used by app/patch to build the
// "uncompressed old file" and to copy entries into the merged APK.
package com.google.archivepatcher.shared;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class PartiallyUncompressingPipe implements Closeable {
    public enum Mode {
        COPY,
        UNCOMPRESS_NOWRAP,
        UNCOMPRESS_WRAPPED
    }

    private final OutputStream out;
    private final byte[] buffer;

    public PartiallyUncompressingPipe(OutputStream out, int copyBufferSize) {
        this.out = out;
        this.buffer = new byte[copyBufferSize];
    }

    /** Returns the number of bytes written to the output. */
    public long pipe(InputStream in, Mode mode) throws IOException {
        InputStream source = in;
        Inflater inflater = null;
        if (mode != Mode.COPY) {
            inflater = new Inflater(mode == Mode.UNCOMPRESS_NOWRAP);
            source = new InflaterInputStream(in, inflater, buffer.length);
        }
        long written = 0;
        try {
            int n;
            while ((n = source.read(buffer)) >= 0) {
                if (n > 0) {
                    out.write(buffer, 0, n);
                    written += n;
                }
            }
        } finally {
            if (inflater != null) {
                inflater.end();
            }
        }
        out.flush();
        return written;
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
