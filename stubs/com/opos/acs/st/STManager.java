// Stand-in for the ad SDK's statistics manager (com.opos, not available). The real SDK sends ad
// click/expose events to the ad platform's servers; this stand-in keeps the events it is given
// (readable with getEvents) and logs them.
package com.opos.acs.st;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class STManager {

    public static final String BRAND_OF_O = "O";
    public static final String BRAND_OF_P = "P";
    public static final String BRAND_OF_R = "R";

    private static final String TAG = "STManager";
    private static final STManager INSTANCE = new STManager();

    private final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private volatile boolean initialized;
    private volatile boolean debugLog;
    private String brand;
    private String region;

    public static STManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String brand, String region) {
        this.brand = brand;
        this.region = region;
        this.initialized = true;
    }

    public void enableDebugLog() {
        debugLog = true;
    }

    /** Records one event of package pkgName; throws when init was not called. */
    public void onEvent(Context context, String pkgName, Map<String, String> params) throws Exception {
        if (!initialized) {
            throw new IllegalStateException("STManager not initialized");
        }
        Map<String, String> event = new HashMap<>(params == null ? new HashMap<String, String>() : params);
        event.put("pkgName", pkgName);
        event.put("brand", brand);
        event.put("region", region);
        events.add(event);
        if (debugLog) {
            Log.d(TAG, "onEvent " + event);
        }
    }

    public List<Map<String, String>> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
