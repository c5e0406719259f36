/*
 * Keeps cache entries in a size-bounded LRU map whose values are soft references, so the collector
 * may drop them under memory pressure. A weak-reference WeakCache sits in front, and lookup checks
 * it first. Each put records the entry's size, and currentSize sums the recorded sizes. Lookups,
 * puts and removals first drain references the collector has cleared, removing those entries and
 * subtracting their sizes. When a put would reach the trim threshold, least recently used entries
 * are evicted until the total is below 90% of it.
 */
package cache2;

import app.cache.CacheEntry;
import app.cache2.CacheConfig;
import cache.BaseCache;
import cache.CacheCodec;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SoftLruCache extends BaseCache {
    /**
     * Access order is on, so each get or put moves a key to the end, and iteration starts at the
     * least recently used entry, which trimTo removes first.
     */
    private final Map<String, SoftEntry<String, CacheEntry>> entries = new LinkedHashMap<>(16, 0.75f, true);
    private ReferenceQueue<CacheEntry> queue = new ReferenceQueue<>();
    private WeakCache<String, CacheEntry> weakCache = new WeakCache<>();
    private long currentSize = 0;
    private int requestCount = 0;
    private int hitCount = 0;
    private long maxSizeBytes;
    /**
     * The total at which put triggers trimming; it starts at the maximum size, and configure may
     * replace it with a positive trim size.
     */
    private long trimThreshold;

    public SoftLruCache(CacheCodec codec) {
        this(codec, 5242880);
    }

    /**
     * A key is removed only while its mapping is this same reference, so a stale reference from a
     * value since replaced by put cannot remove or re-subtract the newer entry.
     */
    private void removeCollected() {
        SoftEntry<String, CacheEntry> ref = (SoftEntry<String, CacheEntry>) this.queue.poll();
        while (ref != null) {
            if (this.entries.get(ref.key) == ref) {
                this.entries.remove(ref.key);
                this.currentSize -= ref.size;
            }
            ref = (SoftEntry<String, CacheEntry>) this.queue.poll();
        }
    }

    private CacheEntry getEntry(String key) {
        removeCollected();
        SoftEntry<String, CacheEntry> entryRef = this.entries.get(key);
        if (entryRef != null) {
            return entryRef.get();
        }
        return null;
    }

    /**
     * With the default 5242880-byte threshold, a put that would bring the total to 5242880 or more
     * first trims below 4718592 bytes.
     */
    private void trimToFit(int sizeOfItem) {
        removeCollected();
        if (this.currentSize + sizeOfItem >= this.trimThreshold) {
            trimTo((long) (this.trimThreshold * 0.9f));
        }
    }

    @Override
    public long size() {
        return this.currentSize;
    }

    @Override
    public void trimTo(long sizeBytes) {
        if (this.currentSize < sizeBytes) {
            return;
        }
        Iterator<Map.Entry<String, SoftEntry<String, CacheEntry>>> iterator = this.entries.entrySet().iterator();
        while (iterator.hasNext()) {
            // The size recorded at put time is used, so a cleared referent is accounted for too.
            this.currentSize -= iterator.next().getValue().size;
            iterator.remove();
            if (this.currentSize < sizeBytes) {
                break;
            }
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void clear() {
        lock();
        try {
            beforeClear();
            this.entries.clear();
            this.weakCache.clear();
            this.currentSize = 0L;
            afterClear();
        } finally {
            unlock();
        }
    }

    @Override
    public void configure(CacheConfig config) {
        super.configure(config);
        if (config.getTrimSize() > 0) {
            this.trimThreshold = config.getTrimSize();
        }
    }

    @Override
    public CacheEntry lookup(String key) {
        this.requestCount++;
        removeCollected();
        // The weak cache is consulted first, and a live hit there is returned as is.
        CacheEntry e = this.weakCache.get(key);
        if (e != null && !e.isExpired()) {
            this.hitCount++;
            return e;
        }
        CacheEntry e2 = getEntry(key);
        // An expired entry in the soft map is removed and reported as a miss.
        if (e2 != null && e2.isExpired()) {
            removeEntry(key);
            return null;
        }
        this.hitCount++;
        return e2;
    }

    @Override
    protected boolean contains(String type) {
        removeCollected();
        CacheEntry e = getEntry(type);
        return e != null && !e.isExpired();
    }

    @Override
    public void put(String key, CacheEntry entry) {
        // The entry goes into the weak cache first, so lookup can serve it from there.
        this.weakCache.put(key, entry);
        removeCollected();
        trimToFit(entry.size());
        // The trim above may already have evicted the old value for this key, in which case the
        // full new size is added. Otherwise only the difference is added, so replacing a 100-byte
        // entry with a 300-byte one adds 200.
        if (!this.entries.containsKey(key)) {
            this.currentSize += entry.size();
        } else {
            this.currentSize += entry.size() - this.entries.get(key).size;
        }
        SoftEntry<String, CacheEntry> newRef = new SoftEntry<>(key, entry, this.queue);
        // The size is kept on the reference because the referent may be cleared before the entry
        // leaves the map.
        newRef.size = entry.size();
        this.entries.put(key, newRef);
    }

    public <K> boolean containsKey(K key) {
        return contains(toKey(key));
    }

    @Override
    public <K> void remove(K key) {
        lock();
        try {
            removeEntry(toKey(key));
        } finally {
            unlock();
        }
    }

    /**
     * The soft map entry and its size are taken off only while the referent is still reachable; a
     * cleared referent is left to removeCollected.
     */
    protected void removeEntry(String key) {
        removeCollected();
        this.weakCache.remove(key);
        CacheEntry e = getEntry(key);
        if (e != null) {
            this.currentSize -= e.size();
            this.entries.remove(key);
        }
    }

    public SoftLruCache(CacheCodec codec, int maxSize) {
        super(codec);
        this.maxSizeBytes = maxSize;
        this.trimThreshold = this.maxSizeBytes;
    }

    /**
     * Keeps the key, so a cleared reference taken from the queue can find its map slot, and the
     * size recorded at put.
     */
    private static class SoftEntry<K, V> extends SoftReference<V> {
        public K key;
        public int size;

        public SoftEntry(K key, V referent, ReferenceQueue<V> q) {
            super(referent, q);
            this.key = key;
        }
    }
}
