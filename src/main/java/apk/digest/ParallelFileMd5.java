/*
 * Computes an MD5-based fingerprint of a file by splitting it into 1 MiB chunks, digesting each
 * chunk on a fixed thread pool, and then taking an MD5 over the chunk digests in file order. The
 * result is therefore not the MD5 of the file bytes, and it changes if the chunk size changes.
 * Each task opens its own stream, so tasks share no file position.
 */
package apk.digest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ParallelFileMd5 {
    /**
     * Digests the byte range [start, end) of the file; the buffer is sized to the whole range, so
     * one chunk is held in memory at a time per task.
     */
    static class ChunkDigestTask implements Callable<byte[]> {
        private final String filePath;
        private final long start;
        private final long end;

        public ChunkDigestTask(String filePath, long start, long end) {
            this.filePath = filePath;
            this.start = start;
            this.end = end;
        }

        @Override
        public byte[] call() throws IOException, NoSuchAlgorithmException {
            try (FileInputStream fis = new FileInputStream(this.filePath)) {
                fis.skip(this.start);
                byte[] buffer = new byte[(int) (this.end - this.start)];
                fis.read(buffer);
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(buffer);
                return messageDigest.digest();
            }
        }
    }

    /**
     * Fixes the chunk size at 1048576 bytes (1 MiB); computeMd5 clamps threadSize to between 1 and
     * 16.
     */
    public static String hash(String filePath, int threadSize) throws IOException, NoSuchAlgorithmException, InterruptedException, ExecutionException {
        return computeMd5(filePath, threadSize, 1048576);
    }

    // Digests the file in chunks on a thread pool, then hashes the chunk digests in order.
    private static String computeMd5(String filePath, int threadSize, int chunkSize) throws IOException, NoSuchAlgorithmException, InterruptedException, ExecutionException {
        int threadCount;
        if (threadSize < 1) {
            threadCount = 1;
        } else {
            threadCount = Math.min(threadSize, 16);
        }
        long start = System.currentTimeMillis();
        File file = new File(filePath);
        long length = file.length();
        long chunk = chunkSize;
        long trunkSize;
        if (length < chunk) {
            trunkSize = length;
        } else {
            trunkSize = chunk;
        }
        // trunkSize is at least 1 MiB and sets only the chunk count and debug output, while the
        // ranges below step by chunk. With the 1 MiB chunk from hash they agree: a 2.5 MiB file
        // gives ceil(2.5) = 3 chunks, [0, 1M), [1M, 2M) and [2M, 2.5M). An empty file gives no
        // chunks and the MD5 of no input.
        if (trunkSize < 1048576L) {
            trunkSize = 1048576L;
        }
        int chunkCount = (int) Math.ceil((double) length / trunkSize);
        ExecutorService service = Executors.newFixedThreadPool(threadCount);
        List<Future<byte[]>> futures = new ArrayList<>();
        for (int i = 0; i < chunkCount; i++) {
            long chunkStart = i * chunk;
            long chunkEnd = Math.min(chunkStart + chunk, length);
            futures.add(service.submit(new ChunkDigestTask(filePath, chunkStart, chunkEnd)));
        }
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        try {
            // Futures are read in submission order, so chunk digests reach the outer digest in
            // file order whatever order the tasks finish in. A failed task surfaces here as
            // ExecutionException.
            for (Future<byte[]> future : futures) {
                messageDigest.update(future.get());
            }
        } finally {
            // Shutting down in finally lets the pool threads end even when a chunk fails.
            service.shutdown();
        }
        byte[] digest = messageDigest.digest();
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            String hex = Integer.toHexString(b & 0xff);
            // toHexString drops a leading zero, so single-digit bytes are padded to two
            // characters.
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        if (DebugConfig.debug) {
            System.out.println("fileSize -> " + file.length() + " took -> "
                    + (System.currentTimeMillis() - start) + " trunkSize -> " + trunkSize + " threadCount -> " + threadCount
                    + " hash -> " + builder);
        }
        return builder.toString();
    }
}
