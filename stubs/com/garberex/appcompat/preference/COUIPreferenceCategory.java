// Stand-in for the maker's UI library preference category (COUIPreferenceCategory): an AndroidX
// PreferenceCategory; J0 = setVisible as the code calls it.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

public class COUIPreferenceCategory extends PreferenceCategory {
    public COUIPreferenceCategory(Context context) {
        super(context);
    }

    public COUIPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void J0(boolean visible) {
        setVisible(visible);
    }
}
