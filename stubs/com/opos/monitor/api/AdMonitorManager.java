// Stand-in for the ad SDK's monitor set-up (com.opos, not available): keeps the brand and region
// the monitor reports with.
package com.opos.monitor.api;

import android.content.Context;

import java.util.Map;

public class AdMonitorManager {

    private static final AdMonitorManager INSTANCE = new AdMonitorManager();

    private volatile boolean initialized;
    private String brand;
    private String region;

    public static AdMonitorManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String brand, String region, Map<String, String> extras) {
        this.brand = brand;
        this.region = region;
        this.initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getBrand() {
        return brand;
    }

    public String getRegion() {
        return region;
    }
}
