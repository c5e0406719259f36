/*
 * Sends warning and error messages to Android Log under the fixed tag "cache_log", but only while
 * the static enabled flag is true. Each public method reaches write, which picks Log.e or Log.w
 * and prints the throwable's stack trace when one is given.
 */
package app.io;

import android.util.Log;

/**
 * 日志输出封装
 * 功能：对log进行封装,控制日志输出
 */
public class DebugLog {
    /**
     * Static and shared by every caller; while false, every call returns without output.
     */
    public static boolean enabled = false;

    private static void write(
            String tag, String str, Throwable throwable, boolean err) {
        if (!enabled) {
            return;
        }

        if (err) {
            Log.e("cache_log", str);
        } else {
            Log.w("cache_log", str);
        }

        // The stack trace is printed by printStackTrace, separately from the Log call above.
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    public static void warn(String tag, String str) {
        warnWithCause(tag, str, null);
    }

    public static void warnWithCause(String tag, String str, Throwable tr) {
        write(tag, str, tr, false);
    }

    public static void error(String tag, String str) {
        errorWithCause(tag, str, null);
    }

    public static void errorWithCause(String tag, String str, Throwable tr) {
        write(tag, str, tr, true);
    }
}
