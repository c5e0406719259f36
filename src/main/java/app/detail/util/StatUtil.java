/*
 * putStat behaves like StatMapHelper.put, and copyStatMap gives a caller its own map to add to.
 */
package app.detail.util;

import java.util.Map;

/**
 * Helpers for stat maps.
 */
public final class StatUtil {

    /**
     * The constructor is private because only the static helpers are used.
     */
    private StatUtil() {
    }

    /**
     * Puts key=value into the map; a null map or key, or a null value, is skipped, so a field the
     * server left out keeps whatever the map held.
     */
    public static void putStat(Map<String, String> map, String key, String value) {
        if (map == null || key == null || value == null) {
            return;
        }
        map.put(key, value);
    }

    /**
     * A new map with the entries of statMap (empty for null), so the caller can add to it without
     * changing the source.
     */
    public static Map<String, String> copyStatMap(Map<String, String> statMap) {
        // Makes a shallow copy, so entries added later to either map do not appear in the other.
        return statMap == null ? new java.util.HashMap<>() : new java.util.HashMap<>(statMap);
    }
}
