/*
 * Rewrites byte ranges of an input file into an output file in parallel: each entry is either
 * copied verbatim or deflated with its JreDeflateParameters, then written at its own output
 * offset. transform() starts up to maxThreads workers on the given executor. The workers share one
 * synchronized list and remove entries from its front until it is empty. A failing worker records
 * its throwable and sets the shared aborted flag so the others stop before their next entry. Each
 * worker counts down a latch when it exits, and transform waits on that latch for up to 30 minutes
 * before rethrowing any failure.
 */
package app.patch;

import com.google.archivepatcher.shared.JreDeflateParameters;
import com.google.archivepatcher.shared.PartiallyUncompressingPipe;
import com.nearme.applier.CancelException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import app.bufferpool.BufferPool;

import archive.RangedFileInputStream;
import archive.MetadataRange;
import archive.OffsetFileOutput;

import fileio.CloseUtils;
import io.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ParallelEntryTransformer {
    private volatile boolean aborted = false; //共享变量，为true 时表示当前正在转换的任务失败，其他并行转换的任务停止
    /**
     * Throwable that transform rethrows: the last error a worker recorded, or a TimeoutException
     * when the wait expires with nothing recorded.
     */
    private Throwable failure=null;
    /**
     * When set, transform replaces any recorded failure with a CancelException after the wait.
     */
    private volatile boolean cancelled = false;
    /**
     * Wrapped as a synchronized view of the caller's list, so workers removing from it also drain
     * that list; each entry is taken by exactly one worker.
     */
    final List<MetadataRange<JreDeflateParameters>> entries;
    private ExecutorService executor;
    final BufferPool<byte[]> bufferPool;
    final int maxThreads;
    final File input;
    final File output;

    public  ParallelEntryTransformer( File input,File output ,List<MetadataRange<JreDeflateParameters>> entries,int maxThreads,BufferPool<byte[]> pool,ExecutorService service){
        this.entries = Collections.synchronizedList(entries);
        this.maxThreads = maxThreads;
        this.bufferPool = pool;
        this.executor = service;
        this.input = input;
        this.output = output;
    }

    /**
     * Blocks the caller until every worker has exited or 30 minutes pass. Because the workers
     * consume the list, a second call on the same entries finds it empty and throws.
     */
    public void transform() throws Throwable {
        if (entries == null || entries.isEmpty())
            throw new IOException("transformEntries is null or empty!");
        if (maxThreads < 1)
            throw new IOException("transform maxThreads minimum requires 1");
        aborted = false;
        failure = null;
        // Never more workers than entries, for example 10 entries with maxThreads 4 gives 4
        // workers, and 2 entries with maxThreads 4 gives 2; the latch counts one per worker.
        final int threads = Math.min(entries.size(), maxThreads);
        final CountDownLatch latch = new CountDownLatch(threads);
        for (int i = 0; i < threads; i++) {
            // Each worker opens its own RangedFileInputStream in its constructor, so workers never
            // share a read position.
            Runnable worker = new TransformWorker(latch);
            executor.execute(worker);
        }
        //至少有一项转换，一直等待知道所有项转换完成，抛出异常后才会停止Latch
        if (threads > 0) {
            try {
                latch.await(30, TimeUnit.MINUTES);
                // A non-zero count means the wait timed out; setting aborted makes the remaining
                // workers stop at their next loop check rather than mid-entry.
                if (latch.getCount() != 0) {
                    //等待超时，任务未全部完成，通知其他任务停止
                    aborted = true;
                    if (failure == null) {//如果有其他任务失败已经失败了，holder里面已经有失败的异常了，需要发送原来的异常
                        failure = new TimeoutException();
                    }
                }
            } catch (Exception e) {
                // Interruption while waiting also stops the workers before the exception
                // propagates.
                aborted = true;
                throw e;
            }
        }
        if(cancelled){
            failure = new CancelException();
        }
        if(failure != null){
            throw failure;
        }

    }

    /**
     * One per thread. It owns a private source stream and an output RandomAccessFile that is
     * opened lazily, and every exit path of run goes through release.
     */
    private class TransformWorker implements Runnable {
        private final CountDownLatch latch;
        RandomAccessFile outputRaf = null;
        RangedFileInputStream source = null;

        public TransformWorker(CountDownLatch latch) throws IOException {
            this.latch = latch;
            source = new RangedFileInputStream(input);
        }

        private boolean isSmallEntry(MetadataRange entry) {
            // True when the length fits the int arithmetic used by the in-memory path; longer
            // entries go straight to streaming.
            if (entry.getLength() < Integer.MAX_VALUE) return true;
            else return false;
        }

        /**
         * Reads the entry in chunks of at most buffer.length bytes and feeds each chunk to the
         * deflater. It drains compressed output to raf whenever the deflater stops needing input,
         * then finishes the stream and returns the number of compressed bytes written. A 10 MiB
         * entry with a 4 MiB buffer is read as 4, 4 and 2 MiB.
         */
        private int deflateEntry(MetadataRange entry, byte[] buffer, byte[] outBuffer, RangedFileInputStream source, RandomAccessFile raf) throws IOException {
            int entryTimesLen = (int) entry.getLength();
            Object algo = entry.getParameters();
            if (!(algo instanceof JreDeflateParameters)) {
                throw new IOException("recompress parameter only support delflate");
            }
            JreDeflateParameters algorithm = (JreDeflateParameters) algo;
            Deflater deflater = new Deflater(algorithm.level, algorithm.nowrap);
            deflater.reset();
            deflater.setLevel(algorithm.level);
            // Strategy has no constructor parameter, so it is applied here before any input
            // reaches the deflater.
            deflater.setStrategy(algorithm.strategy);
            int total = 0;

            try {
                while (entryTimesLen > 0) {

                    int numBytesRead = readFully(source, entryTimesLen, buffer);
                    entryTimesLen -= numBytesRead;
                    if (deflater.needsInput()) {

                        deflater.setInput(buffer, 0, numBytesRead);
                    }
                    // Draining until needsInput is true means the deflater has consumed the whole
                    // chunk, so buffer can be overwritten by the next read.
                    while (!deflater.needsInput()) {
                        int numBytesWrittenToOutputBuffer = deflater.deflate(outBuffer, 0, outBuffer.length);
                        if (numBytesWrittenToOutputBuffer > 0) {
                            total += numBytesWrittenToOutputBuffer;
                            FileUtils.writeBytes(outBuffer, raf, 0, numBytesWrittenToOutputBuffer);
                        }
                    }
                }
                // finish makes the deflater emit the remaining data and stream end; the loop keeps
                // draining until finished reports everything is out.
                deflater.finish();
                while (!deflater.finished()) {
                    int numBytesWrittenToOutputBuffer = deflater.deflate(outBuffer, 0, outBuffer.length);
                    if (numBytesWrittenToOutputBuffer > 0) {
                        total += numBytesWrittenToOutputBuffer;
                        FileUtils.writeBytes(outBuffer, raf, 0, numBytesWrittenToOutputBuffer);
                    }
                }
            } finally {
                // Frees the deflater's native memory even when a read or write throws.
                deflater.end();
            }
            return total;
        }

        /**
         * Reads bytes from `inputStream`, moving them to our output file.
         */
        private int copyEntry(MetadataRange entry, byte[] buffer, RangedFileInputStream inputStream, RandomAccessFile outputRaf) throws IOException {
            // Writes each chunk at raf's current position, which transformInMemory has already
            // moved to the entry's output offset.
            int total = 0;
            int entryTimesLen = (int) entry.getLength();
            while (entryTimesLen > 0) {
                int numBytesRead = readFully(inputStream, entryTimesLen, buffer);
                if (numBytesRead >= 0) {
                    FileUtils.writeBytes(buffer, outputRaf, 0, numBytesRead);
                    entryTimesLen -= numBytesRead;
                    total += numBytesRead;
                } else break;
            }
            return total;
        }

        /**
         * Must run exactly once per worker: a missed countDown would leave transform waiting until
         * its 30-minute timeout.
         */
        private void release() {
            CloseUtils.close(outputRaf);
            CloseUtils.close(source);
            latch.countDown();
        }

        /**
         * Fills data from index 0 with up to min(maxRead, data.length) bytes, looping over short
         * reads, and returns fewer only at end of stream; maxRead 10 with a 4-byte array reads 4.
         */
        private int readFully(InputStream is, int maxRead, byte[] data) throws IOException, OutOfMemoryError {
            int total = 0;
            maxRead = Math.min(maxRead, data.length);
            int numBytesToRead = maxRead;
            while (numBytesToRead > 0) {
                int numBytesRead =
                        is.read(data, total, numBytesToRead);
                if (numBytesRead == -1) {
                    return total;
                }
                numBytesToRead -= numBytesRead;
                total += numBytesRead;
            }
            return total;
        }

        private void transformInMemory(MetadataRange entry) throws IOException, OutOfMemoryError, IllegalArgumentException {
            // Both buffers are sized to the entry but capped at 4 MiB by bufferSizeFor.
            int bufferSize = bufferSizeFor(entry.getLength());
            int outBufferSize = bufferSizeFor(entry.getLength());
            byte[] buffer = null;
            byte[] outBuffer = null;
            try {
                // Restricting the source to the entry's range makes reads stop at the entry's end.
                source.setRange(entry.getOffset(), entry.getLength());
                buffer = bufferPool.get(bufferSize);
                // Opened once per worker and reused for later entries; the seek places writes at
                // this entry's output offset.
                if (outputRaf == null) {
                    outputRaf = new RandomAccessFile(output, "rw");
                }
                outputRaf.seek(entry.getOutputOffset());
                if (entry.getParameters() == null) {
                    copyEntry(entry, buffer, source, outputRaf);
                } else {
                    outBuffer = bufferPool.get(outBufferSize);
                    deflateEntry(entry, buffer, outBuffer, source, outputRaf);
                }
            } finally {
                // Buffers return to the pool even when the transform throws, so a fallback to
                // streaming does not hold them.
                bufferPool.release(buffer);
                if (outBuffer != buffer) bufferPool.release(outBuffer);
            }
        }

        /**
         * Fallback path with fixed small buffers instead of entry-sized pooled ones: a 32 KiB pipe
         * in COPY mode for plain entries, or a DeflaterOutputStream fed in 8 KiB reads for
         * compressed ones.
         */
        private void transformStreaming(MetadataRange entry) throws IOException, IllegalArgumentException {
            if (entry.getParameters() == null) {
                PartiallyUncompressingPipe pipe = null;
                try {
                    // Setting the range again restarts reading at the entry's start, so a retry
                    // after a failed in-memory attempt re-reads every byte.
                    source.setRange(entry.getOffset(), entry.getLength());
                    // Writes through a separate OffsetFileOutput at the entry's offset rather than
                    // the worker's RandomAccessFile, so a retry overwrites from the entry's start.
                    OffsetFileOutput output = new OffsetFileOutput(ParallelEntryTransformer.this.output, entry.getOutputOffset());
                    pipe = new PartiallyUncompressingPipe(output, 32 * 1024);
                    pipe.pipe(source, PartiallyUncompressingPipe.Mode.COPY);
                } finally {
                    CloseUtils.close(pipe);
                }
            } else {
                Object algo = entry.getParameters();
                if (!(algo instanceof JreDeflateParameters)) {
                    throw new IOException("recompress parameter only support delflate");
                }
                JreDeflateParameters algorithm = (JreDeflateParameters) algo;
                int bufferSize = 32 * 1024;
                Deflater deflater = new Deflater(algorithm.level, algorithm.nowrap);
                DeflaterOutputStream deflaterOutputStream = null;
                try {
                    source.setRange(entry.getOffset(), entry.getLength());
                    deflater.reset();
                    deflater.setLevel(algorithm.level);
                    deflater.setStrategy(algorithm.strategy);
                    OffsetFileOutput outputRaf = new OffsetFileOutput(output, entry.getOutputOffset());
                    deflaterOutputStream = new DeflaterOutputStream(outputRaf, deflater, bufferSize);
                    byte[] buffer = new byte[8 * 1024]; // 8k buffer.
                    int numRead;
                    while ((numRead = source.read(buffer)) > 0) {
                        deflaterOutputStream.write(buffer, 0, numRead);
                    }
                    // finish writes the remaining compressed data; the deflater is ended
                    // separately in finally because closing a DeflaterOutputStream built with a
                    // caller-supplied Deflater does not end it.
                    deflaterOutputStream.finish();
                    deflaterOutputStream.flush();
                } finally {
                    CloseUtils.close(deflaterOutputStream);
                    deflater.end();
                }
            }
        }

        /**
         * In-memory failures from OutOfMemoryError or IOException are retried once by streaming;
         * an exception from that retry propagates to run and aborts all workers.
         */
        public void transformEntry(MetadataRange<JreDeflateParameters> entry) throws IOException, IllegalArgumentException {
            if (entry == null) {
                throw new IOException("transform failed because input entry is null!");
            }
            //full buffer in memmory
            if (isSmallEntry(entry)) {
                try {
                    transformInMemory(entry);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    //突然少空间了，走stream形式
                    transformStreaming(entry);
                } catch (IOException e) {
                    //内存方式读写失败，走stream形式
                    e.printStackTrace();
                    transformStreaming(entry);
                }
            }
            //use pipe
            else {
                transformStreaming(entry);
            }
        }

        @Override
        public void run() {
            // Checked only before taking an entry, so an abort lets an entry already in progress
            // finish.
            while (!ParallelEntryTransformer.this.aborted) {
                MetadataRange<JreDeflateParameters> cur = null;
                try {
                    // Removal from the synchronized list is atomic; on an empty list it throws
                    // IndexOutOfBoundsException, which serves as the end-of-work signal.
                    cur = entries.remove(0);
                } catch (IndexOutOfBoundsException outIndex) {
                    //任务队列里没有任务了，那么尝试退出吧
                    release();
                    return;
                }
                if (cur != null) {
                    try {
                        transformEntry(cur);
                    } catch (Throwable e) {
                        ParallelEntryTransformer.this.aborted = true; //发现任务失败，发信号让其他信号也停了吧
                        failure = e;
                        e.printStackTrace();
                        release();
                        return;
                    }
                } else {
                    release();
                    return;
                }

            }
            // Reached when another worker or the timeout set aborted.
            release();
        }

        private int bufferSizeFor(long length) {
            // The length itself up to 4 MiB, otherwise 4 MiB: 1000 bytes gives 1000, and 10 MiB
            // gives 4194304.
            return length < 4 * 1024 * 1024L ? (int) length : 4 * 1024 * 1024;
        }

    }

}
