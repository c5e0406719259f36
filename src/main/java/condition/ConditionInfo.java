/*
 * Holds the expected value for each condition, keyed by condition name, which conditions read when
 * deciding whether they are satisfied. It starts with a concurrent map. setConditions with null
 * installs a fresh concurrent map. Otherwise it keeps the caller's own map, so the caller's later
 * edits show up here, and that map may not be concurrent.
 */
package condition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConditionInfo {

    /**
     * Expected conditions, keyed by condition name
     */
    private Map<String, Object> expectedConditions = new ConcurrentHashMap<>();

    public void putCondition(String key, Object val) {
        if (expectedConditions != null) {
            // With the default ConcurrentHashMap, a null key or a null value throws
            // NullPointerException.
            expectedConditions.put(key, val);
        }
    }

    public Object getCondition(String key) {
        if (expectedConditions != null) {
            return expectedConditions.get(key);
        }
        return null;
    }

    /**
     * This returns the live map, not a copy, so writes to it change this info.
     */
    public Map<String, Object> getConditions() {
        return expectedConditions;
    }

    public boolean hasCondition(String key) {
        if (expectedConditions != null) {
            return expectedConditions.containsKey(key);
        }
        return false;
    }

    public void setConditions(Map<String, Object> conditions) {
        if (conditions == null) {
            this.expectedConditions = new ConcurrentHashMap<>();
        } else {
            this.expectedConditions = conditions;
        }
    }

    @Override
    public String toString() {
        return "ConditionInfo{" +
                "expectedConditions=" + expectedConditions +
                '}';
    }
}
