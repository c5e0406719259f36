/*
 * A vertical, centred loading indicator that inflates a layout holding an animation view and a tip
 * text. showLoading makes the view visible and starts a day or night animation chosen from the
 * current night mode on every call; hideLoading clears the animation and sets the view to GONE so
 * it leaves the layout. Tip text is replaced only for non-null strings. Both child views are
 * looked up once when the constructor calls initViews.
 */
package com.oplus.appdetail.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.oplus.anim.EffectiveAnimationView;
import com.oplus.appdetail.R;

import app.ui.DarkModeUtil;

/**
 * 这是一个加载中的视图
 */
public class LoadingView extends LinearLayout {
    private EffectiveAnimationView animationView;
    private TextView tipsView;

    public LoadingView(Context context) {
        this(context, (AttributeSet) null);
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflating with this as root attaches the layout and returns this view, so the lookups
        // below search its new children.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_loading, this);
        this.animationView = (EffectiveAnimationView) inflate.findViewById(R.id.anim_root);
        this.tipsView = (TextView) inflate.findViewById(R.id.anim_txt);
    }

    public void hideLoading() {
        this.animationView.clearAnimation();
        setVisibility(GONE);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        this.animationView.clearAnimation();
        // Chosen on each show, so a night-mode change made since the last show is picked up.
        if (DarkModeUtil.isNightMode(getContext())) {
            this.animationView.setAnimation("loading_night_new_style.json");
        } else {
            this.animationView.setAnimation("loading_light_new_style.json");
        }
        this.animationView.u();
    }

    public void setLoadingTips(String str) {
        // A null string leaves the current tip unchanged.
        if (str != null) {
            this.tipsView.setText(str);
        }
    }

    public LoadingView(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initViews();
    }
}
