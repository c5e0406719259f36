/*
 * Carries one chunk from a block reader to the writer. Only the first length bytes of data are
 * valid, and the sized constructor allocates the buffer up front.
 */
package app.download.stream;

/**
 * One chunk read from a block's response, on its way to the writer: which file (taskName), which
 * block (index; -1 marks the end of a file's chunks), where in the file (position) and the bytes.
 */
public class ResponseByteInfo {
    public String taskName;
    public int index;
    public long position;
    public byte[] data;
    public int length;

    public ResponseByteInfo() {
    }

    public ResponseByteInfo(int size) {
        this.data = new byte[size];
    }
}
