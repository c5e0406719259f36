/*
 * Static logging helpers over logcat. The flag is volatile, so a change made on one thread is seen
 * by later log calls on other threads.
 */
package logging;

import android.util.Log;

/**
 * The app-data store's log: a debug switch (also used to decide whether problems are shown as
 * toasts) and two log calls to logcat. log() writes only while enabled; errors always go out.
 */
public class Log2 {

    /** Debug output on: log() writes, and callers show problems as toasts. Off by default. */
    public static volatile boolean enabled = false;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
