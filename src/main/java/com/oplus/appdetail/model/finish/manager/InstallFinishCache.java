/*
 * Keeps data in one named memory cache store, obtained from the routed BasicCacheProvider, behind
 * a lazily built singleton. The store is looked up again on every clear, read and write. When that
 * lookup gives null, each call does nothing or returns null. Reads and writes also skip a null or
 * empty key.
 */
package com.oplus.appdetail.model.finish.manager;

import android.text.TextUtils;

import app.common.util.AppLog;
import app.router.CdoRouter;

import com.nearme.cache.BasicCacheProvider;
import com.nearme.cache.CacheStore;
import com.nearme.cache.PlatformCache;

public class InstallFinishCache<T> {

    private final BasicCacheProvider cacheService = CdoRouter.getService(BasicCacheProvider.class);

    public static InstallFinishCache getInstance() {
        return CacheHolder.instance;
    }

    private InstallFinishCache() {
    }

    private static class CacheHolder<T> {
        /**
         * Created on the first getInstance call, because the JVM initialises this holder class
         * only then.
         */
        public static InstallFinishCache<byte[]> instance = new InstallFinishCache<>();
    }

    private CacheStore getMemoryCache() {
        return cacheService.getMemoryFileCache("install_finish_recom_data");
    }

    public void clearCache() {
        CacheStore cache = getMemoryCache();
        if (cache != null) {
            ((PlatformCache) cache).getCache().clear();
        }
    }

    public T getCachedValue(String key) {
        if (!TextUtils.isEmpty(key)) {
            CacheStore cache = getMemoryCache();
            if (cache != null) {
                return (T) cache.get(key);
            }
        }
        return null;
    }

    public void putCachedValue(String key, T value) {
        if (!TextUtils.isEmpty(key)) {
            CacheStore cache = getMemoryCache();
            if (cache != null) {
                cache.put(key, value);
                AppLog.debug("CacheManager", "putCache: key=" + key);
            }
        }
    }
}
