// Stand-in for the maker's UI library preference fragment (COUIPreferenceFragment): an AndroidX
// PreferenceFragmentCompat; the obfuscated u(savedInstanceState, rootKey) is its onCreatePreferences
// for subclasses that override that name.
package com.garberex.appcompat.preference;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public abstract class COUIPreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        u(savedInstanceState, rootKey);
    }

    /** onCreatePreferences under its obfuscated name */
    public void u(Bundle savedInstanceState, String rootKey) {
    }
}
