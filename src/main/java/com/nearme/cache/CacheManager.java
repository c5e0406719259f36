/*
 * Hands out CacheStore instances keyed by a keyspace string, kept in three maps: memory-only,
 * memory-with-file and file-only, all backed by PlatformCache. A store is created on the first
 * request for its keyspace and returned unchanged afterwards. initial must run first with a
 * Context: it registers this object for memory callbacks, which clear or shrink the memory-based
 * maps. File-backed stores live in a directory named after the keyspace under the app cache
 * directory. destroy empties every map and unregisters.
 */
package com.nearme.cache;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.heytap.cdo.component.annotation.RouterService;

import cache.BaseCache;
import cache.Store;

import com.nearme.network.util.DeviceUtil;
import com.nearme.network.util.NetAppUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Util for creating {@link CacheStore}.
 */
@RouterService(interfaces = BasicCacheProvider.class)
public class CacheManager implements BasicCacheProvider, ComponentCallbacks2 {
    private Context mContext;
    /**
     * Cache for application
     */
    private final ConcurrentHashMap<String, CacheStore> mMemoryCache = new ConcurrentHashMap<>();
    /**
     * Memory-with-file stores; tryRelease clears this map together with the memory-only one.
     */
    private final ConcurrentHashMap<String, CacheStore> mMemoryFileCache = new ConcurrentHashMap<>();
    /**
     * File-only stores; only destroy and removeFileCaches drop entries here, tryRelease leaves
     * them.
     */
    private final HashMap<String, CacheStore> mFileCache = new HashMap<>();

    /**
     * Initial manager.
     */
    public void initial(Context context) {
        this.mContext = context;
        // This registration routes onTrimMemory and onLowMemory to this object; without it, memory
        // pressure never releases the caches.
        mContext.registerComponentCallbacks(this);
    }

    /**
     * Destroy manager. Clear all working caches.
     */
    public void destroy() {
        mMemoryCache.clear();
        mMemoryFileCache.clear();
        mFileCache.clear();

        // When destroy runs before initial, mContext is null and unregistering is skipped.
        if (null != mContext) {
            mContext.unregisterComponentCallbacks(this);
        }
    }

    public CacheStore getFileCache(String keyspace, int capacityMin) {
        return getFileCache(keyspace, capacityMin, false);
    }

    public CacheStore getFileCache(String keyspace, int capacityMin, boolean threadSafe) {
        return getFileCache(keyspace, capacityMin, threadSafe, false);
    }

    /**
     * store file cache
     *
     * @param keyspace       keyspace
     * @param capacityMin    capacityMin capacity in bytes
     * @param threadSafe     threadSafe
     * @param errorForbidden passed on to the file cache
     * @return CacheStore
     */
    public CacheStore getFileCache(String keyspace, int capacityMin, boolean threadSafe, boolean errorForbidden) {
        // A null or empty keyspace returns null and creates nothing.
        if (TextUtils.isEmpty(keyspace)) {
            return null;
        }
        CacheStore cacheStore = mFileCache.get(keyspace);
        if (null == cacheStore) {
            // Only the first call for a keyspace uses capacityMin and the flags. For example,
            // getFileCache("img", 0) then getFileCache("img", 500) both return the store built
            // with the 15728640-byte default.
            cacheStore = generateFileCache(getDefaultCacheDir(keyspace), capacityMin, threadSafe, errorForbidden);
            mFileCache.put(keyspace, cacheStore);
        }
        return cacheStore;
    }

    /**
     * The next getFileCache for this keyspace builds a new store; nothing on disk is removed here.
     */
    public void removeFileCaches(String keyspace) {
        mFileCache.remove(keyspace);
    }

    @Override
    public CacheStore getMemoryCache(String keyspace) {
        // Default memory capacity of 1048576 bytes (1 MiB).
        return getMemoryCache(keyspace, 1048576);
    }


    public CacheStore getMemoryCache(String keyspace, int capacityMin) {
        return getMemoryCache(keyspace, capacityMin, false);
    }

    public CacheStore getMemoryCache(String keyspace, int capacityMin, boolean threadSafe) {
        if (TextUtils.isEmpty(keyspace)) {
            return null;
        }
        CacheStore cacheStore = mMemoryCache.get(keyspace);
        if (null == cacheStore) {
            cacheStore = generateMemoryCache(capacityMin, threadSafe);
            mMemoryCache.put(keyspace, cacheStore);
        }
        return cacheStore;
    }

    /**
     * get memory file cache with the default sizes
     *
     * @param keyspace keyspace
     * @return CacheStore
     */
    @Override
    public CacheStore getMemoryFileCache(String keyspace) {
        // Defaults are 1 MiB for memory and 15728640 bytes (15 MiB) for files.
        return getMemoryFileCache(keyspace, 1048576, 15728640);
    }

    public CacheStore getMemoryFileCache(String keyspace, int memoryCacheMaxSize, int fileCacheMaxSize) {
        return getMemoryFileCache(keyspace, memoryCacheMaxSize, fileCacheMaxSize, false);
    }

    public CacheStore getMemoryFileCache(String keyspace, int memoryCacheMaxSize, int fileCacheMaxSize, boolean threadSafe) {
        if (TextUtils.isEmpty(keyspace)) {
            return null;
        }
        CacheStore cacheStore = mMemoryFileCache.get(keyspace);
        if (null == cacheStore) {
            cacheStore = generateMemoryFileCache(getDefaultCacheDir(keyspace), memoryCacheMaxSize, fileCacheMaxSize, threadSafe);
            mMemoryFileCache.put(keyspace, cacheStore);
        }
        return cacheStore;
    }

    /**
     * {@link android.content.ComponentCallbacks2#onTrimMemory(int)}
     */
    @Override
    public void onTrimMemory(int level) {
        trimMemory(level);
    }

    /**
     * Releases memory caches at background level, halves them at UI hidden level.
     * {@link android.content.ComponentCallbacks2#onTrimMemory(int)}
     */
    public void trimMemory(int level) {
        // Platform levels rank TRIM_MEMORY_BACKGROUND (40) above TRIM_MEMORY_UI_HIDDEN (20).
        // Levels of 40 and up release the memory-based maps. Levels 20 to 39 halve memory-only
        // stores. Running-state levels below 20 change nothing.
        if (level >= TRIM_MEMORY_BACKGROUND) {
            tryRelease();
        } else if (level >= TRIM_MEMORY_UI_HIDDEN) {
            for (Map.Entry<String, CacheStore> entry : mMemoryCache.entrySet()) {
                CacheStore cacheStore = entry.getValue();
                // Only memory-only stores that are BaseCache instances are shrunk. The new maximum
                // is half the current size, so a store holding 800000 gets a maximum of 400000.
                if (cacheStore instanceof BaseCache) {
                    Store store = (BaseCache) cacheStore;
                    store.setMaxSize(store.size() / 2L);
                }
            }
        }
    }

    /**
     * called in the following event：
     * {@link android.app.Application#onLowMemory()}
     * {@link android.app.Activity#onLowMemory()}
     * {@link android.app.Service#onLowMemory()}
     * {@link android.content.ComponentCallbacks2#onLowMemory()}.
     */
    @Override
    public void onLowMemory() {
        tryRelease();
    }

    @Override
    public void onConfigurationChanged(Configuration arg0) {
    }

    @Override
    public void tryRelease() {
        // Clearing runs on a new thread, so the callback returns at once. Callers holding a store
        // can still use it; only the maps forget it, so the next get creates a fresh store.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mMemoryCache.clear();
                mMemoryFileCache.clear();
                // Only a hint to collect the stores just dropped from the maps.
                System.gc();
            }
        }).start();
    }

    private CacheStore generateMemoryCache(int capacityMin, boolean threadSafe) {
        // A zero capacity becomes 1 MiB; negative values pass through unchanged.
        if (0 == capacityMin) {
            capacityMin = 1048576;
        }
        return new PlatformCache(capacityMin, threadSafe);
    }

    /**
     * 生成内存文件缓存
     */
    private CacheStore generateMemoryFileCache(String parentLoc, int memoryCacheMaxSize, int fileCacheMaxSize,
                                                    boolean threadSafe) {
        // Zero sizes fall back to 1 MiB for memory and 15 MiB for files, matching the public
        // defaults.
        if (0 == memoryCacheMaxSize) {
            memoryCacheMaxSize = 1048576;
        }
        if (0 == fileCacheMaxSize) {
            fileCacheMaxSize = 15728640;
        }
        return new PlatformCache(parentLoc, memoryCacheMaxSize, fileCacheMaxSize, threadSafe);
    }

    /**
     * 生成文件缓存
     */
    private CacheStore generateFileCache(String parentLoc, int fileCacheMaxSize,
                                              boolean threadSafe, boolean allowId2) {
        // allowId2 receives getFileCache's errorForbidden and becomes PlatformCache's
        // memory-with-file flag.
        if (0 == fileCacheMaxSize) {
            fileCacheMaxSize = 15728640;
        }
        return new PlatformCache(parentLoc, fileCacheMaxSize, threadSafe, allowId2);
    }

    /**
     * Default location for cache files.
     */
    private String getDefaultCacheDir(String parent) {
        // Base is the app cache directory from DeviceUtil, created with its parents if missing.
        File parentFile = DeviceUtil.getCacheDir(NetAppUtil.getAppContext(), false);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        
        File file = new File(parentFile, parent);

        if (!file.exists()) {
            // If the keyspace subdirectory cannot be made, the store falls back to the base cache
            // directory itself. Several keyspaces may then share it.
            if (!file.mkdir()) {
                file = parentFile;
            }
        }
        return file.getAbsolutePath();
    }

    private String getDefaultCacheDir(String cacheFileDir, String parent) {
        if (TextUtils.isEmpty(cacheFileDir)) {
            return getDefaultCacheDir(parent);
        } else {
            File file = new File(cacheFileDir, parent);
            if (!file.exists()) {
                if (!file.mkdir()) {
                    // Same fallback: on mkdir failure the given base directory is used directly.
                    file = new File(cacheFileDir);
                }
            }
            return file.getAbsolutePath();
        }
    }

}
