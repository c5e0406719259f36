/*
 * A container that shows one of three child panels (loading, network error or empty) or hides
 * itself, driven by an integer status. Callers pass the status to setLoadingStatus or
 * updateStatus. updateStatus may first check network availability and turn any non-error status
 * into the error state. showState then sets the panel visibility and starts the loading animation
 * only for the loading state. The retry text in the error panel opens the system wireless
 * settings.
 */
package com.oplus.appdetail.model.safegrade.view;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.nearme.common.util.AppUtil;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.appdetail.R;

import app.ui.DarkModeUtil;
import thor.util.NetworkUtil2;

public class LoadDataView extends ConstraintLayout {

    private ConstraintLayout mLoadingLayout;
    private ConstraintLayout mErrorLayout;
    private ConstraintLayout mEmptyLayout;
    private TextView mRetryText;
    private EffectiveAnimationView animationView;

    public LoadDataView(@NonNull Context context) {
        this(context, null);
    }

    public LoadDataView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadDataView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Runs at the start of every state change, so an animation left over from an earlier loading
     * state is cleared before the new panel shows.
     */
    private void stopAnimation() {
            animationView.clearAnimation();
    }

    private void initViews(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_loaddata, this);
        mLoadingLayout = root.findViewById(R.id.loading_view);
        mErrorLayout = root.findViewById(R.id.error_view);
        mEmptyLayout = root.findViewById(R.id.empty_view);
        mRetryText = root.findViewById(R.id.net_error_link);
        animationView = root.findViewById(R.id.animation_view);
        mRetryText.setOnClickListener(v -> onRetryClick(v));
    }

    private void openWirelessSettings() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        getContext().startActivity(intent);
    }

    private void onRetryClick(View v) {
        openWirelessSettings();
    }

    // 1: loading, 2: network error, 3: empty, anything else hides the view
    private void showState(int state) {
        stopAnimation();
        // The view is made visible once here so the three panel branches need not do it; the final
        // else reverses it to hide the whole view.
        this.setVisibility(VISIBLE);
        if (1 == state) {
            mLoadingLayout.setVisibility(VISIBLE);
            mErrorLayout.setVisibility(GONE);
            mEmptyLayout.setVisibility(GONE);
            startLoadingAnimation();
        } else if (2 == state) {
            mLoadingLayout.setVisibility(GONE);
            mErrorLayout.setVisibility(VISIBLE);
            mEmptyLayout.setVisibility(GONE);
        } else if (3 == state) {
            mLoadingLayout.setVisibility(GONE);
            mErrorLayout.setVisibility(GONE);
            mEmptyLayout.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
    }

    private void startLoadingAnimation() {
        animationView.clearAnimation();
        // The asset is chosen on each start, so a switch between day and night mode between loads
        // picks the matching file.
        if (DarkModeUtil.isNightMode(getContext())) {
            animationView.setAnimation("loading_night.json");
        } else {
            animationView.setAnimation("loading.json");
        }
        animationView.playAnimation();
    }

    public void setLoadingStatus(int loadingStatus) {
        // The network is always checked here, so status 3 with no network shows the error panel
        // instead of the empty one.
        updateStatus(loadingStatus, true);
    }

    public void updateStatus(int loadingStatus, boolean checkNetwork) {
        if (2 == loadingStatus) {
            // for net work error, no need to check the network again.
            showState(2);
        } else {
            if (checkNetwork) {
                // An unavailable network turns loading or empty into the error state.
                if (!NetworkUtil2.isNetworkAvailable(AppUtil.getAppContext())) {
                    showState(2);
                } else {
                    showState(loadingStatus);
                }
            } else {
                // Without the check the status is shown as given, so values outside 1 to 3, such
                // as 0, hide the view.
                showState(loadingStatus);
            }
        }
    }
}
