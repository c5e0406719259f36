package app.prefs2;

import android.content.Context;
import android.content.SharedPreferences;

public class RheaPrefs {

    private static final String PREF_NAME = "rhea_sp";

    //get shared prefs
    private static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE keeps the file private to this app.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }


    public static String getPrefString(Context context, String key) {
        // Returns null when the key is absent.
        String val = getPrefs(context).getString(key, null);
        return val;
    }


    /**
     * 删除指定key的值
     */
    public static void removePrefString(Context context, String key) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(key);
        // commit writes synchronously and blocks the calling thread until done.
        editor.commit();
    }
}
