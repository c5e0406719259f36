/*
 * Carries the settings for one image load. It is built through the nested Builder, and the Glide
 * loader reads its fields directly to rewrite the URL, fill Glide's request options and wire
 * listeners. Both a single listener and a list are kept, and each non-null one is notified.
 */
package com.nearme.imageloader;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.RequestListener;

import app.imageloader.listener.ImageLoadListener;

import java.util.ArrayList;
import java.util.List;

import util.ImageLogger;

public final class LoadImageOptions {
    Drawable placeholder;
    int placeholderRes;
    /**
     * -1 means no size was set. URL sizing then falls back to the view or screen size, and Glide's
     * override is left unset. For the override, any value of 0 or less also counts as unset.
     */
    int width = -1;
    int height = -1;

    /**
     * Read only to decide whether the cross-fade transition is added.
     */
    boolean cacheEnabled = true;
    boolean applicationLifecycle;

    boolean deprecatedFlag;
    boolean diskCacheEnabled = true;
    String transformKey;
    RoundedCornerOptions effect;
    boolean centerCrop;
    boolean roundedCorners;
    RequestListener requestListener;
    ImageLoadListener listener;
    FadeOptions fadeOptions;
    ImageQuality quality = ImageQuality.DEFAULT;
    boolean dynamicWebp;
    /**
     * 0 makes a synchronous load wait without limit.
     */
    long timeoutMillis;
    //使用List添加加载监听
    public List<ImageLoadListener> listeners = new ArrayList<>();

    public static class Builder {
        /**
         * Each setter writes into this one instance, and build returns it as is, so later setter
         * calls change options already built.
         */
        private LoadImageOptions options = new LoadImageOptions();

        public Builder() {
        }

        public Builder addListener(ImageLoadListener listener) {
            // Null listeners are skipped, so the list never holds null from this path.
            if (listener != null) {
                options.listeners.add(listener);
            }
            return this;
        }


        public LoadImageOptions build() {
            ImageLogger.debug("LoadImageOptions", "Builder.build, = " + options);
            return options;
        }

        public Builder setPlaceholderRes(int placeholderRes) {
            options.placeholderRes = placeholderRes;
            return this;
        }

        /**
         * Values are stored as given. For view loads, -1 takes that side from the view, while 0
         * stays 0: setSize(0, 0) therefore leads to the screen size, not the view size.
         */
        public Builder setSize(int width, int height) {
            options.width = width;
            options.height = height;
            return this;
        }

        @Deprecated
        public Builder setDeprecatedFlag(boolean flag) {
            options.deprecatedFlag = flag;
            return this;
        }

        public Builder setEffect(RoundedCornerOptions effect) {
            options.effect = effect;
            return this;
        }

        public Builder setCenterCrop(boolean centerCrop) {
            options.centerCrop = centerCrop;
            return this;
        }

        public Builder setRoundedCorners(boolean roundedCorners) {
            options.roundedCorners = roundedCorners;
            return this;
        }
    }

    private LoadImageOptions() {
    }
}
