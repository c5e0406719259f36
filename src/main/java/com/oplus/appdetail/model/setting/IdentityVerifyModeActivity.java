/*
 * Hosts IdentityVerifyModeFragment, which lists and saves the modes, inside
 * identity_verify_container. onCreate adds the fragment and sets the container's side padding from
 * the grid offset. It then lets FlexibleWindowUtils adjust the divider without a toolbar argument
 * and makes the toolbar the action bar last. Configuration changes repeat only the divider step.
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
 * 验证方式
 */
public class IdentityVerifyModeActivity extends BaseActivity {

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
        setContentView(R.layout.activity_permission_identity_verify);
        enableCustomStatusBar();
        ActivityHelper.setup(this);
        fragmentContainer = findViewById(R.id.identity_verify_container);
        divider = findViewById(R.id.vertical_divider);
        toolbar = findViewById(R.id.toolbar);
        IdentityVerifyModeFragment fragment = new IdentityVerifyModeFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Because replace is used, a fragment restored after recreation gives way to a fresh one,
        // which reloads the modes in its own onCreate.
        transaction.replace(R.id.identity_verify_container, fragment);
        transaction.commit();
        updateBackgroundOnConfigChange();
        FlexibleWindowUtils.updateToolbarAndMargin(getResources().getConfiguration(), null, divider);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void updateBackgroundOnConfigChange() {
        super.updateBackgroundOnConfigChange();
        if (fragmentContainer != null) {
            // The same offset goes to both sides, so the horizontal padding stays symmetric.
            int offset = UiUtil.getBottomGridOffset(this);
            fragmentContainer.setPadding(offset, fragmentContainer.getPaddingTop(),
                    offset, fragmentContainer.getPaddingBottom());
        }
    }
}
