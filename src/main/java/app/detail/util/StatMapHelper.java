/*
 * Null-skipping puts into String maps; of builds a fresh HashMap through the same put.
 */
package app.detail.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Filling stat maps: keys with a null value are left out, so the map only carries what is known.
 */
public class StatMapHelper {
    public static void put(Map<String, String> map, String key, String value) {
        // A null map or key is skipped too, so of("k", null) returns an empty map.
        if (map != null && key != null && value != null) {
            map.put(key, value);
        }
    }

    /** A new mutable map with one entry (none when the value is null). */
    public static Map<String, String> of(String key, String value) {
        Map<String, String> map = new HashMap<>();
        put(map, key, value);
        return map;
    }
}
