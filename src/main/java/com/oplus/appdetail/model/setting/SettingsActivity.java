/*
 * Hosts SettingPreferenceFragment and passes it five values from the launching intent. The
 * fragment container's side padding follows the grid offset. FlexibleWindowUtils adjusts both the
 * toolbar and the divider on create and after each configuration change.
 */
package com.oplus.appdetail.model.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.R;
import com.oplus.appdetail.base.activity.BaseActivity;

import statusbar.ActivityHelper;

import app.detail.util.FlexibleWindowUtils;
import app.detail.util.UiUtil;

public class SettingsActivity extends BaseActivity {

    private COUIToolbar toolbar;
    private View divider;
    FrameLayout fragmentContainer;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // toolbar and divider are assigned in onCreate, which runs before any configuration change
        // can arrive.
        FlexibleWindowUtils.updateToolbarAndMargin(newConfig, toolbar, divider);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        enableCustomStatusBar();
        ActivityHelper.setup(this);
        fragmentContainer = findViewById(R.id.fragment_container);
        final Intent intent = getIntent();
        // Missing extras fall back to false, 0, false, false and null in that order; each onCreate
        // rebuilds the fragment from the intent.
        SettingPreferenceFragment preferenceFragment = SettingPreferenceFragment.newInstance(
                intent.getBooleanExtra("key_has_high_level_risk", false),
                intent.getIntExtra("key_guide_page_type", 0),
                intent.getBooleanExtra("key_no_scanning", false),
                intent.getBooleanExtra("key_guide_mode", false),
                intent.getStringExtra("key_launch_from"));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, preferenceFragment);
        transaction.commit();
        // Needs only fragmentContainer, so it can run before the toolbar and divider are looked
        // up.
        updateBackgroundOnConfigChange();
        divider = findViewById(R.id.vertical_divider_settings);
        toolbar = (COUIToolbar) findViewById(R.id.toolbar);
        // Needs both views assigned just above; onConfigurationChanged repeats the call with the
        // same fields.
        FlexibleWindowUtils.updateToolbarAndMargin(getResources().getConfiguration(), toolbar, divider);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void updateBackgroundOnConfigChange() {
        super.updateBackgroundOnConfigChange();
        if (fragmentContainer != null) {
            int elementOffset = UiUtil.getBottomGridOffset(this);
            fragmentContainer.setPadding(elementOffset, fragmentContainer.getPaddingTop(),
                    elementOffset, fragmentContainer.getPaddingBottom());
        }
    }
}
