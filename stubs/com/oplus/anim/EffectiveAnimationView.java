// Stand-in for the maker's animation view (com.oplus.anim.EffectiveAnimationView, a Lottie-like
// player of JSON animations from assets). Over an AppCompatImageView: setAnimation remembers the
// asset (if it exists), playAnimation/u() start playing it, which here means the view is shown and
// flagged as playing; the JSON frames themselves are not rendered.
package com.oplus.anim;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

public class EffectiveAnimationView extends AppCompatImageView {
    private String animationName;
    private int animationRes;
    private boolean playing;

    public EffectiveAnimationView(Context context) {
        super(context);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Animation JSON from assets. */
    public void setAnimation(String assetName) {
        animationName = null;
        animationRes = 0;
        playing = false;
        try (InputStream ignored = getContext().getAssets().open(assetName)) {
            animationName = assetName;
        } catch (IOException e) {
            // unknown asset: nothing to play
        }
    }

    /** Animation JSON from res/raw. */
    public void setAnimation(int rawRes) {
        animationName = null;
        animationRes = rawRes;
        playing = false;
    }

    public String getAnimationName() {
        return animationName;
    }

    public void playAnimation() {
        if (animationName != null || animationRes != 0) {
            playing = true;
            invalidate();
        }
    }

    /** Obfuscated name of playAnimation. */
    public void u() {
        playAnimation();
    }

    public void pauseAnimation() {
        playing = false;
    }

    public void cancelAnimation() {
        playing = false;
    }

    /** Obfuscated name of cancelAnimation (the parsing page stops its loading animation with it). */
    public void t() {
        cancelAnimation();
    }

    /** Stops the animation (obfuscated name the scan rows call). */
    public void h() {
        cancelAnimation();
    }

    public boolean isAnimating() {
        return playing;
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        playing = false;
    }
}
