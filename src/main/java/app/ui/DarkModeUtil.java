/*
 * Static, stateless helpers; the night checks reread the context's configuration on every call, so
 * nothing is cached.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

/**
 * Day/night state of the UI.
 */
public class DarkModeUtil {
    /** True when the context's configuration is in night mode. */
    public static boolean isDarkMode(Context context) {
        // A null context counts as day.
        if (context == null) {
            return false;
        }
        // The mask keeps only the night bits of uiMode, so UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED both give false.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isNightMode(Context context) {
        return isDarkMode(context);
    }

    /** Lets (or stops) the platform darken the view automatically in night mode (API 29+). */
    public static void setForceDarkAllowed(View view, boolean allowed) {
        // Below API 29, or for a null view, the call does nothing.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setForceDarkAllowed(allowed);
        }
    }
}
