// Stand-in for the maker's UI library switch preference (COUISwitchPreference): an AndroidX
// SwitchPreferenceCompat. Obfuscated members as the code calls them: J0/T visible, Q0/P0 checked,
// C0 change listener, D0 click listener, A0 row layout, U redraw.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

public class COUISwitchPreference extends SwitchPreferenceCompat {
    public COUISwitchPreference(Context context) {
        super(context);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** the row layout */
    public void A0(int layoutResId) {
        setLayoutResource(layoutResId);
    }

    /** redraws the row */
    public void U() {
        notifyChanged();
    }

    public void J0(boolean visible) {
        setVisible(visible);
    }

    public boolean T() {
        return isVisible();
    }

    public void Q0(boolean checked) {
        setChecked(checked);
    }

    public boolean P0() {
        return isChecked();
    }

    public void C0(OnPreferenceChangeListener listener) {
        setOnPreferenceChangeListener(listener);
    }

    public void D0(OnPreferenceClickListener listener) {
        setOnPreferenceClickListener(listener);
    }
}
