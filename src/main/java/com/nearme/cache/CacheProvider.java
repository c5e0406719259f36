package com.nearme.cache;

import com.nearme.network.proguard.annotations.DoNotProGuard;

/**
 * Provider of cache stores. An implementation of this interface is expected to provide cache stores.
 */
@DoNotProGuard
public interface CacheProvider {

    /**
     * Return memory cache store. If there is no caches for the keyspace, it will create a new one.
     *
     * @param keyspace Determine the specific memory cache.
     * @return An instance of CacheStore.
     */
    public CacheStore getMemoryCache(String keyspace);

    /**
     * Return memory file cache store. If there is no caches for the keyspace, it will create a new one.
     *
     * @param keyspace Determine the specific memory file cache.
     * @return An instance of CacheStore.
     */
    public CacheStore getMemoryFileCache(String keyspace);

    /**
     * In CacheManager this clears the memory and memory-file caches on a background thread, so
     * they may still hold entries when the call returns.
     */
    public void tryRelease();

}
