/*
 * Static helpers that read, write and delete string values in one private SharedPreferences file
 * named "rhea_sp". get, save and remove are aliases of getPrefString, put and removePrefString.
 */
package app.prefs2;

import android.content.Context;
import android.content.SharedPreferences;

public class RheaPrefs {

    private static final String PREF_NAME = "rhea_sp";

    //get shared prefs
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }


    public static String getPrefString(Context context, String key) {
        // A missing key yields null, because null is passed as the default.
        String val = getPrefs(context).getString(key, null);
        return val;
    }


    public static String get(Context context, String key) {
        return getPrefString(context, key);
    }

    public static void put(Context context, String key, String value) {
        // commit() writes to disk synchronously and blocks the caller until it finishes. Its
        // boolean result is not returned.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void save(Context context, String key, String value) {
        put(context, key, value);
    }

    public static void remove(Context context, String key) {
        removePrefString(context, key);
    }

    /**
     * 删除指定key的值
     */
    public static void removePrefString(Context context, String key) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(key);
        editor.commit();
    }
}
