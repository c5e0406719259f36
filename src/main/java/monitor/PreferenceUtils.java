/*
 * Reads and writes long and boolean values in one preferences file named after the app package
 * plus a monitor suffix. Each method catches any Throwable from the preferences access and logs a
 * warning. The read methods then fall back to the given default, so callers get a value instead of
 * an exception.
 */
package monitor;

import android.content.Context;
import android.content.SharedPreferences;

import monitor.log.LogTool;

public class PreferenceUtils {

    public static long getLong(Context context, String key, long defValue) {
        try {
            return getPrefs(context).getLong(key, defValue);
        } catch (Throwable e) {
            LogTool.warn("PreferenceUtils", "getLong", e);
            return defValue;
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. A null context fails here, inside the callers' try
        // blocks, and is handled there.
        return context.getSharedPreferences(context.getPackageName() + ".opos_monitor", 0);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        try {
            return getPrefs(context).getBoolean(key, defValue);
        } catch (Throwable e) {
            LogTool.warn("PreferenceUtils", "getBoolean", e);
            return defValue;
        }
    }

    public static void putLong(Context context, String key, long value) {
        try {
            // apply() writes asynchronously, so a failure of the later disk write is not caught
            // here.
            getPrefs(context).edit().putLong(key, value).apply();
        } catch (Throwable e) {
            LogTool.warn("PreferenceUtils", "putLong", e);
        }

    }

    public static void putBoolean(Context context, String key, boolean value) {
        try {
            getPrefs(context).edit().putBoolean(key, value).apply();
        } catch (Throwable e) {
            LogTool.warn("PreferenceUtils", "putBoolean", e);
        }

    }
}
