/*
 * A Glide transition factory that fades a newly set image in. It either animates the view's alpha
 * or fades out the view's foreground drawable. Builder collects the duration, the alpha range and
 * three switches. build() decides for each load whether to animate, and the inner FadeTransition
 * sets the drawable and starts the animation. FadeTransition reads the switches from the outer
 * instance, so one factory can serve many requests.
 */
package fade;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

/**
 * Fade-in of loaded images: the view's alpha goes from alphaFrom to alphaTo over duration ms.
 * fadeNew: fade images not taken from the memory cache; fadeDefault: fade also over a placeholder
 * (default) image; fadeMask: fade a mask over the image instead of the image itself (the view's
 * foreground goes from opaque to clear).
 */
public class CrossFadeFactory implements TransitionFactory<Drawable> {
    private final int duration;
    private final float alphaFrom;
    private final float alphaTo;
    private final boolean fadeNew;
    private final boolean fadeDefault;
    private final boolean fadeMask;

    private CrossFadeFactory(Builder builder) {
        this.duration = builder.duration;
        this.alphaFrom = builder.alphaFrom;
        this.alphaTo = builder.alphaTo;
        this.fadeNew = builder.fadeNew;
        this.fadeDefault = builder.fadeDefault;
        this.fadeMask = builder.fadeMask;
    }

    @Override
    public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
        // Images from the memory cache appear at once, and with fadeNew off nothing fades; every
        // other source, such as the disk cache or a remote fetch, gets a fade.
        if (dataSource == DataSource.MEMORY_CACHE || !fadeNew) {
            return NoTransition.get();
        }
        return new FadeTransition();
    }

    private class FadeTransition implements Transition<Drawable> {
        @Override
        public boolean transition(Drawable current, ViewAdapter adapter) {
            // Returning false leaves it to Glide to set the drawable without animation. That
            // happens when a drawable, such as a placeholder, is already shown and fadeDefault is
            // off.
            if (adapter.getCurrentDrawable() != null && !fadeDefault) {
                return false;
            }
            adapter.setDrawable(current);
            View view = adapter.getView();
            // View.getForeground exists from API 23. Below that, or with no foreground, the alpha
            // fade runs even when fadeMask is set.
            if (fadeMask && android.os.Build.VERSION.SDK_INT >= 23 && view.getForeground() != null) {
                final Drawable mask = view.getForeground();
                // 255 to 0 takes the foreground from opaque to transparent and uncovers the new
                // image; alphaFrom and alphaTo are not used on this path.
                android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofInt(255, 0);
                animator.setDuration(duration);
                animator.addUpdateListener(a -> mask.setAlpha((Integer) a.getAnimatedValue()));
                animator.start();
            } else {
                // The alpha is set first so the fade always starts at alphaFrom, even if the view
                // was left at another alpha; for example, 0f to 1f over duration ms.
                view.setAlpha(alphaFrom);
                view.animate().alpha(alphaTo).setDuration(duration).start();
            }
            return true;
        }
    }

    public static class Builder {
        private final int duration;
        private final float alphaFrom;
        private final float alphaTo;
        /**
         * By default, non-memory loads fade, placeholders are faded over, and the view's alpha is
         * animated rather than the mask.
         */
        private boolean fadeNew = true;
        private boolean fadeDefault = true;
        private boolean fadeMask = false;

        public Builder(int duration, float alphaFrom, float alphaTo) {
            this.duration = duration;
            this.alphaFrom = alphaFrom;
            this.alphaTo = alphaTo;
        }

        public Builder fadeNew(boolean fade) {
            this.fadeNew = fade;
            return this;
        }

        public Builder fadeDefault(boolean fade) {
            this.fadeDefault = fade;
            return this;
        }

        public Builder fadeMask(boolean fade) {
            this.fadeMask = fade;
            return this;
        }

        public CrossFadeFactory build() {
            return new CrossFadeFactory(this);
        }
    }
}
