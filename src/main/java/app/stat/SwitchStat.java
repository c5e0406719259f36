/*
 * Sends switch statistics through CdoStatManager.performSimpleEvent, whose first two arguments are
 * the event id and the key.
 */
package app.stat;

import java.util.HashMap;
import java.util.Map;

public class SwitchStat {

    private static void sendEvent(String pageTag, String key, Map<String, String> switchMap) {
        CdoStatManager.performSimpleEvent(pageTag, key, switchMap);
    }

    public static void statSwitchState(String param) {
        Map<String, String> switchMap = new HashMap();
        switchMap.put("switch_state", param);
        sendEvent("10005", "1028", switchMap);
    }

    public static void statEvent(String pageTag, String key) {
        // A null map is accepted; addCommonData replaces it with a new one.
        sendEvent(pageTag, key, null);
    }
}
