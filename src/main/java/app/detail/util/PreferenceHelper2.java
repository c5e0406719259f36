/*
 * Static accessors over one preference store. Every call resolves the store again through prefs,
 * then reads with the caller's default or writes with apply. Several names are aliases of the same
 * operation, and the install-flag readers are plain boolean reads with a false default.
 */
package app.detail.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.MmkvService;
import app.router.CdoRouter;

/**
 * The app's key-value settings ("appdetail_key_*" and friends), kept in the default preference store
 * through the router's {@link MmkvService}, so that preference screens and code read the same values.
 */
public class PreferenceHelper2 {

    /**
     * The name matches the platform's default preference file, so for package a.b it is
     * "a.b_preferences" and preference screens see the same keys.
     */
    private static SharedPreferences prefs(Context context) {
        String name = context.getPackageName() + "_preferences";
        MmkvService service = CdoRouter.getService(MmkvService.class);
        // Falls back to the platform SharedPreferences of the same name when the router has no
        // MmkvService or the service returns null.
        SharedPreferences sp = service == null ? null : service.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp != null ? sp : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply queues the write and returns at once, so callers get no success result; the same
        // holds for every put below.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * setString, put and get below are aliases of putString and getString.
     */
    public static void setString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String get(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        // A key that was never written reads as false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void remove(Context context, String key) {
        // Removing a key that is not stored changes nothing.
        prefs(context).edit().remove(key).apply();
    }

    /** Marks a boolean flag, such as the user's "don't allow again" choice for an install source. */
    public static void setFlag(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    /** True once {@link #setFlag} marked the install source's key as refused. */
    public static boolean isInstallForbidden(Context context, String key) {
        // This is the same read as isPermissionGranted. Both return false for a key that was never
        // set, so an unknown source is neither forbidden nor granted.
        return getBoolean(context, key, false);
    }

    /** True once the install source's key (see InstallModeKeys) was granted. */
    public static boolean isPermissionGranted(Context context, String key) {
        return getBoolean(context, key, false);
    }
}
