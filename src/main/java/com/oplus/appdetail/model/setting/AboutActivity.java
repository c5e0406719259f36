/*
 * Hosts WebJumpPreferenceFragment in a container whose side padding follows
 * UiUtil.getBottomGridOffset. FlexibleWindowUtils adjusts the divider on create and on each
 * configuration change, with null passed in place of the toolbar. The toolbar becomes the action
 * bar only at the end of onCreate.
 */
package com.oplus.appdetail.model.setting;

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

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

    FrameLayout fragmentContainer;
    View divider;
    COUIToolbar toolbar;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FlexibleWindowUtils.updateToolbarAndMargin(newConfig, null, divider);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        enableCustomStatusBar();
        ActivityHelper.setup(this);
        fragmentContainer = findViewById(R.id.fragment_container);
        divider = findViewById(R.id.vertical_divider);
        toolbar = (COUIToolbar) findViewById(R.id.toolbar);
        final WebJumpPreferenceFragment preferenceFragment = new WebJumpPreferenceFragment();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, so each onCreate, including one
        // after recreation, shows a new fragment instance.
        transaction.replace(R.id.fragment_container, preferenceFragment);
        transaction.commit();
        // Runs after fragmentContainer is assigned, so the null check passes and the padding is
        // applied.
        updateBackgroundOnConfigChange();
        FlexibleWindowUtils.updateToolbarAndMargin(getResources().getConfiguration(), null, divider);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void updateBackgroundOnConfigChange() {
        super.updateBackgroundOnConfigChange();
        if (fragmentContainer != null) {
            int elementOffset = UiUtil.getBottomGridOffset(this);
            // Only the left and right padding change; top and bottom keep their layout values.
            fragmentContainer.setPadding(elementOffset, fragmentContainer.getPaddingTop(),
                    elementOffset, fragmentContainer.getPaddingBottom());
        }
    }
}
