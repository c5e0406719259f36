/*
 * Holds one application Context for the tracking code; once a non-null value is set, later calls
 * are ignored.
 */
package app.track;

import android.content.Context;

public class AppContextHolder {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        if(AppContextHolder.context != null) {
            return;
        }
        AppContextHolder.context = context;
    }
}
