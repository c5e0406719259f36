// Stand-in for the maker's responsive-UI library config under its obfuscated name:
// f(ctx) = getDefault, k() = getUiStatus, m(config) = onActivityConfigChanged.
package com.garberex.responsiveui.config;

import android.content.Context;
import android.content.res.Configuration;

import androidx.lifecycle.LiveData;

public class a_2 extends ResponsiveUIConfig {
    a_2(Context context) {
        super(context);
    }

    public static a_2 f(Context context) {
        return (a_2) getDefault(context);
    }

    public LiveData<UIConfig.Status> k() {
        return getUiStatus();
    }

    public void m(Configuration newConfig) {
        onActivityConfigChanged(newConfig);
    }
}
