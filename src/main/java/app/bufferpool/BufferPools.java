/*
 * Keeps a static registry of BucketBufferPool instances looked up by a Pair of min and max; obtain
 * is synchronized on the class and creates and stores a pool only when the lookup finds none.
 */
package app.bufferpool;

import com.nearme.shared.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class BufferPools {
    private static Map<Pair<Integer,Integer>,BufferPool<byte[]>> pools = new HashMap<>();
    private static Map<Pair<Integer,Integer>,BufferPool<byte[]>> legacyPools = new HashMap<>();

    public synchronized static BufferPool<byte[]> obtain(int min, int max) {
        Pair<Integer,Integer> pk = new Pair<>(min, max);
        BufferPool<byte[]> bufferPool = pools.get(pk);
        if (bufferPool == null) {
            bufferPool = new BucketBufferPool(min, max);
            pools.put(pk, bufferPool);
        }
        return bufferPool;
    }

}
