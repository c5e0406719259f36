// Stand-in for the ad SDK's monitor (com.opos, not available): calls each third-party monitor URL
// (plain GET, on a background thread) as the real SDK does, ignoring the answer; and fills the
// URLs' macros: __TS__ (time in ms), __POS__ (position), __CLICK_POS__ and __CLICK_RESULT__ (the
// click's place and result names, empty when not a click).
package com.opos.monitor.own.api;

import android.content.Context;
import android.util.Log;

import com.opos.cmn.biz.monitor.MonitorEvent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdMonitor {

    private static final String TAG = "AdMonitor";
    private static final AdMonitor INSTANCE = new AdMonitor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ad-monitor");
        t.setDaemon(true);
        return t;
    });

    public static AdMonitor getInstance() {
        return INSTANCE;
    }

    /** url with its macros replaced by the event's values. */
    public String macroReplaceUrl(Context context, String url, MonitorEvent event) {
        if (url == null) {
            return null;
        }
        String result = url.replace("__TS__", String.valueOf(System.currentTimeMillis()));
        if (event != null) {
            result = result.replace("__POS__", String.valueOf(event.getPosition()))
                    .replace("__CLICK_POS__", event.getClickPositionType() == null ? "" : event.getClickPositionType().name())
                    .replace("__CLICK_RESULT__", event.getClickResultType() == null ? "" : event.getClickResultType().name());
        }
        return result;
    }

    public void reportMonitor(Context context, List<String> urls) {
        if (urls == null) {
            return;
        }
        final List<String> copy = new ArrayList<>(urls);
        executor.execute(() -> {
            for (String url : copy) {
                if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                    continue;
                }
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    Log.d(TAG, "monitor " + url + " -> " + connection.getResponseCode());
                } catch (Exception e) {
                    Log.w(TAG, "monitor " + url + " failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
