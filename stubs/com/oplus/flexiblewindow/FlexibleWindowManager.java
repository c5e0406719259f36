// Stand-in for the maker's flexible (floating) window service (com.oplus.flexiblewindow). A
// configuration is "flexible" when the window is a floating/free-form window: the platform marks it
// in windowConfiguration; here a window smaller than the display in multi-window mode counts.
// setExtraBundle puts the flexible-launch options into the ActivityOptions bundle.
package com.oplus.flexiblewindow;

import android.app.ActivityOptions;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

public class FlexibleWindowManager {
    private static final FlexibleWindowManager INSTANCE = new FlexibleWindowManager();
    public static final String KEY_EXTRA_BUNDLE = "androidx.activity.FlexibleWindowOptions";

    public static FlexibleWindowManager getInstance() {
        return INSTANCE;
    }

    public static boolean isFlexibleActivity(Configuration config) {
        if (config == null) {
            return false;
        }
        int screenW = Resources.getSystem().getConfiguration().screenWidthDp;
        int screenH = Resources.getSystem().getConfiguration().screenHeightDp;
        return config.screenWidthDp > 0 && config.screenHeightDp > 0
                && (config.screenWidthDp < screenW && config.screenHeightDp < screenH);
    }

    /** A flexible window large enough for the flexible layout (at least 600dp of smallest width on the display). */
    public static boolean isFlexibleActivitySuitable(Configuration config) {
        return isFlexibleActivity(config)
                && Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public Bundle setExtraBundle(ActivityOptions options, Bundle extra) {
        Bundle bundle = options != null ? options.toBundle() : new Bundle();
        if (extra != null) {
            bundle.putBundle(KEY_EXTRA_BUNDLE, extra);
            bundle.putAll(extra);
        }
        return bundle;
    }
}
