/*
 * Builds a cache of one of three kinds, memory, file, or memory in front of file, picked by the
 * factory method used. The Builder starts from defaults (default policy, object codec, 1 MB
 * memory, 15 MB files) and its setters replace them, except that a null policy or codec is
 * ignored. build() makes the layers: a SoftLruCache for memory, a DiskCache for files, and a
 * MemoryFileCache joining them. It then takes thread safety from the policy and calls init()
 * before returning the cache.
 */
package com.nearme.platform.cache;

import app.cache2.CacheConfig;
import cache.BaseCache;
import cache.CacheCodec;
import cache.ObjectCacheCodec;
import cache2.DiskCache;
import cache2.MemoryFileCache;
import cache2.SoftLruCache;
import cachepolicy.CachePolicy;
import cachepolicy.DefaultCachePolicy;

import com.nearme.network.util.DeviceUtil;
import com.nearme.network.util.NetAppUtil;

import java.io.File;

/**
 * Builds memory, file and memory-with-file caches.
 */
public class CacheBuilder {
    private static final int TYPE_MEMORY = 0;
    private static final int TYPE_FILE = 1;
    private static final int TYPE_MEMORY_FILE = 2;

    public static Builder newMemoryBuilder() {
        return new Builder(TYPE_MEMORY);
    }

    public static Builder newFileBuilder() {
        return new Builder(TYPE_FILE);
    }

    public static Builder newMemoryFileBuilder() {
        return new Builder(TYPE_MEMORY_FILE);
    }

    public static class Builder {
        private final int type;
        private CachePolicy policy = new DefaultCachePolicy();
        private CacheCodec codec = new ObjectCacheCodec();
        private int memoryMaxSize = 1024 * 1024;
        private long fileMaxSize = 15 * 1024 * 1024;
        private int maxCount = Integer.MAX_VALUE;
        private File cacheDir;

        Builder(int type) {
            this.type = type;
        }

        public Builder setPolicy(CachePolicy policy) {
            if (policy != null) {
                this.policy = policy;
            }
            return this;
        }

        public Builder setCodec(CacheCodec codec) {
            if (codec != null) {
                this.codec = codec;
            }
            return this;
        }

        /** bytes the memory layer may hold */
        public Builder setMemoryMaxSize(int memoryMaxSize) {
            this.memoryMaxSize = memoryMaxSize;
            return this;
        }

        /** bytes the files may take */
        public Builder setFileMaxSize(long fileMaxSize) {
            this.fileMaxSize = fileMaxSize;
            return this;
        }

        /** most entries; the caches are bounded by size, callers pass Integer.MAX_VALUE */
        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        private File dir() {
            if (cacheDir != null) {
                return cacheDir;
            }
            // With no directory set, files go into a "cache_default" folder under the directory
            // DeviceUtil.getCacheDir returns for the app context.
            return new File(DeviceUtil.getCacheDir(NetAppUtil.getAppContext(), false), "cache_default");
        }

        /**
         * The memory layer is bounded by bytes, so the same size goes to the cache and to both its
         * max and trim settings.
         */
        private BaseCache memory(int size) {
            SoftLruCache cache = new SoftLruCache(codec, size);
            CacheConfig config = new CacheConfig();
            config.setMaxSize(size);
            config.setTrimSize(size);
            cache.configure(config);
            return cache;
        }

        public BaseCache build() {
            BaseCache cache;
            if (type == TYPE_MEMORY) {
                cache = memory(memoryMaxSize);
            } else {
                BaseCache file = new DiskCache(codec, dir(), fileMaxSize);
                // A file builder still gets a memory layer when the policy asks to keep memory
                // with file.
                if (type == TYPE_MEMORY_FILE || policy.keepsMemoryWithFile()) {
                    // A file builder has no memory size of its own, so it uses the file limit
                    // capped at 1 MB. For 15 MB files that gives 1048576, and for 512 KB it gives
                    // 524288. The cap keeps the cast to int in range.
                    int size = type == TYPE_MEMORY_FILE ? memoryMaxSize : (int) Math.min(1024 * 1024, fileMaxSize);
                    cache = new MemoryFileCache(codec, memory(size), file);
                } else {
                    cache = file;
                }
            }
            // Thread safety is set on the returned cache, the composite when there is one, and
            // before init() runs.
            cache.setThreadSafe(policy.isThreadSafe());
            cache.init();
            return cache;
        }
    }
}
