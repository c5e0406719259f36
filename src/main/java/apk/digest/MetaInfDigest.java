/*
 * Computes an MD5 over the parts of an APK (a ZIP archive) that carry signing data, returned as
 * lowercase hex. getMetaInfMd5 finds the central directory through the end-of-central-directory
 * record. It then feeds one MessageDigest in a fixed order: the bytes from the central directory
 * to the end of the file, then the APK Signing Block if one sits just before the central
 * directory, then each run of META-INF/ entry data found by scanning the central directory. All
 * reads share one RandomAccessFile and one 128 KiB buffer, so the steps run one after another.
 * Failures are reported as numeric codes through an optional AtomicInteger.
 */
package apk.digest;

import com.nearme.thor.common.SignatureNotFoundException;

import archive.ZipArchive;
import zip.EndOfCentralDir;
import zip.EocdParser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipException;

public class MetaInfDigest {

    /**
     * One central directory record: the entry name, where the record starts and ends inside the
     * central directory, and the offset of the entry's local header, which the META-INF scan sorts
     * and cuts on.
     */
    static class ZipEntryRecord {
        String fileName;
        long recordStart;
        long recordEnd;
        long recordLength;
        long localHeaderOffset;

        ZipEntryRecord(String fileName, long recordStart, long recordEnd, long recordLength, long localHeaderOffset) {
            this.fileName = fileName;
            this.recordStart = recordStart;
            this.recordEnd = recordEnd;
            this.recordLength = recordLength;
            this.localHeaderOffset = localHeaderOffset;
        }
    }

    /**
     * Adding 256 makes each byte print as three hex digits, and dropping the first keeps two
     * digits with a leading zero. For 0x0a, 10 + 256 = 266 gives "10a" and then "0a". A null
     * digest yields an empty string.
     */
    private static String toHex(byte[] md5) {
        if (md5 == null) {
            return "";
        }
        String error = "";
        for (byte b : md5) {
            error = error + Integer.toString((b & 255) + 256, 16).substring(1);
        }
        return error.toLowerCase();
    }

    /**
     * Finds the APK Signing Block, which must end exactly at the central directory offset, and
     * returns its half-open range as {start, end}. The 24 bytes before the central directory hold
     * the block's trailing 8-byte size followed by the 16-byte magic. The size leaves out the
     * leading 8-byte size field, so the whole block is size + 8 bytes. With the central directory
     * at 10000 and a size of 4088, the block spans 5904 to 10000.
     */
    private static long[] readSigningBlockRange(RandomAccessFile fileRandom, long centralRecord) throws IOException, SignatureNotFoundException {
        if (centralRecord < 32) {
            throw new SignatureNotFoundException("APK too small for APK Signing Block. ZIP Central Directory offset: " + centralRecord);
        }
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        fileRandom.seek(centralRecord - header.capacity());
        fileRandom.readFully(header.array(), header.arrayOffset(), header.capacity());
        byte[] magic = new byte[16];
        ((Buffer) header).position(8);
        header.get(magic, 0, 16);
        String magicString = new String(magic, StandardCharsets.US_ASCII);
        if (!magicString.equals("APK Sig Block 42")) {
            throw new SignatureNotFoundException("No APK Signing Block before ZIP Central Directory");
        }
        long blockSize = header.getLong(0);
        // The size must at least cover this 24-byte footer, and the upper bound keeps size + 8
        // within an int for the cast below.
        if (blockSize < header.capacity() || blockSize > 2147483639) {
            throw new SignatureNotFoundException("APK Signing Block size out of range: " + blockSize);
        }
        int totalSize = (int) (blockSize + 8);
        long start = centralRecord - totalSize;
        // A size larger than the bytes before the central directory would put the start before the
        // beginning of the file.
        if (start < 0) {
            throw new SignatureNotFoundException("APK Signing Block offset out of range: " + start);
        }
        return new long[]{start, start + totalSize};
    }

    // Digests each run of consecutive META-INF entries, from the first entry's local header up to the next entry
    // (or the v2 signing block / central directory for the last run).
    private static void digestMetaInfEntries(RandomAccessFile fileRandom, long centralRecord, String metaInf, byte[] buf, MessageDigest messageDigest, long v2Start) throws SignatureNotFoundException, IOException {
        if (centralRecord < 68) {
            throw new SignatureNotFoundException("APK too small for APK Signing Block. ZIP Central Directory offset: " + centralRecord);
        }
        // Records come back in central directory order; sorting by local header offset puts them
        // in file order, so the record after a META-INF run is the entry that physically follows
        // it.
        List<ZipEntryRecord> entryRecordList = readCentralDirectory(centralRecord, fileRandom);
        Collections.sort(entryRecordList, (valueA, valueB) -> {
            return compareByOffset(valueA, valueB);
        });
        Long metaStart = null;
        Iterator<ZipEntryRecord> it = entryRecordList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ZipEntryRecord record = it.next();
            // This is a plain prefix match, and a run opens at the first matching entry's local
            // header and stays open across further matches.
            if (record.fileName.startsWith(metaInf)) {
                if (metaStart == null) {
                    metaStart = Long.valueOf(record.localHeaderOffset);
                    if (DebugConfig.debug) {
                        System.out.println("META-INF start: " + metaStart);
                    }
                }
            } else {
                // The end passed is one less than the next entry's header offset, and digestRange
                // excludes its end. With the next header at 5000, the last byte fed is at 4998. If
                // the start is not below this end, nothing is fed and the run stays open for a
                // later entry to close.
                long metaEnd = record.localHeaderOffset - 1;
                if (metaStart != null && metaStart.longValue() < metaEnd) {
                    digestRange(fileRandom, metaStart.longValue(), metaEnd, buf, messageDigest);
                    if (DebugConfig.debug) {
                        System.out.println("META-INF end: " + metaEnd);
                    }
                    metaStart = null;
                }
            }
        }
        // A run still open after the last record ends just before the signing block when one was
        // found, otherwise just before the central directory.
        if (metaStart != null) {
            long metaEnd2;
            if (v2Start > 0) {
                metaEnd2 = v2Start - 1;
                if (DebugConfig.debug) {
                    System.out.println("META-INF end to v2 : " + metaEnd2);
                }
            } else {
                metaEnd2 = centralRecord - 1;
                if (DebugConfig.debug) {
                    System.out.println("META-INF end to centralDir : " + metaEnd2);
                }
            }
            if (metaStart.longValue() < metaEnd2) {
                digestRange(fileRandom, metaStart.longValue(), metaEnd2, buf, messageDigest);
                if (DebugConfig.debug) {
                    System.out.println("META-INF end : " + metaEnd2);
                }
            }
        }
    }

    /**
     * Turns a missing or malformed signing block into null, so the caller skips that part of the
     * digest. An IOException is rethrown, except in debug mode, where it is printed and also
     * treated as no block.
     */
    private static long[] findV2Block(RandomAccessFile fileRandom, long centralRecord) throws SignatureNotFoundException, IOException {
        try {
            long start = System.currentTimeMillis();
            long[] digest = readSigningBlockRange(fileRandom, centralRecord);
            if (DebugConfig.debug) {
                System.out.println("v2 : " + (System.currentTimeMillis() - start));
            }
            return digest;
        } catch (IOException | SignatureNotFoundException e) {
            if (DebugConfig.debug) {
                e.printStackTrace();
                return null;
            }
            if (e instanceof SignatureNotFoundException) {
                return null;
            }
            throw e;
        }
    }

    /**
     * The error code is set to 1 when MD5 is unavailable, 2 when reading the archive fails, and 3
     * when finishing the digest fails. With debug off these failures are rethrown. With debug on,
     * a code-2 failure is printed and the digest of whatever was already fed is still returned,
     * while a missing MD5 returns null.
     */
    public static String getMetaInfMd5(String apkPath, AtomicInteger errorCode) throws NoSuchAlgorithmException, IOException, SignatureNotFoundException {
        long start = System.currentTimeMillis();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // One 128 KiB buffer is reused by every digestRange call below.
            byte[] buf = new byte[131072];
            try {
                RandomAccessFile fileRandom = new RandomAccessFile(apkPath, "r");
                try {
                    long centralRecord = readEocd(new File(apkPath)).getCentralDirOffset();
                    // Everything from the central directory offset to the end of the file is fed
                    // first; the result depends on the order of these three steps.
                    digestRange(fileRandom, centralRecord, fileRandom.length(), buf, messageDigest);
                    long[] v2Digets = findV2Block(fileRandom, centralRecord);
                    long v2Start = 0;
                    if (v2Digets != null) {
                        digestRange(fileRandom, v2Digets[0], v2Digets[1], buf, messageDigest);
                        v2Start = v2Digets[0];
                    }
                    digestMetaInfEntries(fileRandom, centralRecord, "META-INF/", buf, messageDigest, v2Start);
                } catch (Throwable th) {
                    try {
                        fileRandom.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                fileRandom.close();
            } catch (IOException | SignatureNotFoundException e) {
                if (errorCode != null) {
                    errorCode.set(2);
                }
                if (DebugConfig.debug) {
                    e.printStackTrace();
                } else {
                    throw e;
                }
            }
            String error;
            try {
                error = toHex(messageDigest.digest());
            } catch (Throwable th3) {
                if (errorCode != null) {
                    errorCode.set(3);
                }
                throw th3;
            }
            if (DebugConfig.debug) {
                System.out.println("_getMetaInfMd5: " + error + ", time :" + (System.currentTimeMillis() - start));
            }
            return error;
        } catch (NoSuchAlgorithmException e2) {
            if (errorCode != null) {
                errorCode.set(1);
            }
            if (!DebugConfig.debug) {
                throw e2;
            }
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the file as a separate ZipArchive only to learn the central directory offset. The
     * search covers the last 32768 bytes, and -1 means no record was found. The archive is sliced
     * from that offset to its end before parseEocd reads it, and it is closed before the result is
     * returned.
     */
    private static EndOfCentralDir readEocd(File file) throws IOException {
        EndOfCentralDir endOfCentralDirectory;
        try (ZipArchive archive = new ZipArchive(file)) {
            long endOfCentralDirectoryOffset = EocdParser.findEocdOffset(archive, 32768);
            if (endOfCentralDirectoryOffset == -1) {
                throw new ZipException("EOCD record not found in last 32k of archive, giving up");
            }
            archive.slice(endOfCentralDirectoryOffset, archive.size() - endOfCentralDirectoryOffset);
            long start = System.currentTimeMillis();
            endOfCentralDirectory = EocdParser.parseEocd(archive);
            if (DebugConfig.debug) {
                System.out.println("parseEocd-> " + (System.currentTimeMillis() - start));
            }
        }
        return endOfCentralDirectory;
    }

    private static int compareByOffset(ZipEntryRecord valueA, ZipEntryRecord valueB) {
        return Long.compare(valueA.localHeaderOffset, valueB.localHeaderOffset);
    }

    /**
     * Reads records back to back from the given offset, stepping by each record's full length. It
     * stops at end of file or at the first bytes that are not a complete record with the right
     * signature, such as the end-of-central-directory record.
     */
    private static List<ZipEntryRecord> readCentralDirectory(long centralRecord, RandomAccessFile fileRandom) throws IOException {
        List<ZipEntryRecord> entries = new ArrayList<>();
        long offset = centralRecord;
        while (offset < fileRandom.length()) {
            ZipEntryRecord entry = readCentralRecord(offset, fileRandom);
            if (entry != null) {
                entries.add(entry);
                offset += entry.recordLength;
            } else {
                return entries;
            }
        }
        return entries;
    }

    /**
     * Parses one fixed 46-byte central directory header plus the file name that follows it.
     * Returns null when fewer than 46 bytes remain or the signature does not match.
     */
    private static ZipEntryRecord readCentralRecord(long offset, RandomAccessFile fileRandom) throws IOException {
        fileRandom.seek(offset);
        if (46 + offset > fileRandom.length()) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(46).order(ByteOrder.LITTLE_ENDIAN);
        fileRandom.readFully(buffer.array());
        if (buffer.getInt() != 33639248) {
            return null;
        }
        ((Buffer) buffer).position(20);
        buffer.getInt();
        ((Buffer) buffer).position(28);
        // The length fields are unsigned 16-bit values, so they are masked to stay non-negative
        // above 32767.
        int fileNameLength = buffer.getShort() & 65535;
        int extraLength = buffer.getShort() & 65535;
        int commentLength = buffer.getShort() & 65535;
        ((Buffer) buffer).position(42);
        // The local header offset is an unsigned 32-bit field, widened to long by the mask.
        long localHeaderOffset = buffer.getInt() & 4294967295L;
        byte[] fileNameBytes = new byte[fileNameLength];
        fileRandom.readFully(fileNameBytes);
        String fileName = new String(fileNameBytes, StandardCharsets.UTF_8);
        // The record's total length, used to reach the next record: a 20-byte name with no extra
        // field or comment gives 46 + 20 = 66.
        long recordLength = 46 + fileNameLength + extraLength + commentLength;
        return new ZipEntryRecord(fileName, offset, offset + recordLength, recordLength, localHeaderOffset);
    }

    /**
     * Feeds bytes from startOffset up to but not including endOffset, reading at most buf.length
     * bytes per pass. Equal offsets feed nothing. Hitting end of file early stops quietly with
     * only the bytes read so far fed.
     */
    private static void digestRange(RandomAccessFile fileRandom, long startOffset, long endOffset, byte[] buf, MessageDigest messageDigest) throws IOException {
        if (endOffset < startOffset) {
            throw new IllegalArgumentException("endOffset must be greater than or equal to startOffset");
        }
        if (startOffset == endOffset) {
            return;
        }
        fileRandom.seek(startOffset);
        int remaining = buf.length;
        int needRead = (int) (endOffset - startOffset);
        while (needRead > 0) {
            int read = fileRandom.read(buf, 0, Math.min(needRead, remaining));
            if (read == -1) {
                return;
            }
            needRead -= read;
            messageDigest.update(buf, 0, read);
        }
    }
}
