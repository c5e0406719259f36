package com.nearme.cache;

import com.nearme.network.proguard.annotations.DoNotProGuard;

/**
 * A cache that stores values by key.
 */
@DoNotProGuard
public interface CacheStore {

    /**
     * Return the cache contains with <code>key</code> or <code>null</code>.
     *
     * @param key A key for which
     * @return The value contains for the specified key or <code>null</code>
     * if no value for the key exists.
     */
    <K, V> V get(K key);

    /**
     * Assign a cache <code>value</code> for <code>key</code>.
     *
     * @param key   A key for which.
     * @param value A value for the specified <code>key</code>.
     */
    <K, V> void put(K key, V value);

    /**
     * Assign a cache <code>value</code> for <code>key</code> with additional
     * <code>type</code>.
     *
     * @param key   A key for which.
     * @param type  Additional info for the key.
     * @param value A value for the specified <code>key</code>.
     */
    <K> void putWithIndex(K key, K value, int type);
}
