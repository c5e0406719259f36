/*
 * Low-level status bar switches used by ActivityHelper. Both methods do nothing for a null
 * activity or window, or when StatusBarFeature reports the API level too low. Both read the decor
 * view's system UI visibility, change only their own bits and write it back, so flags set by the
 * other method survive.
 */
package statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window flags for the status bar.
 */
public class StatusBarHelper {
    /** Content is laid out under a transparent status bar. */
    @SuppressWarnings("deprecation")
    public static void setTranslucent(Activity activity) {
        if (activity == null || activity.getWindow() == null || !StatusBarFeature.isTranslucentSupported()) {
            return;
        }
        Window window = activity.getWindow();
        // FLAG_TRANSLUCENT_STATUS must be off and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on for the
        // transparent colour below to be used instead of a system-drawn scrim.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content extend under the bar; LAYOUT_STABLE keeps the insets
        // given to views steady when bars show or hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Dark icons and text (for a light bar) when {@code light} is true, else white ones. */
    @SuppressWarnings("deprecation")
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (activity == null || activity.getWindow() == null || !StatusBarFeature.isLightStatusBarSupported()) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Clearing with the inverted mask removes only this one bit.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
