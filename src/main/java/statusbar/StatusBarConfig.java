/*
 * Holds immutable status bar settings made with Builder. The builder collects three values, build
 * copies them into final fields, and ActivityHelper reads them through the getters. Provider is
 * how an activity hands one over, and returning null from it means nothing is applied.
 */
package statusbar;

import android.app.Activity;
import android.graphics.Color;

/**
 * How an activity wants its status bar: whether its content fits below the bar, the bar colour,
 * and whether the bar background is drawn. Activities supply it through {@link Provider};
 * {@link ActivityHelper#onPostCreated} applies it.
 */
public class StatusBarConfig {

    public interface Provider {
        StatusBarConfig getStatusBarConfig();
    }

    private final boolean fitsSystemWindows;
    private final int statusBarColor;
    private final boolean showStatusBarBackground;

    /**
     * The values are copied, so changing the builder after build leaves configs already built as
     * they are.
     */
    private StatusBarConfig(Builder builder) {
        this.fitsSystemWindows = builder.fitsSystemWindows;
        this.statusBarColor = builder.statusBarColor;
        this.showStatusBarBackground = builder.showStatusBarBackground;
    }

    public boolean isFitsSystemWindows() {
        return fitsSystemWindows;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    /**
     * When false, ActivityHelper.apply makes the bar transparent and statusBarColor is not used.
     */
    public boolean isShowStatusBarBackground() {
        return showStatusBarBackground;
    }

    public static class Builder {
        /**
         * Both flags start true unless a setter changes them.
         */
        private boolean fitsSystemWindows = true;
        private int statusBarColor;
        private boolean showStatusBarBackground = true;

        /** Defaults: content below the bar, bar in the window's current status bar colour. */
        public Builder(Activity activity) {
            // With a null activity or window the colour falls back to transparent instead of
            // throwing.
            statusBarColor = activity != null && activity.getWindow() != null
                    ? activity.getWindow().getStatusBarColor() : Color.TRANSPARENT;
        }

        public Builder fitsSystemWindows(boolean fits) {
            this.fitsSystemWindows = fits;
            return this;
        }

        public Builder statusBarColor(int color) {
            this.statusBarColor = color;
            return this;
        }

        public Builder showStatusBarBackground(boolean show) {
            this.showStatusBarBackground = show;
            return this;
        }

        /**
         * Each call returns a new config, so one builder can produce several.
         */
        public StatusBarConfig build() {
            return new StatusBarConfig(this);
        }
    }
}
