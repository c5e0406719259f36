/*
 * Crossfades an animation view between named animations. A new name fades the view out over 200
 * ms, and the fade-out end listener then loads the stored name and fades it in over 400 ms. An
 * empty name fades the view out and leaves it hidden. The fade-out listener reads the shared
 * animationName and repeatCount fields, so updateAnimation must set them before starting the
 * fade-out.
 */
package com.oplus.appdetail.base.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.oplus.anim.EffectiveAnimationView;

import interpolator.FadeInInterpolator;
import interpolator.FadeOutInterpolator;

public class AppScanLottieSwitcher extends EffectiveAnimationView {
    /**
     * Name last requested. Empty means the view should end up hidden. The fade-out end listener
     * reads it to decide what to load next.
     */
    private String animationName;
    private final ObjectAnimator fadeInAnimator;
    private final ObjectAnimator fadeOutAnimator;

    /**
     * Stored with the name so the fade-out end listener can apply it when it loads the animation
     * later.
     */
    private int repeatCount;

    public AppScanLottieSwitcher(Context context) {
        this(context, null);
    }

    /**
     * Cancels only the animators that are running. Their cancel listeners call h() and snap alpha
     * to that animator's end value: 0 for the fade-out, 1 for the fade-in.
     */
    private void cancelAnimators() {
        if (this.fadeOutAnimator.isRunning()) {
            this.fadeOutAnimator.cancel();
        }
        if (this.fadeInAnimator.isRunning()) {
            this.fadeInAnimator.cancel();
        }
    }

    /**
     * Picks one of five cases from the new and stored names: both empty, clear, first load, same
     * name, or a different name.
     */
    public void updateAnimation(String statusIcon, int repeatCount) {
        // Nothing is shown and nothing is requested, so there is nothing to change.
        if (TextUtils.isEmpty(statusIcon) && TextUtils.isEmpty(this.animationName)) {
            return;
        }
        if (TextUtils.isEmpty(statusIcon) && !TextUtils.isEmpty(this.animationName)) {
            // The empty name is stored first, so the fade-out end listener finds nothing to reload
            // and the view stays at alpha 0. The fade-in is cancelled so that only one animator
            // drives alpha, and the fade-out is skipped when the view is already transparent.
            this.animationName = statusIcon;
            if (this.fadeInAnimator.isRunning()) {
                this.fadeInAnimator.cancel();
            }
            if (getAlpha() != 0.0f) {
                this.fadeOutAnimator.start();
            }
        } else if (!TextUtils.isEmpty(statusIcon) && TextUtils.isEmpty(this.animationName)) {
            // Nothing was loaded before, so no fade-out is needed. The animation is loaded at once
            // and faded in, and the fade-in start listener calls u().
            this.animationName = statusIcon;
            this.repeatCount = repeatCount;
            setAnimation(statusIcon);
            setRepeatCount(this.repeatCount);
            this.fadeInAnimator.start();
        } else if (TextUtils.equals(statusIcon, this.animationName)) {
            // already playing, or finished and fully visible: nothing to replay
            boolean isShowing = o();
            // For example, with o() false, progress 0.97 and alpha 1 the view counts as shown and
            // is left alone. At progress 0.5 it is replayed.
            if (!isShowing && getProgress() >= 0.95f && getAlpha() == 1.0f) {
                isShowing = true;
            }
            if (!isShowing) {
                // Forced back to full opacity, because a cancelled fade-out leaves alpha at 0.
                setAlpha(1.0f);
                u();
            }
        } else {
            // The new name and count are stored before the fade-out starts, so its end listener
            // loads them. The fade-out always starts from alpha 1, whatever the current alpha is.
            cancelAnimators();
            this.animationName = statusIcon;
            this.repeatCount = repeatCount;
            this.fadeOutAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops both animators before the view leaves the window; their cancel listeners still
        // run.
        cancelAnimators();
        super.onDetachedFromWindow();
    }

    public AppScanLottieSwitcher(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AppScanLottieSwitcher(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Both animators drive the view's "alpha" property with fixed start and end values.
        this.fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.0f, 0.0f});
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this, "alpha", new float[]{0.0f, 1.0f});
        this.fadeInAnimator = ofFloat;
        ofFloat.setInterpolator(new FadeInInterpolator());
        ofFloat.setDuration(400L);
        // On start the fade-in calls u(). On cancel it calls h() and leaves the view fully opaque.
        ofFloat.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                AppScanLottieSwitcher.this.h();
                AppScanLottieSwitcher.this.setAlpha(1.0f);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                AppScanLottieSwitcher.this.u();
            }
        });
        ObjectAnimator alpha = this.fadeOutAnimator;
        FadeOutInterpolator overshootInterpolator = new FadeOutInterpolator();
        alpha.setInterpolator(overshootInterpolator);
        alpha.setDuration(200L);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                AppScanLottieSwitcher.this.h();
                AppScanLottieSwitcher.this.setAlpha(0.0f);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                AppScanLottieSwitcher.this.h();
                if (!TextUtils.isEmpty(AppScanLottieSwitcher.this.animationName)) {
                    AppScanLottieSwitcher.this.setAnimation(AppScanLottieSwitcher.this.animationName);
                    AppScanLottieSwitcher.this.setRepeatCount(AppScanLottieSwitcher.this.repeatCount);
                    AppScanLottieSwitcher.this.fadeInAnimator.start();
                }
            }
        });
    }
}
