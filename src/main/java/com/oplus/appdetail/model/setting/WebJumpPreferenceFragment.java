/*
 * Preference screen built from about_preferences, with a policy entry that opens a fixed web page
 * through WebLauncher. Opening the screen and clicking the entry each record a stat event through
 * StatHelper with the app's package name.
 */
package com.oplus.appdetail.model.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import com.garberex.appcompat.preference.COUIJumpPreference;
import com.garberex.appcompat.preference.h_2;
import com.oplus.appdetail.R;

import config.AppDetailConfig;

import app.stat.StatHelper;

import web.WebLauncher;

/**
 * 关于界面 Fragment.
 */
public class WebJumpPreferenceFragment extends h_2 {

    private boolean onWebLinkClicked(final String packageName, final Preference preference) {
        WebLauncher.open(getContext(),
                "https://policy.example/static/199/_199.html");
        StatHelper.statSimple(packageName, "10005", "1023");
        // Returning false tells the preference framework that the click was not handled here.
        return false;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup containerGroup, final Bundle savedInstanceState) {
        final View preferenceView = super.onCreateView(inflater, containerGroup, savedInstanceState);
        if (preferenceView == null) {
            return null;
        }
        // When present, the list container is removed from the root view; otherwise the view is
        // returned as the superclass built it.
        final View listContainer = preferenceView.findViewById(androidx.preference.R.id.list_container);
        if (null != listContainer) {
            if (preferenceView instanceof ViewGroup) {
                ((ViewGroup) preferenceView).removeView(listContainer);
            }
        }
        return preferenceView;
    }

    @Override
    public void onCreatePreferences(final Bundle bundle, final String s) {
        setPreferencesFromResource(R.xml.about_preferences, s);
        final String packageName = AppDetailConfig.getPackageName();
        StatHelper.statSimple(packageName, "10006", "1023");
        // about_preferences must contain a COUIJumpPreference keyed by the personal_info_policy
        // string, or the next line fails on a null reference.
        final COUIJumpPreference jumpLinkPreference = findPreference(getString(R.string.personal_info_policy));
        jumpLinkPreference.setOnPreferenceClickListener(preference -> onWebLinkClicked(packageName, preference));
    }
}
