// Stand-in for the maker's UI library theme helper (obfuscated b_2): i() is the singleton, b(activity)
// applies the vendor theme overlay (dynamic colours) to the activity. Without the vendor overlay
// styles there is nothing to lay over the app theme, so the activity keeps its own theme.
package com.garberex.appcompat.theme;

import android.app.Activity;
import android.content.Context;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 i() {
        return INSTANCE;
    }

    public void b(Activity activity) {
        if (activity == null) {
            return;
        }
        // the app theme set by setTheme()/the manifest stays in force
        activity.getTheme();
    }

    /** The same for a plain context (e.g. the application after a configuration change). */
    public void b(Context context) {
        if (context instanceof Activity) {
            b((Activity) context);
        }
    }
}
