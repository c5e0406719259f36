/*
 * Adapts the memory-file cache named by NetRequestEngineImpl.NET_OFFLINE_CACHE to the NetworkCache
 * interface, forwarding get, put and putWithIndex unchanged.
 */
package app.network.engine;

import com.nearme.network.cache.NetworkCache;

class OfflineCacheAdapter implements NetworkCache {
    final CacheFactory factory;
    final com.nearme.cache.CacheStore memoryCache;

    OfflineCacheAdapter(CacheFactory factory) {
        this.factory = factory;
        // The store is opened once per adapter. CacheFactory.offlineCache builds a new adapter,
        // and so does a new lookup, on every call.
        memoryCache = factory.cacheManager.getMemoryFileCache(NetRequestEngineImpl.NET_OFFLINE_CACHE);
    }
    @Override
    public <K,V> V get(K k) {
        return memoryCache.get(k);
    }

    @Override
    public <K, V> void put(K k, V v) {
        memoryCache.put(k, v);
    }

    @Override
    public <K> void putWithIndex(K k, K v, int leftSize) {
        memoryCache.putWithIndex(k, v, leftSize);
    }
}
