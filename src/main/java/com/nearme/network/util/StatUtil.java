/*
 * Forwards statistic events to one settable collector and drops them while none is set.
 * reportEvent copies the field to a local first, so a concurrent setStatListener(null) cannot null
 * it between the check and the call.
 */
package com.nearme.network.util;

import java.util.Map;

import env.AppEnv;

public class StatUtil {
    
    private static AppEnv.StatCollector statListener;
    
    public static void setStatListener(AppEnv.StatCollector listener) {
        statListener = listener;
    }
    
    public static void reportEvent(
            String eventId, String key, long timestamp, Map<String, String> parameters) {
        AppEnv.StatCollector listener = statListener;
        if (listener != null) {
            listener.onEvent(eventId, key, timestamp, parameters);
        }
    }
}
