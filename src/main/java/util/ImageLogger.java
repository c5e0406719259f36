/*
 * Logs under one shared tag, with the caller's tag as a prefix, and times URL loads: startTrace
 * stores a start time per URL in a concurrent map, and trace takes that time out and logs the
 * elapsed milliseconds.
 */
package util;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Log of the image loader. startTrace marks when a URL's load began; trace logs a step of that load
 * with the time passed since then.
 */
public class ImageLogger {
    private static final String TAG = "ImageLoader";
    private static final int MAX_TRACES = 256;
    private static final Map<String, Long> sTraceStart = new ConcurrentHashMap<>();

    public static void debug(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(TAG, tag + ": " + msg, t);
    }

    public static void startTrace(String url) {
        if (url == null) {
            return;
        }
        // The map is bounded by emptying it whole, so every start pending at that moment is lost
        // and its later trace logs cost=-1.
        if (sTraceStart.size() >= MAX_TRACES) {
            sTraceStart.clear();
        }
        sTraceStart.put(url, System.currentTimeMillis());
    }

    public static void trace(String url, String step) {
        if (url == null) {
            return;
        }
        // Removing consumes the start: a start at 1000 ms traced at 1250 ms logs cost=250ms, and a
        // second trace without a new startTrace logs cost=-1.
        Long start = sTraceStart.remove(url);
        long cost = start == null ? -1 : System.currentTimeMillis() - start;
        Log.d(TAG, "trace: " + step + ", cost=" + cost + "ms, url=" + url);
    }
}
