/*
 * Forwards analytics events to a single listener set with setListener. While no listener is set,
 * or after null is set, reportEvent drops events without error.
 */
package thor.util;

import java.util.Map;

public class EventReporter {
    private static EventListener listener;

    public static void reportEvent(String eventID, String label, long value, Map<String, String> map) {
        if (listener != null) {
            listener.onEvent(eventID, label, value, map);
        }
    }

    public static void setListener(EventListener eventListener) {
        listener = eventListener;
    }

    public interface EventListener {
        void onEvent(String eventID, String label, long value, Map<String, String> map);
    }

}
