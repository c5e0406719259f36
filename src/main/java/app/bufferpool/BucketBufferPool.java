/*
 * Lends byte arrays rounded up to a bucket size and takes them back for reuse. get finds the
 * smallest fitting bucket and asks that bucket's SoftObjectPool, made lazily, for an array;
 * release files an array under its own length. Public methods are synchronized because they share
 * the pool map and the hit counter.
 */
package app.bufferpool;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BucketBufferPool implements BufferPool<byte[]> {
    private long hitBytes = 0L;

    private List<Integer> buckets = new LinkedList<>();
    private Map<Integer, ObjectPool<byte[]>> pools;

    /**
     * Buckets double from min while they stay within max, then max is appended if missing, so the
     * list stays ascending; e.g. min 1024 and max 5000 give 1024, 2048, 4096, 5000.
     */
    public BucketBufferPool(int min, int max) {
        int i = min;
        while (i <= max) {
            buckets.add(i);
            i *= 2;
        }

        if (buckets.isEmpty()) {
            buckets.add(max);
        } else {
            if(!buckets.contains(max)){
                buckets.add(max);
            }
        }

        pools = new HashMap<>();
    }

    private ObjectPool<byte[]> poolFor(int size) {
        ObjectPool<byte[]> objectPool = pools.get(size);
        if (objectPool == null) {
            objectPool = new SoftObjectPool<>(size, Integer.MAX_VALUE, 0);
            pools.put(size, objectPool);
        }
        return objectPool;
    }

    /**
     * Returns the first bucket at least as large as size, which is the smallest because the list
     * is ascending; e.g. 3000 maps to 4096 above. Sizes above max throw.
     */
    private int bucketFor(int size) {
        for (int threshold : buckets) {
            if (threshold >= size) {
                return threshold;
            }
        }
        throw new InvalidParameterException("require size " + size + " is not found in buckets!");
    }

    @Override
    public synchronized byte[] get(int size) {
        int bucket = bucketFor(size);

        ObjectPool<byte[]> objectPool = poolFor(bucket);
        byte[] buffer = objectPool.acquire();
        if (buffer == null) {
            // A miss allocates a full bucket, so the array may be longer than size. A reused array
            // keeps its old contents, and its requested size is added to hitBytes.
            buffer = new byte[bucket];
        } else {
            hitBytes += size;
        }
        return buffer;
    }


    @Override
    public synchronized void destroy() {
        byte[] buffer;
        for (ObjectPool<byte[]> objectPool : pools.values()) {
            while (true) {
                buffer = objectPool.pop();
                if (buffer != null) {
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public synchronized void release(byte[] buffer) {
        if (buffer == null) {
            return;
        }
        // The pool is keyed by the array's length, so an array lent by get goes back to its
        // bucket's pool.
        int size = buffer.length;
        ObjectPool<byte[]> objectPool = poolFor(size);
        if (objectPool != null) {
            objectPool.recycle(buffer);
        }
    }
}
