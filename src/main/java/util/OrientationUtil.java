/*
 * Sets an activity's requested orientation from its smallest screen width, but first asks
 * shouldAvoidSetOrientation, which reads the theme's translucent and floating attributes.
 */
package util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;

/**
 * Screen orientation of activities: phones keep portrait, large screens (600dp and more) follow
 * the sensor.
 */
public class OrientationUtil {

    public static void applyOrientation(Activity activity) {
        if (activity == null || shouldAvoidSetOrientation(activity)) {
            return;
        }
        Configuration config = activity.getResources().getConfiguration();
        // smallestScreenWidthDp does not change with rotation, so a device gets the same choice
        // either way; at 600 and above the system decides.
        if (config.smallestScreenWidthDp >= 600) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Android 8.0 throws when a translucent or floating activity asks for a fixed orientation, so
     * such activities must not set one.
     */
    public static boolean shouldAvoidSetOrientation(Activity activity) {
        if (activity == null) {
            return true;
        }
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        try {
            return a.getBoolean(0, false) || a.getBoolean(1, false);
        } finally {
            // The array is recycled in finally, so it is returned even if reading it throws.
            a.recycle();
        }
    }
}
