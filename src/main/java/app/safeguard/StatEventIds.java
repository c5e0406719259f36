/*
 * Holds a fixed lookup from stat event keys to the event ids reported with them, filled once in
 * the static initializer.
 */
package app.safeguard;

import java.util.HashMap;
import java.util.Map;

public class StatEventIds {

    /**
     * Public and reassignable; looking up a key that is not present yields null.
     */
    public static Map<String, String> eventIds;

    public StatEventIds() {
    }

    static {
        eventIds = new HashMap<>();
        eventIds.put("switch_click", "1007");
        eventIds.put("switch_open", "1006");
        eventIds.put("safe_guard_open", "1009");
        eventIds.put("safe_guard_cancel", "1019");
        eventIds.put("safe_guard_knew", "1012");
        eventIds.put("safe_guard_dialog_close", "1014");
        eventIds.put("safe_guard_dialog_cancel", "1015");
    }
}
