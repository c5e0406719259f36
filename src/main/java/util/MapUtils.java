/*
 * Guards map writes so that a null map, key or value makes the call do nothing.
 */
package util;

import java.util.Map;

public class MapUtils {

    /** Puts the pair unless the map, key or value is null. */
    public static <K, V> void safePut(Map<K, V> map, K key, V value) {
        if (map != null && key != null && value != null) {
            map.put(key, value);
        }
    }
}
