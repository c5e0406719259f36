/*
 * A request body backed by a file: the type is given, the length is the file's current size, and
 * the bytes are read into memory on every getContent call.
 */
package requestbody;

import com.nearme.network.internal.NetRequestBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A request body with the content of a file, read when the request is sent.
 */
public class FileRequestBody implements NetRequestBody {
    private final String type;
    private final File file;

    public FileRequestBody(String type, File file) {
        this.type = type;
        this.file = file;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * @throws IllegalStateException when the file cannot be read
     */
    @Override
    public byte[] getContent() {
        // The buffer is sized from the length at the start. If the file shrinks while being read,
        // the array is trimmed to the bytes actually read; bytes added later are not read.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            if (off < data.length) {
                byte[] shorter = new byte[off];
                System.arraycopy(data, 0, shorter, 0, off);
                data = shorter;
            }
        } catch (IOException e) {
            // A missing or unreadable file turns the IOException into an unchecked exception,
            // since getContent declares none.
            throw new IllegalStateException("cannot read " + file, e);
        }
        return data;
    }

    @Override
    public long getLength() throws IOException {
        // The length is read afresh from the file, so it may differ from what an earlier
        // getContent returned.
        return file.length();
    }
}
