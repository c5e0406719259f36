/*
 * Turns keys into strings and values into and out of CacheEntry, with the value's size given when
 * encoding.
 */
package cache;

import app.cache.CacheEntry;

public interface CacheCodec<K, V> {
    String encodeKey(K key);

    CacheEntry encode(V value, int valueSize);

    V decode(CacheEntry entry);
}
