/*
 * Wraps another request body and sends it gzip-compressed, compressing once in the constructor and
 * taking the content type from the wrapped body.
 */
package app.network2;

import com.nearme.network.internal.NetRequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This is the GZIP body implementation of {@link NetRequestBody}.
 */
public class GzipRequestBody implements NetRequestBody {

    private NetRequestBody body;
    private byte[] compressed;

    public GzipRequestBody(NetRequestBody body) {
        this.body = body;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            OutputStream gos = new GZIPOutputStream(os);
            gos.write(this.body.getContent());
            // close must come before toByteArray because it writes the remaining compressed data
            // and the gzip trailer.
            gos.close();
            this.compressed = os.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] getContent() {
        return this.compressed;
    }

    @Override
    public long getLength() throws IOException {
        if (this.compressed != null) {
            return this.compressed.length;
        }
        return 0L;
    }

    @Override
    public String getType() {
        return this.body.getType();
    }
}
