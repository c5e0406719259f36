package com.nearme.network.util;

import java.util.Map;

import env.AppEnv;

public class StatUtil {
    
    private static AppEnv.StatListener statListener;
    
    public static void setStatListener(AppEnv.StatListener listener) {
        statListener = listener;
    }
    
    public static void reportEvent(
            String eventId, String key, long timestamp, Map<String, String> parameters) {
        AppEnv.StatListener listener = statListener;
        if (listener != null) {
            listener.onEvent(eventId, key, timestamp, parameters);
        }
    }
}
