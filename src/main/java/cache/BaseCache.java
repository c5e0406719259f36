package cache;

import app.cache.CacheEntry;
import app.cache2.CacheConfig;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A byte-sized cache of {@link CacheEntry} by string key. Keys and values of any type go through
 * the {@link CacheCodec}; putWithIndex gives an entry a time to live (milliseconds), put keeps it
 * until it is evicted. With a lock set (thread-safe policy) every operation holds it.
 */
public abstract class BaseCache implements Store {
    /** time to live of entries stored without one */
    private static final long NO_EXPIRY = Long.MAX_VALUE / 2;

    protected final CacheCodec codec;
    protected CacheConfig config;
    private ReentrantLock lock;

    protected BaseCache(CacheCodec codec) {
        this.codec = codec;
    }

    /** makes every operation of this cache hold one lock */
    public void setThreadSafe(boolean threadSafe) {
        lock = threadSafe ? new ReentrantLock() : null;
    }

    public void configure(CacheConfig config) {
        this.config = config;
        if (config != null && config.getMaxSize() > 0) {
            setMaxSize(config.getMaxSize());
        }
    }

    public abstract void init();

    public abstract CacheEntry lookup(String key);

    public abstract void put(String key, CacheEntry entry);

    protected abstract boolean contains(String key);

    public abstract void trimTo(long sizeBytes);

    /** called before the entries are dropped by clear */
    protected void beforeClear() {
    }

    /** called after the entries are dropped by clear */
    protected void afterClear() {
    }

    protected <K> String toKey(K key) {
        return codec.encodeKey(key);
    }

    protected void lock() {
        if (lock != null) {
            lock.lock();
        }
    }

    protected void unlock() {
        if (lock != null) {
            lock.unlock();
        }
    }

    /** the value stored for key, or null when there is none or it expired */
    @SuppressWarnings("unchecked")
    public <K, V> V get(K key) {
        if (key == null) {
            return null;
        }
        lock();
        try {
            CacheEntry entry = lookup(toKey(key));
            if (entry == null || entry.getData() == null || entry.isExpired()) {
                return null;
            }
            return (V) codec.decode(entry);
        } finally {
            unlock();
        }
    }

    public <K, V> void put(K key, V value) {
        store(key, value, NO_EXPIRY);
    }

    /**
     * Stores value for key with a time to live of ttl milliseconds.
     */
    public <K> void putWithIndex(K key, K value, int ttl) {
        store(key, value, ttl);
    }

    @SuppressWarnings("unchecked")
    private <K, V> void store(K key, V value, long ttl) {
        if (key == null) {
            return;
        }
        lock();
        try {
            if (value == null) {
                remove(key);
                return;
            }
            CacheEntry entry = codec.encode(value, 0);
            if (entry == null) {
                return;
            }
            entry.setTtl(ttl);
            put(toKey(key), entry);
        } finally {
            unlock();
        }
    }

    @Override
    public void setMaxSize(long maxSize) {
        lock();
        try {
            trimTo(maxSize);
        } finally {
            unlock();
        }
    }

    @Override
    public void flush() {
    }
}
