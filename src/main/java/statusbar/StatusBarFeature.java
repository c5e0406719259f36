/*
 * Version checks that StatusBarHelper consults first, so its calls do nothing below the API level
 * each feature needs.
 */
package statusbar;

import android.os.Build;

/**
 * What the platform's status bar can do.
 */
public class StatusBarFeature {
    /** Drawing content under a transparent status bar (API 21+). */
    public static boolean isTranslucentSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Dark status bar icons on a light bar (API 23+). */
    public static boolean isLightStatusBarSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
