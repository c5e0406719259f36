/*
 * A failure view for a web page load: it inflates a layout containing a fail animation and a
 * styled retry button. Tapping retry first replays the fail animation, taking the day or night
 * asset from the current mode, then passes the click to the listener set through
 * setOnClickRetryListener, if there is one. showView and hideView switch between VISIBLE and GONE.
 * playAnimation works on any animation view given a day asset and a night asset.
 */
package com.oplus.appdetail.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.appdetail.R;

import buttonstyle.ButtonStyleHelper;

import app.ui.DarkModeUtil;

/**
 * 网页加载失败的提示视图
 */
public class WebLoadFailView extends LinearLayout {
    private EffectiveAnimationView animationView;
    /**
     * Day and night animation assets replayed on each retry tap.
     */
    private final String failAnimationFile = "uikit_loading_fail.json";
    private final String failAnimationNightFile = "uikit_loading_fail_night.json";
    /**
     * Null until a listener is set; a tap without one only replays the animation.
     */
    private View.OnClickListener retryListener = null;

    public WebLoadFailView(Context context) {
        this(context, (AttributeSet) null);
    }

    private void initViews() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_web_load_fail, this);
        this.animationView = (EffectiveAnimationView) inflate.findViewById(R.id.web_animation);
        COUIButton retryButton = (COUIButton) inflate.findViewById(R.id.web_retry_button);
        ButtonStyleHelper.apply(retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebLoadFailView webLoadFailView = WebLoadFailView.this;
                // The animation restarts before the listener runs, so the listener sees it already
                // playing.
                webLoadFailView.playAnimation(webLoadFailView.animationView, WebLoadFailView.this.failAnimationFile, WebLoadFailView.this.failAnimationNightFile);
                if (WebLoadFailView.this.retryListener != null) {
                    WebLoadFailView.this.retryListener.onClick(view);
                }
            }
        });
    }

    public void playAnimation(EffectiveAnimationView effectiveAnimationView, String str, String str2) {
        // A null view is skipped; otherwise the asset is picked by night mode each call, the
        // second name for night and the first for day.
        if (effectiveAnimationView != null) {
            effectiveAnimationView.clearAnimation();
            if (DarkModeUtil.isNightMode(getContext())) {
                effectiveAnimationView.setAnimation(str2);
            } else {
                effectiveAnimationView.setAnimation(str);
            }
            effectiveAnimationView.u();
        }
    }

    public void hideView() {
        setVisibility(GONE);
    }

    public void showView() {
        setVisibility(VISIBLE);
    }

    public void setOnClickRetryListener(View.OnClickListener onClickListener) {
        this.retryListener = onClickListener;
    }

    public WebLoadFailView(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public WebLoadFailView(Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initViews();
    }
}
