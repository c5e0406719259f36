/*
 * Holds three values read from the record, set once in the constructor.
 */
package zip;

/** The fields of a zip's end-of-central-directory record that the callers read. */
public class EndOfCentralDir {
    /**
     * EocdParser reads this as an unsigned 16-bit number, so it lies between 0 and 65535.
     */
    private final int entryCount;
    /**
     * Both values are unsigned 32-bit numbers widened to long, so they are never negative.
     */
    private final long centralDirSize;
    private final long centralDirOffset;

    public EndOfCentralDir(int entryCount, long centralDirSize, long centralDirOffset) {
        this.entryCount = entryCount;
        this.centralDirSize = centralDirSize;
        this.centralDirOffset = centralDirOffset;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public long getCentralDirSize() {
        return centralDirSize;
    }

    /** where the central directory starts in the file */
    public long getCentralDirOffset() {
        return centralDirOffset;
    }
}
