/*
 * Static switches for the platform's force-dark. enableForceDark records whether the platform
 * supports it, and isForceDarkEnabled combines that with the current night setting. applyForceDark
 * opts single views out.
 */
package theme;

import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

import com.nearme.common.util.AppUtil;

/**
 * The app's own dark colours against the platform's force-dark (API 29+): once enabled at start-up,
 * views that draw their own night colours opt out of being darkened again.
 */
public class ForceDarkHelper {

    private static volatile boolean sEnabled = false;

    public static void enableForceDark() {
        // Below API 29 the flag stays false, so isForceDarkEnabled answers false there.
        sEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Enabled at start-up and the app is now in night mode. */
    public static boolean isForceDarkEnabled() {
        if (!sEnabled || AppUtil.getAppContext() == null) {
            return false;
        }
        // Read from the app context on every call, so the answer follows day and night changes.
        int night = AppUtil.getAppContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The view draws its own night colours, so the platform must not darken it. */
    public static void applyForceDark(View view) {
        // Only the API level is checked here, not sEnabled.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setForceDarkAllowed(false);
        }
    }
}
