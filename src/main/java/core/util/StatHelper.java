/*
 * Forwards statistic events to one static EventListener; when none is set, each event is dropped
 * and a warning is logged instead.
 */
package core.util;

import event.EventListener;

import java.util.Map;

public class StatHelper {

    public static EventListener statListener;

    public static void recordEvent(String category, String name, long value, Map<String, String> map) {
        EventListener eventListener = statListener;
        if (eventListener != null) {
            eventListener.onEvent(category, name, value, map);
        } else {
            LogManager.logWarning("DlCore-", "stat is not implemented");
        }
    }

    public static void setStatListener(EventListener eventListener) {
        statListener = eventListener;
    }
}
