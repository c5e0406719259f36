package com.nearme.network.cache;

/**
 * Gives the caches of the engine by type.
 */
public interface CacheSource {
    int TYPE_NETWORK = 0;
    int TYPE_OFFLINE = 1;
    int TYPE_CERTIFICATE = 2;

    /**
     * @param type one of TYPE_NETWORK, TYPE_OFFLINE, TYPE_CERTIFICATE
     * @return the cache, or null when none is configured
     */
    NetworkCache getCache(int type);
}
