/*
 * Locates and decodes a zip's end-of-central-directory record through the archive's window.
 * findEocdOffset narrows the window to the file's tail and scans it. parseEocd reads from the
 * window's start, so the window must first be set on the record.
 */
package zip;

import archive.ZipArchive;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipException;

/** Finds and reads a zip's end-of-central-directory record (signature 0x06054b50). */
public final class EocdParser {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;

    private EocdParser() {
    }

    /**
     * Offset in the file of the last EOCD record found in the last searchLength bytes, or -1.
     * Leaves the archive's window on the searched tail.
     */
    public static long findEocdOffset(ZipArchive archive, int searchLength) throws IOException {
        long size = archive.size();
        // A 10-byte file searched with 64 bytes starts at 0 and reads all 10 bytes. That is fewer
        // than 22, so the scan never runs and -1 comes back.
        long start = Math.max(0, size - searchLength);
        archive.slice(start, size - start);
        byte[] tail = new byte[(int) (size - start)];
        archive.readFully(0, tail, 0, tail.length);
        ByteBuffer buffer = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        // Scanning backward from the last place where a whole record fits returns the signature
        // nearest the end; for a 100-byte tail the first i is 78.
        for (int i = tail.length - EOCD_MIN_SIZE; i >= 0; i--) {
            if (buffer.getInt(i) == EOCD_SIGNATURE) {
                return start + i;
            }
        }
        return -1;
    }

    /** Reads the EOCD record at the start of the archive's window. */
    public static EndOfCentralDir parseEocd(ZipArchive archive) throws IOException {
        if (archive.length() < EOCD_MIN_SIZE) {
            throw new ZipException("EOCD record too short");
        }
        byte[] record = new byte[EOCD_MIN_SIZE];
        archive.readFully(0, record, 0, record.length);
        ByteBuffer buffer = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
        if (buffer.getInt(0) != EOCD_SIGNATURE) {
            throw new ZipException("no EOCD signature");
        }
        // The zip format puts the total entry count at byte 10, the directory size at byte 12 and
        // its offset at byte 16. The masks read them unsigned, so a stored 0xFFFF count gives
        // 65535.
        int entries = buffer.getShort(10) & 0xffff;
        long cdSize = buffer.getInt(12) & 0xffffffffL;
        long cdOffset = buffer.getInt(16) & 0xffffffffL;
        return new EndOfCentralDir(entries, cdSize, cdOffset);
    }
}
