// Stand-in for the maker's responsive-UI library ResponsiveUIConfig: one per process, holds the
// fold status (UNFOLD when the smallest width reaches 600dp, else FOLD) as LiveData and updates it
// when an activity reports a configuration change.
package com.garberex.responsiveui.config;

import android.content.Context;
import android.content.res.Configuration;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class ResponsiveUIConfig {
    private static volatile ResponsiveUIConfig sDefault;
    private final MutableLiveData<UIConfig.Status> uiStatus = new MutableLiveData<>();

    protected ResponsiveUIConfig(Context context) {
        uiStatus.setValue(statusOf(context.getResources().getConfiguration()));
    }

    public static ResponsiveUIConfig getDefault(Context context) {
        if (sDefault == null) {
            synchronized (ResponsiveUIConfig.class) {
                if (sDefault == null) {
                    sDefault = new a_2(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return sDefault;
    }

    private static UIConfig.Status statusOf(Configuration config) {
        if (config == null || config.smallestScreenWidthDp == Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            return UIConfig.Status.UNKNOWN;
        }
        return config.smallestScreenWidthDp >= 600 ? UIConfig.Status.UNFOLD : UIConfig.Status.FOLD;
    }

    public LiveData<UIConfig.Status> getUiStatus() {
        return uiStatus;
    }

    public void onActivityConfigChanged(Configuration newConfig) {
        UIConfig.Status status = statusOf(newConfig);
        if (status != uiStatus.getValue()) {
            uiStatus.postValue(status);
        }
    }
}
