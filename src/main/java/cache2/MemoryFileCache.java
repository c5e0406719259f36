package cache2;

import app.cache.CacheEntry;
import cache.BaseCache;
import cache.CacheCodec;

/**
 * A memory cache in front of a file cache: writes go to both, reads try memory first and put what
 * the file cache had back into memory.
 */
public class MemoryFileCache extends BaseCache {
    private final BaseCache memory;
    private final BaseCache file;

    public MemoryFileCache(CacheCodec codec, BaseCache memory, BaseCache file) {
        super(codec);
        this.memory = memory;
        this.file = file;
    }

    @Override
    public void init() {
        memory.init();
        file.init();
    }

    @Override
    public CacheEntry lookup(String key) {
        CacheEntry entry = memory.lookup(key);
        if (entry != null && entry.getData() != null && !entry.isExpired()) {
            return entry;
        }
        entry = file.lookup(key);
        if (entry != null) {
            memory.put(key, entry);
        }
        return entry;
    }

    @Override
    public void put(String key, CacheEntry entry) {
        memory.put(key, entry);
        file.put(key, entry);
    }

    @Override
    protected boolean contains(String key) {
        return lookup(key) != null;
    }

    /** trims the memory layer; the file layer keeps its own limit */
    @Override
    public void trimTo(long sizeBytes) {
        memory.trimTo(sizeBytes);
    }

    @Override
    public long size() {
        return memory.size();
    }

    @Override
    public <K> void remove(K key) {
        lock();
        try {
            memory.remove(key);
            file.remove(key);
        } finally {
            unlock();
        }
    }

    @Override
    public void clear() {
        lock();
        try {
            beforeClear();
            memory.clear();
            file.clear();
            afterClear();
        } finally {
            unlock();
        }
    }

    @Override
    public void flush() {
        file.flush();
    }
}
