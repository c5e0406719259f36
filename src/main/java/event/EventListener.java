/*
 * Declares a callback that receives an event's category, name, time and string parameters.
 */
package event;

import java.util.Map;

public interface EventListener {

    void onEvent(String category, String name, long time, Map<String, String> params);
}
