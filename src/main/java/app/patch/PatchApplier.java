/*
 * Applies a patch, a header followed by a sequence of plans, to an old file and writes an output
 * file; the patch may still be arriving. Each applyPatch call gets the byte count available so far
 * and returns 15 when it must wait. Each plan gives old and new range lists: the old ranges build
 * an intermediate base file, HdiffUtils.patch applies the plan's delta to it, and
 * ParallelEntryTransformer writes the result using the new ranges. Fields hold the parse position
 * between calls, a progress file lets a fresh instance skip finished plans, and release frees
 * everything.
 */
package app.patch;

import com.google.archivepatcher.applier.PatchFormatException;
import com.google.archivepatcher.shared.JreDeflateParameters;
import com.google.archivepatcher.shared.PartiallyUncompressingPipe;
import com.nearme.applier.CancelException;
import com.nearme.shared.hdiff.HdiffUtils;

import app.bufferpool.BufferPool;
import app.bufferpool.BufferPools;

import archive.MetadataRange;
import archive.RangedFileInputStream;

import streams.LimitedInputStream;

import util.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PatchApplier {

    /**
     * Header values, set once when the header is parsed; while planCount stays negative,
     * applyPatch reads the header.
     */
    long oldFileSize = -1;
    long newFileSize = -1;
    long deltaOffset = -1;
    long recompressOffset = -1;
    long oldDataLength = -1;
    int planCount = -1;

    /**
     * The old ranges that built recompressedFile; each plan's ranges are compared with them so an
     * unchanged base file is reused rather than rebuilt.
     */
    List<MetadataRange<JreDeflateParameters>> previousRanges;
    File recompressedFile = null;

    private DataInputStream patchStream;
    private RangedFileInputStream oldFileReader;

    private String baseName;
    private File tempDir;
    private File outputFile;

    private File progressFile;

    /**
     * Bytes that must be available before the next read: 56 for the header, then 8 for each plan's
     * length prefix, then that plan's block length.
     */
    private long nextReadSize = OFFSET_PATCH_HEADER_LEN;

    /**
     * Patch-file offset parsed so far; applyPatch derives remaining from it, so every byte read or
     * skipped must be added here.
     */
    private long consumedBytes = 0;
    private int resumeIndex = 0;

    /**
     * 0 until the header is read, 1 when a plan's length prefix is due, 2 when the length has been
     * read and the plan body is due, 3 once released.
     */
    private int state = 0; // 1 header;

    /**
     * 8 magic bytes, one int, five longs and the plan-count int: 8 + 4 + 40 + 4 = 56.
     */
    private static final int OFFSET_PATCH_HEADER_LEN = 56;

    /**
     * Intermediate files of the plan in progress; a plan that stops early leaves them here for
     * release to delete.
     */
    private Set<File> tempFiles = new HashSet<>();
    private ParallelEntryTransformer worker;
    private StreamUtils pool;

    private boolean oldFileReused = false;

    //传输完成的文件序号
    private int savedProgress = -1;
    /**
     * Byte buffers shared by copyToTempFile and every ParallelEntryTransformer; destroyed in
     * release.
     */
    private final BufferPool<byte[]> bufferPool = BufferPools.obtain(1, (int) (8L * 1024L * 1024L));
    /**
     * Pool passed to every ParallelEntryTransformer; threads are named with a rising counter, and
     * the pool is shut down only in release.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private int threadIndex = 0;

        @Override
        public Thread newThread(Runnable r) {
            Thread result = new Thread(r);
            result.setName("patch4-file-transform-" + (++threadIndex));
            return result;
        }
    });
    /**
     * Returns the value so the check can wrap a read inline; a negative value throws
     * PatchFormatException naming the field.
     */
    private static int requireNonNegative(int value, final String name) throws PatchFormatException {
        if (value < 0) {
            throw new PatchFormatException("Bad value for " + name + ": " + value);
        }
        return value;
    }

    private static final long requireNonNegativeLong(long value, final String name)
            throws PatchFormatException {
        if (value < 0) {
            throw new PatchFormatException("Bad value for " + name + ": " + value);
        }
        return value;
    }

    /**
     * Both bounds are inclusive: a level byte of 0 checked against [1,9] throws, and 9 passes.
     */
    private static final long requireInRange(long value, long min, long max, final String name)
            throws PatchFormatException {
        if (value < min || value > max) {
            throw new PatchFormatException(
                    "Bad value for " + name + ": " + value + " (valid range: [" + min + "," + max + "]");
        }
        return value;
    }

    /**
     * Call repeatedly with the same paths and a growing patchFileSize. Returns 15 to wait for more
     * data, 304 or 302 if the patch or old file is missing, 402 on bad magic, 401 on a zero-length
     * delta, a nonzero HdiffUtils result as it is, 212–214, 408 or 3001 on transformer failures,
     * and 0 after release. Malformed fields throw PatchFormatException.
     */
    public int applyPatch(String oldFile, String patchFile, String outputFile,
                          String fileName, String tempDir, long patchFileSize) throws IOException {
        // bytes of the patch file not yet consumed
        long remaining = patchFileSize - consumedBytes;
        // Example: with nothing consumed yet, a patchFileSize of 40 is under the 56 header bytes,
        // so the call returns 15 and changes nothing.
        if (remaining < nextReadSize) {
            return 15;
        }
        // This block runs on every call until the header is parsed, but the null checks keep the
        // streams opened by an earlier call, so a retry continues from the same stream position.
        if (state == 0) {
            if (pool == null) {
                pool = StreamUtils.getInstance();
            }
            // open patch file and old file
            if (patchStream == null) {
                File tempFile = new File(patchFile);
                if (!tempFile.exists()) {
                    return 304;
                }
                patchStream = new DataInputStream(new FileInputStream(tempFile));
            }
            if (oldFileReader == null) {
                File tempFile = new File(oldFile);
                if (!tempFile.exists()) {
                    return 302;
                }
                oldFileReader = new RangedFileInputStream(tempFile);
            }
            if (this.tempDir == null) {
                this.tempDir = new File(tempDir);
            }
            this.baseName = fileName;
            this.outputFile = new File(outputFile);
            // Its name starts with baseName and ends in .f, so cleanupTempFiles deletes it during
            // release.
            progressFile = new File(this.tempDir + File.separator + baseName + ".c.f");
            try {
                savedProgress = readProgress();
            } catch (Throwable ignore) {}
        }

        if (planCount < 0) {
            // 检查头信息
            byte[] realPatchHeaderMagic = "OFbFv2_1".getBytes("US-ASCII");
            byte[] magic = new byte[realPatchHeaderMagic.length];
            patchStream.readFully(magic);
            if (!Arrays.equals(realPatchHeaderMagic, magic)) {
                return 402;
            }
            patchStream.readInt();
            oldFileSize = patchStream.readLong();
            newFileSize = patchStream.readLong();
            deltaOffset = patchStream.readLong();
            recompressOffset = patchStream.readLong();
            oldDataLength = patchStream.readLong();
            planCount = requireNonNegative(patchStream.readInt(), "num-plan");
            consumedBytes = nextReadSize;
            nextReadSize = 8;
            state = 1;
            remaining -= OFFSET_PATCH_HEADER_LEN;
        }

        for (int i = resumeIndex; i < planCount; i++) {
            resumeIndex = i;
            if (remaining < nextReadSize) {
                return 15;
            }
            if (state == 1) {
                consumedBytes += nextReadSize;
                remaining -= nextReadSize;
                // The plan's block length becomes the number of bytes that must be present before
                // its body is parsed.
                nextReadSize = patchStream.readLong();
                state = 2;
            }
            if (state == 2) {
                // Returning here leaves state at 2 and resumeIndex at this plan, so the next call
                // checks again without rereading the length.
                if (remaining < nextReadSize) {
                    return 15;
                }
                // Each old range is 17 bytes: a flag byte and two longs, the offset and the
                // length.
                int oldRangeCount = requireNonNegative(patchStream.readInt(), "oldRanges instruction count");
                consumedBytes += 4;
                List<MetadataRange<JreDeflateParameters>> oldRangeList = new ArrayList<>(oldRangeCount);

                // 读取旧版本文件的差异公式
                for (int j = 0; j < oldRangeCount; j++) {
                    int canRecompress = patchStream.readUnsignedByte();
                    long first = patchStream.readLong();
                    long second = patchStream.readLong();
                    consumedBytes += 17;
                    MetadataRange<JreDeflateParameters> range = new MetadataRange<>(first, second,
                            canRecompress == 1 ? JreDeflateParameters.LEVEL6_STRATEGY0_NOWRAP : null);
                    oldRangeList.add(range);
                }
                // 读取新版本文件的差异公式
                int newRangeCount = requireNonNegative(patchStream.readInt(), "newRanges instruction count");
                consumedBytes += 4;
                List<MetadataRange<JreDeflateParameters>> newRangeList = new ArrayList<>(oldRangeCount);
                // Each new range is 28 bytes: three longs, then four bytes for the flag, level,
                // strategy and nowrap; two ranges add 56 to consumedBytes.
                for (int j = 0; j < newRangeCount; j++) {
                    long oldOffset = patchStream.readLong();
                    long oldTargetOffset = patchStream.readLong();
                    long oldSize = patchStream.readLong();

                    int canRecompress = patchStream.readUnsignedByte();
                    int level = (int) requireInRange(patchStream.readUnsignedByte(), 1, 9, "recompression level");
                    int strategy = (int) requireInRange(patchStream.readUnsignedByte(), 0, 2, "recompression strategy");
                    int nowrap = (int) requireInRange(patchStream.readUnsignedByte(), 0, 1, "recompression nowrap");
                    consumedBytes += 28;
                    MetadataRange<JreDeflateParameters> range = new MetadataRange<>(oldOffset, oldTargetOffset,
                            canRecompress == 1 ? JreDeflateParameters.of(level, strategy, nowrap != 0) : null);
                    range.setOriginalSize(oldSize);
                    newRangeList.add(range);
                }
                File tempFile = new File(oldFile);
                // The base file is rebuilt only when this plan's old ranges differ from the
                // previous ones; previousRanges starts as null, so the first plan always builds or
                // picks a base.
                if (!equalRanges(previousRanges, oldRangeList)) {
                    // With no ranges the base file is empty, since writeRecompressed then writes
                    // nothing.
                    if (oldRangeList.size() == 0) {
                        if (!oldFileReused) {
                            deleteQuietly(recompressedFile);
                        }
                        oldFileReused = false;
                        recompressedFile =  File.createTempFile(baseName, "." + i + ".o.f", this.tempDir);
                        List<MetadataRange<JreDeflateParameters>> tempOldRangeList = new ArrayList<>(1);
                        tempOldRangeList.add(new MetadataRange<JreDeflateParameters>(0, 1, null));
                        writeRecompressed(oldFileReader, oldRangeList, recompressedFile);
                        previousRanges = oldRangeList;
                    } else {
                        // When the first range's length equals the old file's whole length, the
                        // old file itself serves as the base and no copy is written; oldFileReused
                        // keeps it from being deleted later.
                        if (oldRangeList.get(0).getLength() == tempFile.length()) {
                            recompressedFile = tempFile;
                            oldFileReused = true;
                            previousRanges = oldRangeList;
                        } else {
                            if (!oldFileReused) {
                                deleteQuietly(recompressedFile);
                            }
                            oldFileReused = false;
                            recompressedFile =  File.createTempFile(baseName, "." + i + ".o.f", this.tempDir);
                            writeRecompressed(oldFileReader, oldRangeList, recompressedFile);
                            previousRanges = oldRangeList;
                        }
                    }
                }


                requireNonNegative(patchStream.readUnsignedByte(), "delta Index");

                long deltaFileLength = requireNonNegativeLong(patchStream.readLong(), "差分文件长度");
                consumedBytes += 9;
                // Plans up to the saved index were written in an earlier run; their delta bytes
                // are skipped to keep the stream aligned with the next plan.
                if (i <= savedProgress) {
                    if (deltaFileLength > 0) {
                        patchStream.skip(deltaFileLength);
                    }
                } else {
                    if (deltaFileLength == 0) {
                        return 401;
                    }
                    File uncompressedNewFile = File.createTempFile(baseName, "." + i + ".n.f", this.tempDir);
                    tempFiles.add(uncompressedNewFile);
                    // Copies exactly deltaFileLength bytes, leaving patchStream at the end of this
                    // plan's delta.
                    File deltaFile = copyToTempFile(patchStream, i, deltaFileLength, baseName, this.tempDir);
                    tempFiles.add(deltaFile);
                    int patchResult = HdiffUtils.patch(recompressedFile.getAbsolutePath(),
                            uncompressedNewFile.getAbsolutePath(),
                            deltaFile.getAbsolutePath());
                    if (patchResult != 0) {
                        return patchResult;
                    }
                    worker = new ParallelEntryTransformer(uncompressedNewFile, this.outputFile, newRangeList, workerCount, bufferPool, executor);
                    try {
                        worker.transform();
                    } catch (Throwable e) {
                        worker = null;
                        e.printStackTrace();
                        if (e instanceof OutOfMemoryError) {
                            return 212;
                        } else if (e instanceof IOException) {
                            return 213;
                        } else if (e instanceof IllegalArgumentException) {
                            return 401;
                        } else if (e instanceof TimeoutException) {
                            return 408;
                        } else if (e instanceof CancelException) {
                            return 3001;
                        } else {
                            return 214;
                        }
                    }
                    worker = null;
                    // Temp files are deleted and progress is saved only after this plan's output
                    // has been written.
                    uncompressedNewFile.delete();
                    tempFiles.remove(uncompressedNewFile);
                    deltaFile.delete();
                    tempFiles.remove(deltaFile);
                    saveProgress(i);
                }
                // Fixed fields were added to consumedBytes as they were read, so only the delta
                // length is added here; e.g. one old and two new ranges count 4 + 17 + 4 + 56 + 9
                // = 90 bytes before the delta.
                state = 1;
                remaining -= nextReadSize;
                consumedBytes += deltaFileLength;
                nextReadSize = 8;
            }

        }
        release();
        return 0;
    }

    /**
     * Streams the delta through a LimitedInputStream, using a pooled buffer, into a new temp file
     * in patchFolder named from fileName, the plan index and .d.f.
     */
    private File copyToTempFile(DataInputStream patchStream, int i, long deltaFileLength, String fileName, File patchFolder) throws IOException {
        File deltaFile = File.createTempFile(fileName, "." + i + ".d.f", patchFolder);
        BufferedOutputStream deltaFileOutputStream = new BufferedOutputStream(new FileOutputStream(deltaFile), 32768);
        LimitedInputStream limitedDeltaStream = new LimitedInputStream(patchStream, deltaFileLength);
        int readSize = bufferSizeFor(deltaFileLength);
        byte[] buffer = bufferPool.get(readSize);
        while (true) {
            readSize = limitedDeltaStream.read(buffer, 0, readSize);
            if (readSize <= 0) {
                break;
            }
            deltaFileOutputStream.write(buffer, 0, readSize);
        }
        deltaFileOutputStream.flush();
        StreamUtils.closeQuietly(deltaFileOutputStream);
        bufferPool.release(buffer);
        return deltaFile;
    }

    /**
     * Caps the chunk size at 32768: a 10000-byte delta gets a 10000-byte buffer, and a 100000-byte
     * delta gets 32768.
     */
    private static int bufferSizeFor(long size) {
        if (size < 32768L) {
            return (int) size;
        }

        return 32768;
    }

    /**
     * Builds the patch base from the old file, range by range in list order: a range with null
     * metadata is copied raw, and any other range is inflated as raw deflate data, all into one
     * output file.
     */
    private static void writeRecompressed(RangedFileInputStream reader, List<MetadataRange<JreDeflateParameters>> oldFileRanges, File recompressedOldFile) throws IOException {
        OutputStream recompressedOldFileOutputStream = new FileOutputStream(recompressedOldFile);
        PartiallyUncompressingPipe recompressingPipe = new PartiallyUncompressingPipe(recompressedOldFileOutputStream, 32768);
        for (MetadataRange<JreDeflateParameters> range : oldFileRanges) {
            reader.setRange(range.getOffset(), range.getLength());
            if (range.getMetadata() == null) {
                recompressingPipe.pipe(reader, PartiallyUncompressingPipe.Mode.COPY);
            } else {
                recompressingPipe.pipe(reader, PartiallyUncompressingPipe.Mode.UNCOMPRESS_NOWRAP);
            }
        }
        try {
            recompressedOldFileOutputStream.flush();
            StreamUtils.closeQuietly(recompressingPipe);
            StreamUtils.closeQuietly(recompressedOldFileOutputStream);
        } catch (Exception e) {

        }
    }

    /**
     * Deletes every file in tempDir whose name starts with baseName and ends in .f, which covers
     * the .o.f, .n.f and .d.f temp files and the .c.f progress file.
     */
    private void cleanupTempFiles() {
        if (tempDir != null) {
            File[] files = tempDir.listFiles();
            for (File f : files) {
                if (f.getName().startsWith(baseName) && f.getName().endsWith(".f")) {
                    deleteQuietly(f);
                }
            }
        }
    }

    /**
     * A null on either side counts as unequal; otherwise the lists must match element by element,
     * in order, under MetadataRange.equals.
     */
    private static boolean equalRanges(List<MetadataRange<JreDeflateParameters>> l1, List<MetadataRange<JreDeflateParameters>> l2) {
        if (l1 == null || l2 == null) {
            return false;
        }
        if (l1.size() != l2.size()) {
            return false;
        }
        for (int i = 0; i < l1.size(); i++) {
            if (!l1.get(i).equals(l2.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True while the given patch offset is at or beyond consumedBytes, that is, not yet passed by
     * the parser.
     */
    public boolean isOffsetReached(long offset) {
        return offset >= consumedBytes;
    }

    /**
     * Overwrites the file with one int, the index of the last finished plan; write failures are
     * ignored, so that plan is simply redone after a restart.
     */
    private void saveProgress(int index) {
        try {
            FileOutputStream progressOutputStream = new FileOutputStream(progressFile);
            DataOutputStream dataOutputStream = new DataOutputStream(progressOutputStream);
            dataOutputStream.writeInt(index);
            dataOutputStream.flush();
            StreamUtils.closeQuietly(dataOutputStream);
            StreamUtils.closeQuietly(progressOutputStream);
        } catch (Exception e) {}
    }

    /**
     * Returns -1 when the file is missing (it is then created empty) or is empty; otherwise
     * returns the stored plan index.
     */
    private int readProgress() throws IOException {
        int progress = -1;
        if (progressFile.exists()) {
            DataInputStream dataInputStream = new DataInputStream(new FileInputStream(progressFile));
            if (dataInputStream.available() > 0) {
                progress = dataInputStream.readInt();
            }
            StreamUtils.closeQuietly(dataInputStream);
        } else {
            progressFile.createNewFile();
        }
        return progress;
    }

    private static void deleteQuietly(File file) {
        if (file != null && file.exists()) {
            try {
                file.delete();
            } catch (Throwable ignore) {

            }
        }
    }

    /**
     * Runs only once, guarded by state 3. It keeps the old file if that file served as the base,
     * deletes the tracked temp files, closes both streams, and waits up to 30 seconds for executor
     * tasks. It then destroys the buffer pool and sweeps the temp dir, ignoring failures at each
     * step.
     */
    public void release() {
        if (state == 3) {
            return;
        }
        state = 3;
        if (!oldFileReused) {
            deleteQuietly(recompressedFile);
        }
        if (tempFiles != null) {
            for (File f : tempFiles) {
                deleteQuietly(f);
            }
        }
        StreamUtils.closeQuietly(patchStream);
        StreamUtils.closeQuietly(oldFileReader);
        try {
            executor.shutdown();
            executor.awaitTermination(30, TimeUnit.SECONDS);
        } catch (Exception e) {

        }
        try {
            bufferPool.destroy();
        } catch (Exception e) {

        }
        try {
            cleanupTempFiles();
        } catch (Exception e) {

        }
    }

    /**
     * Static, so it is shared by all instances and read whenever a transformer is built; counts of
     * zero or less are ignored, and the default is 4.
     */
    private static int workerCount = 4;
    public void setWorkerCount(int count) {
        if (count > 0) {
            workerCount = count;
        }
    }
}
