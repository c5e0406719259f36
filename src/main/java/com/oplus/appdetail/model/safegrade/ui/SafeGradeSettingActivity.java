/*
 * Settings page for a guard switch, with an entry to the identity verification mode page. The
 * switch state lives in SafeguardSwitchManager.INSTANCE as an int status, where 2 means on.
 * RiseGuardSwitchView reports row and arrow clicks through the callback set in initRisePublicify.
 * Switching on needs confirmation in a dialog, switching off happens at once, and SwitchStat logs
 * each change. Margins follow the grid offset, and FlexibleWindowUtils adjusts the toolbar on
 * create and on every configuration change.
 */
package com.oplus.appdetail.model.safegrade.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.R;
import com.oplus.appdetail.base.activity.BaseActivity;
import com.oplus.appdetail.model.safegrade.view.RiseGuardSwitchView;
import com.oplus.appdetail.model.setting.IdentityVerifyModeActivity;

import app.stat.SwitchStat;

import app.safeguard.SafeguardSwitchManager;

import app.dialog.AlertDialogBuilder;

import tips.TipPopup;

import app.detail.util.FlexibleWindowUtils;
import app.detail.util.UiUtil;

public class SafeGradeSettingActivity extends BaseActivity {

    private ConstraintLayout scrollContainerView;
    private RiseGuardSwitchView riseGuardSwitchView;
    private ConstraintLayout verifyModeLayout;
    private View killActivateDividerView;
    private COUIToolbar toolbar;
    /**
     * Created on the first arrow click and reused for later clicks.
     */
    public TipPopup tipPopup;

    private void jumpToVerifyMode() {
        Intent intent = new Intent(this, IdentityVerifyModeActivity.class);
        startActivity(intent);
    }

    public void showCloseDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this)
                .setTitle(getString(2131886591))
                .setMessage(getString(2131886621))
                .setPositiveButton(2131886687, (dialog, which) -> {
                    dialog.dismiss();
                    // Confirming sets status 2 in both the view and the manager, and
                    // setSwitchCheck shows 2 as checked; cancelling changes neither.
                    riseGuardSwitchView.setSwitchCheck(2);
                    SafeguardSwitchManager.INSTANCE.setSwitchStatus(2);
                    SwitchStat.statSwitchState("close_to_open");
                })
                .setNegativeButton(2131886688, (dialog, which) -> dialog.dismiss());
        UiUtil.applyAnimLevel(builder);
        builder.create().show();
    }

    private void showTipPopup(View v) {
        if (tipPopup == null) {
            tipPopup = new TipPopup(this, 1);
        }
        // An arrow click while the popup is already open does nothing, so content is set and show
        // is called only on a closed popup.
        if (!tipPopup.isShowing()) {
            tipPopup.setDismissOnTouchOutside(true);
            tipPopup.setContent(getString(2131886620));
            tipPopup.show(v);
        }
    }

    private void initRisePublicify(RiseGuardSwitchView switchView) {
        int status = SafeguardSwitchManager.INSTANCE.loadSwitchStatus();
        boolean isSupported = SafeguardSwitchManager.INSTANCE.isSupportedModel();
        // The row and its divider are hidden when the stored status is zero or less or the model
        // is unsupported; the check state and the listener are still set in either case.
        if (status <= 0 || !isSupported) {
            switchView.setVisibility(View.GONE);
            killActivateDividerView.setVisibility(View.GONE);
        }
        switchView.setSwitchCheck(status);
        switchView.setCallBackListener(new RiseGuardSwitchView.SwitchCallback() {
            @Override
            public void onSwitchChanged(boolean switchOpen) {
                // switchOpen is the checked state at the moment of the row click. A checked switch
                // is set straight to status 1, which shows as unchecked; an unchecked one reaches
                // status 2 only through showCloseDialog.
                if (switchOpen) {
                    switchView.setSwitchCheck(1);
                    SafeguardSwitchManager.INSTANCE.setSwitchStatus(1);
                    SwitchStat.statSwitchState("open_to_close");
                } else {
                    showCloseDialog();
                }
            }

            @Override
            public void onArrowClick(View v) {
                showTipPopup(v);
            }
        });
    }

    @Override
    public void finish() {
        // Each call to finish reports result code 200 with an empty intent to the caller.
        setResult(200, new Intent());
        super.finish();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FlexibleWindowUtils.updateToolbarAndMargin(newConfig, toolbar, toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_grade_setting);
        enableCustomStatusBar();
        // All views must be found before initRisePublicify, which may hide
        // killActivateDividerView, and before updateBackgroundOnConfigChange, which needs
        // scrollContainerView.
        scrollContainerView = (ConstraintLayout) findViewById(R.id.scroll_container_view);
        riseGuardSwitchView = (RiseGuardSwitchView) findViewById(R.id.rise_guard_view);
        killActivateDividerView = findViewById(R.id.kill_activate_divider_view);
        verifyModeLayout = (ConstraintLayout) findViewById(R.id.verify_mode_layout);
        verifyModeLayout.setOnClickListener(v -> jumpToVerifyMode());
        toolbar = (COUIToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        UiUtil.disableOverScroll(scrollContainerView);
        initRisePublicify(riseGuardSwitchView);
        updateBackgroundOnConfigChange();
        FlexibleWindowUtils.updateToolbarAndMargin(getResources().getConfiguration(), toolbar, toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including a return from the verify mode page.
        SwitchStat.statEvent("10006", "1025");
    }

    @Override
    protected void updateBackgroundOnConfigChange() {
        super.updateBackgroundOnConfigChange();
        if (scrollContainerView != null) {
            int offset = UiUtil.getBottomGridOffset(this);
            // A zero grid offset falls back to a fixed dimension, so the content is never flush
            // with the screen edges.
            if (offset == 0) {
                offset = getResources().getDimensionPixelOffset(R.dimen.margin_common_46);
            }
            // The cast requires scrollContainerView to sit inside a LinearLayout; setLayoutParams
            // afterwards applies the changed margins.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollContainerView.getLayoutParams();
            params.setMarginStart(offset);
            params.setMarginEnd(offset);
            scrollContainerView.setLayoutParams(params);
        }
    }
}
