/*
 * Implements the image loader on Glide, turning a URL, drawable or resource id plus optional
 * LoadImageOptions into a Glide request. Most URL loads first rewrite the URL through
 * ImageUrlUtil, using a size taken from the options, the target view or the screen. Next,
 * getRequestOptions turns the options into Glide RequestOptions, and repairDimensionsIfNeed
 * adjusts unset sizes for view or non-view targets. getRequestBuilder checks the context, adds the
 * cross-fade and fans Glide's callbacks out to the option listeners. A load can show into an
 * ImageView, only warm the caches, block for a typed result, or download just the file.
 */
package com.nearme.imageloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import app.imageloader.ImageLoader;
import app.imageloader.LoadCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.heytap.cdo.component.annotation.RouterService;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nearme.common.util.AppUtil;

import app.imageloader.listener.ImageLoadListener;

import fade.CrossFadeFactory;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

import transformation.RoundedCornerTransformation;
import transformation.WebpDrawableTransformation;

import com.bumptech.glide.request.target.Target;

import util.ImageLogger;
import util.ImageUrlUtil;

import com.bumptech.glide.signature.ObjectKey;

import webp.WebpDrawable;
import webp.WebpOptions;

import wrapper.WrappedDrawable;

/**
 * 图片加载Glide实现类
 */
@RouterService(interfaces = ImageLoader.class)
public class GlideImageLoader implements ImageLoader {
    private static final String TAG = "GlideImageLoader";
    private static final String KEY_IMAGE_QUALITY = "iq";
    private final Context mContext;
    /**
     * Decides whether a misused context in loadImage throws or is only logged.
     */
    private boolean mDebug = false;


    /**
     * Reads the app context and debug flag once. Glide.get sets up Glide's singleton when the
     * loader is created rather than on the first load.
     */
    public GlideImageLoader() {
        mContext = AppUtil.getAppContext();
        mDebug = AppUtil.isDebuggable(mContext);
        ImageLogger.debug(TAG, "GlideImageLoader, construct");
        Glide.get(mContext);
    }

    @Override
    public void loadAndShowImage(@NonNull String uri, @NonNull ImageView imageView, @Nullable LoadImageOptions options) {
        // The URL is rewritten before tracing starts, so the trace is keyed by the same URL that
        // Glide later reports as its model.
        String requestUrl = getRequestUri(uri, imageView, options);
        ImageLogger.startTrace(requestUrl);
        ImageLogger.debug(TAG, "loadAndShowImage, uri=" + uri + ", options=" + options);
        ImageLogger.debug(TAG, "loadAndShowImage, requestUrl=" + requestUrl);

        // Without options the view's context is used, and no placeholder, fade, listener or size
        // override applies.
        if (options == null) {
            Glide
                    .with(imageView.getContext())
                    .load(requestUrl)
                    .into(imageView);
            return;
        }

        RequestOptions requestOptions = getRequestOptions(options);
        // With an ImageView target an unset size stays -1, so Glide takes the size from the view.
        requestOptions = repairDimensionsIfNeed(requestOptions, imageView);

        RequestBuilder requestBuilder = getRequestBuilder(imageView.getContext(), requestUrl, options);
        // Null means the context was null or an Activity that is finishing or destroyed; the load
        // is dropped and no listener hears of it.
        if (requestBuilder == null) {
            return;
        }
        requestBuilder.apply(requestOptions)
                .into(imageView);
    }

    /**
     * 图片只加载，不在UI中显示
     */
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull LoadImageOptions options) {
        ImageLogger.debug(TAG, "loadImage, uri=" + url + ", options=" + options);
        // A load not tied to a screen must opt in through applicationLifecycle. Otherwise
        // debuggable builds throw here, while release builds log the error and still carry on with
        // the load.
        if (context instanceof Application && !options.applicationLifecycle) {
            IllegalArgumentException ex = new IllegalArgumentException(
                    "Context must be instance of Activity when expected bitmap with no-applicationLifecycle");
            if (mDebug) {
                throw ex;
            } else {
                ImageLogger.error(TAG, "uri: " + url, ex);
            }
        }

        // The URL is rewritten unless this is a center-crop load without dynamic WebP. Here -1
        // counts as 0, and when both sides are 0 or less the screen size is used, e.g. 1080x2340
        // on such a screen for setSize(-1, -1).
        if (!options.centerCrop || options.dynamicWebp) {
            int width = options.width == -1 ? 0 : options.width;
            int height = options.height == -1 ? 0 : options.height;
            if (width <= 0 && height <= 0) {
                width = mContext.getResources().getDisplayMetrics().widthPixels;
                height = mContext.getResources().getDisplayMetrics().heightPixels;
            }
            url = ImageUrlUtil.getUrl(mContext, url, width, height, options.roundedCorners, options.dynamicWebp);
            ImageLogger.startTrace(url);
            ImageLogger.debug(TAG, "loadImage, requestUrl=" + url);
        }

        RequestOptions requestOptions = getRequestOptions(options);
        RequestBuilder requestBuilder = getRequestBuilder(context, url, options);
        if (requestBuilder == null) {
            return;
        }
        if (requestOptions != null) {
            // There is no view, so -1 becomes Integer.MIN_VALUE, Glide's original-size value. The
            // target below is built from those same numbers.
            requestOptions = repairDimensionsIfNeed(requestOptions, null);
            requestBuilder.apply(requestOptions)
                    .into(new SimpleTarget(requestOptions.getOverrideWidth(), requestOptions.getOverrideHeight()) {
                        @Override
                        public void onResourceReady(@NonNull Object o, @androidx.annotation.Nullable Transition transition) {
                        }
                    });
        }
    }

    /**
     * Blocks the calling thread until Glide delivers a resource of the type chosen by clazz. It
     * waits at most timeoutMillis when that is non-zero. On interruption, failure or timeout the
     * error is logged and null is returned.
     */
    public Object loadImageSync(@NonNull String uri, @Nullable LoadImageOptions options, @NonNull Class clazz) {
        ImageLogger.debug(TAG, "loadImageSync, uri=" + uri + ", options=" + options);
        String requestUrl = uri;
        // Unlike loadImage, the URL is rewritten whenever options exist and centerCrop is off, and
        // the dynamic-WebP flag is passed as false.
        if (options != null && !options.centerCrop) {
            int width = options.width == -1 ? 0 : options.width;
            int height = options.height == -1 ? 0 : options.height;
            if (width <= 0 && height <= 0) {
                width = mContext.getResources().getDisplayMetrics().widthPixels;
                height = mContext.getResources().getDisplayMetrics().heightPixels;
            }
            requestUrl = ImageUrlUtil.getUrl(mContext, uri, width, height, options.roundedCorners, false);
            ImageLogger.debug(TAG, "loadImageSync, requestUrl=" + requestUrl);
        }

        ImageLogger.startTrace(requestUrl);
        Object result = null;

        // Null options still give the base settings: AT_LEAST downsampling and no hardware
        // bitmaps.
        RequestOptions requestOptions = getRequestOptions(options);
        RequestOptions repairedOptions = repairDimensionsIfNeed(requestOptions, null);
        RequestBuilder<?> requestBuilder = null;
        // Types are matched by exact class, so a Drawable subclass not listed here, or any other
        // class, falls through to asBitmap.
        if (Drawable.class.equals(clazz)) {
            requestBuilder = Glide.with(mContext).asDrawable();
        } else if (WrappedDrawable.class.equals(clazz)) {
            requestBuilder = Glide.with(mContext).as(WrappedDrawable.class);
        } else if (File.class.equals(clazz)) {
            requestBuilder = Glide.with(mContext).asFile();
            // DATA keeps the unmodified source on disk, which is what a file request hands back.
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
        } else if (WebpDrawable.class.equals(clazz)) {
            requestBuilder = Glide.with(mContext).as(WebpDrawable.class);
        } else {
            requestBuilder = Glide.with(mContext).asBitmap();
        }

        try {
            final Future<?> future = requestBuilder.apply(repairedOptions)
                    .load(requestUrl)
                    .submit();
            // A timeout of 0 means waiting without limit.
            if (options != null && options.timeoutMillis != 0) {
                result = future.get(options.timeoutMillis, TimeUnit.MILLISECONDS);
            } else {
                result = future.get();
            }
            ImageLogger.trace(requestUrl, "loadImageSync");
        } catch (InterruptedException e) {
            ImageLogger.error(TAG, "loadImageSync, url=" + uri, e);
        } catch (ExecutionException e) {
            ImageLogger.error(TAG, "loadImageSync, url=" + uri, e);
        } catch (TimeoutException e) {
            ImageLogger.error(TAG, "loadImageSync, url=" + uri, e);
        }
        return result;
    }

    /**
     * Only an Activity's requests are paused; any other context is ignored, and resume follows the
     * same rule.
     */
    public void pause(@NonNull Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Glide.with(context).pauseRequests();
    }

    public void resume(@NonNull Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }

    @Override
    public void setStaticImageQuality(@NonNull String quality) {
        ImageUrlUtil.setStaticImageQuality(quality);
    }

    @Override
    public void setGifImageQuality(@NonNull String quality) {
        ImageUrlUtil.setGifImageQuality(quality);
    }

    /**
     * Without options the load runs under the view's context. With options it runs under the
     * loader's stored context, and only if validContext accepts it. Placeholder, size and
     * transforms apply, but there is no fade or listener.
     */
    public void loadAndShowImage(@NonNull Drawable uri, @NonNull ImageView imageView, @Nullable LoadImageOptions options) {
        if (options == null) {
            Glide
                    .with(imageView.getContext())
                    .load(uri)
                    .into(imageView);
            return;
        }

        RequestOptions requestOptions = getRequestOptions(options);
        requestOptions = repairDimensionsIfNeed(requestOptions, imageView);
        if (validContext(mContext)) {
            Glide
                    .with(mContext)
                    .load(uri)
                    .apply(requestOptions)
                    .into(imageView);
        }
    }

    /**
     * Same flow as the Drawable overload, for a drawable or raw resource id.
     */
    public void loadAndShowImage(@DrawableRes @RawRes int resId, @NonNull ImageView imageView, @Nullable LoadImageOptions options) {
        if (options == null) {
            Glide
                    .with(imageView.getContext())
                    .load(resId)
                    .into(imageView);
            return;
        }

        RequestOptions requestOptions = getRequestOptions(options);
        requestOptions = repairDimensionsIfNeed(requestOptions, imageView);
        if (validContext(mContext)) {
            Glide
                    .with(mContext)
                    .load(resId)
                    .apply(requestOptions)
                    .into(imageView);
        }
    }

    @Override
    public void downloadOnly(@NonNull Context context, @NonNull String imageUrl, @Nullable LoadImageOptions loadImageOptions, final LoadCallback<File> loadCallback) {
        // Options only shape the URL here; the download itself uses Glide's defaults. Progress
        // goes to loadCallback, which may be null.
        ImageLogger.debug(TAG, "downloadOnly, uri=" + imageUrl + ", options=" + loadImageOptions);
        String requestUrl = imageUrl;
        // Same rewrite rule and screen-size fallback as loadImage.
        if (loadImageOptions != null && (!loadImageOptions.centerCrop || loadImageOptions.dynamicWebp)) {
            int width = loadImageOptions.width == -1 ? 0 : loadImageOptions.width;
            int height = loadImageOptions.height == -1 ? 0 : loadImageOptions.height;
            if (width <= 0 && height <= 0) {
                width = mContext.getResources().getDisplayMetrics().widthPixels;
                height = mContext.getResources().getDisplayMetrics().heightPixels;
            }
            requestUrl = ImageUrlUtil.getUrl(mContext, imageUrl, width, height, loadImageOptions.roundedCorners, loadImageOptions.dynamicWebp);
            ImageLogger.startTrace(requestUrl);
            ImageLogger.debug(TAG, "downloadOnly, requestUrl=" + requestUrl);
        }

        // Captured in a final local so every callback reports the rewritten URL.
        final String finalRequestUrl = requestUrl;
        Glide
                .with(context)
                .downloadOnly()
                .load(requestUrl)
                .into(new CustomTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @androidx.annotation.Nullable Transition<? super File> transition) {
                        ImageLogger.debug(TAG, "downloadOnly, onResourceReady: " + finalRequestUrl + ",File:"
                                + resource);
                        if (loadCallback != null) {
                            loadCallback.onSuccess(finalRequestUrl, resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        ImageLogger.debug(TAG, "downloadOnly, onLoadFailed: " + finalRequestUrl);
                        if (loadCallback != null) {
                            // The target callback carries no exception, so the error is reported
                            // with null.
                            loadCallback.onError(finalRequestUrl, null);
                        }
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        ImageLogger.debug(TAG, "downloadOnly, onLoadStarted: " + finalRequestUrl);
                        if (loadCallback != null) {
                            loadCallback.onStart(finalRequestUrl);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Clearing is only logged; loadCallback gets no call for it.
                        ImageLogger.debug(TAG, "downloadOnly, onLoadCleared: " + finalRequestUrl);
                    }
                });
    }

    /**
     * Uses the laid-out height when the layout height is not wrap_content and that height is above
     * 0. Otherwise it returns the layout height itself: a fixed pixel size, MATCH_PARENT (-1) or
     * WRAP_CONTENT (-2). With no layout params it returns 0. E.g. a view set to 200px that is not
     * yet laid out has height 0, so 200 is returned.
     */
    private static int getHeight(@NonNull View v) {
        int h = 0;
        ViewGroup.LayoutParams p = v.getLayoutParams();

        if (p != null && p.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            h = v.getHeight();
        }

        if (h <= 0 && p != null) {
            h = p.height;
        }

        return h;
    }

    /**
     * Same rules as getHeight, applied to width.
     */
    private static int getWidth(@NonNull View v) {
        int w = 0;
        ViewGroup.LayoutParams p = v.getLayoutParams();

        if (p != null && p.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            w = v.getWidth();
        }
        if (w <= 0 && p != null) {
            w = p.width;
        }
        return w;
    }

    /**
     * No options give default sizing from the view's size. Center crop without dynamic WebP leaves
     * the URL unchanged. Otherwise the option size is used, with -1 taken from the view. Only when
     * both sides end up 0 or less does the screen size replace both; e.g. width 300 with a view
     * height of 0 keeps (300, 0).
     */
    private String getRequestUri(String uri, ImageView imageView, LoadImageOptions options) {
        if (options == null) {
            uri = ImageUrlUtil.getDefaultUrl(mContext, uri, getWidth(imageView), getHeight(imageView));
        } else if (options.centerCrop && !options.dynamicWebp) {
            // 不改变URL
        } else {

            int width = options.width == -1 ? getWidth(imageView) : options.width;
            int height = options.height == -1 ? getHeight(imageView) : options.height;
            if (width <= 0 && height <= 0) {
                width = mContext.getResources().getDisplayMetrics().widthPixels;
                height = mContext.getResources().getDisplayMetrics().heightPixels;
            }
            uri = ImageUrlUtil.getUrl(mContext, uri, width, height, options.roundedCorners, options.dynamicWebp);
        }

        return uri;
    }

    /**
     * 未指定尺寸时，在ImageView目标(-1)与无View目标(Integer.MIN_VALUE)的取值之间转换
     */
    private static RequestOptions repairDimensionsIfNeed(RequestOptions requestOptions, ImageView imageView) {
        // Glide reads -1 as "take the size from the target" and Integer.MIN_VALUE as the original
        // size. A view can supply its size, so original size is turned back into -1. Without a
        // view, -1 becomes original size. Explicit sizes pass through unchanged.
        int wRequest = requestOptions.getOverrideWidth();
        int hRequest = requestOptions.getOverrideHeight();
        if (imageView != null) {
            if (wRequest == Integer.MIN_VALUE)
                wRequest = -1;

            if (hRequest == Integer.MIN_VALUE)
                hRequest = -1;
        } else {
            if (wRequest == -1)
                wRequest = Integer.MIN_VALUE;

            if (hRequest == -1)
                hRequest = Integer.MIN_VALUE;
        }
        return requestOptions.override(wRequest, hRequest);
    }

    private RequestOptions getRequestOptions(LoadImageOptions options) {
        RequestOptions requestOptions = new RequestOptions();
        // AT_LEAST keeps the decoded image at least as large as the requested size.
        requestOptions.downsample(DownsampleStrategy.AT_LEAST);
        // Decoded bitmaps stay software-backed, so their pixels can be read and drawn into other
        // bitmaps.
        requestOptions.disallowHardwareConfig();
        if (options != null) {
            if (options.dynamicWebp) {
                requestOptions.set(WebpOptions.DECODER, "dynamic_webp");
            }
            // A placeholder drawable takes priority over the resource id.
            if (options.placeholder != null) {
                requestOptions.placeholder(options.placeholder);
            } else {
                requestOptions.placeholder(options.placeholderRes);
            }
            // Only sizes above 0 are kept, so 0 and -1 both mean unset; e.g. setSize(300, 0) gives
            // an override of (300, -1).
            requestOptions.override(options.width > 0 ? options.width : -1,
                    options.height > 0 ? options.height : -1);

            // LOW quality decodes to 16-bit RGB_565, which has no alpha and halves memory per
            // pixel; other qualities keep ARGB_8888.
            requestOptions.format(options.quality == ImageQuality.LOW ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888);

            if (options.transformKey != null) {
                // The key becomes part of Glide's cache key, so the same URL with a different key
                // is decoded and cached separately.
                ObjectKey key = new ObjectKey(options.transformKey);
                requestOptions.signature(key);
            }

            if (!options.diskCacheEnabled) {
                requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            }

            UnitTransformation.get();
            UnitTransformation.get();
            UnitTransformation.get();
            UnitTransformation.get();
            UnitTransformation.get();

            RoundedCornerOptions effect = options.effect;
            if (effect != null) {
                // The radius is given in dp and converted to pixels here, while the border width
                // and the other fields pass through unchanged.
                RoundedCornerTransformation transform = new RoundedCornerTransformation(dip2px(mContext, effect.radius), effect.borderWidth,
                        effect.topLeft, effect.topRight,
                        effect.bottomRight, effect.bottomLeft,
                        effect.borderColor,
                        effect.cornerCoverEnabled, effect.borderEnabled, effect.fillEnabled);
                // For dynamic WebP the rounding is registered only for WebP and GIF drawables, as
                // optional transforms that Glide skips for other resource types. Plain loads apply
                // it to every result.
                if (options.dynamicWebp) {
                    requestOptions.optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transform));
                    requestOptions.optionalTransform(GifDrawable.class, new GifDrawableTransformation(transform));
                } else {
                    requestOptions.transform(transform);
                }
            }
        }

        return requestOptions;
    }

    /**
     * Converts dp to whole pixels by rounding half up: 5 dp at density 2.75 is 13.75, plus 0.5
     * gives 14.25, which truncates to 14.
     */
    public static int dip2px(Context context, float dp) {
        if (context == null) {
            return 2;
        }
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }


    @SuppressLint("CheckResult")
    private RequestBuilder getRequestBuilder(final Context context, final String url, final LoadImageOptions options) {
        // Callers treat null as "drop the load", after the warning logged here.
        if (!validContext(context)) {
            ImageLogger.warn(TAG, "Load is abandoned for context is invalid!!! Url=" + url);
            return null;
        }
        RequestBuilder requestBuilder = Glide
                .with(context)
                .asDrawable()
                .load(url);
        // The cross-fade is added only when caching is on and the load is not dynamic WebP. It
        // uses the load's own fade settings or FadeOptions.DEFAULT. options must be non-null in
        // this method.
        if (options.cacheEnabled && !options.dynamicWebp) {
            FadeOptions fadeOption = options.fadeOptions != null ? options.fadeOptions : FadeOptions.DEFAULT;
            CrossFadeFactory.Builder builder = new CrossFadeFactory.Builder(fadeOption.duration, fadeOption.alphaFrom,
                    fadeOption.alphaTo);
            builder.fadeNew(fadeOption.fadeNew);
            builder.fadeDefault(fadeOption.fadeDefault);
            builder.fadeMask(fadeOption.fadeMask);
            requestBuilder.transition(DrawableTransitionOptions.with(builder.build()));
        }

        // Start callbacks fire at once on the calling thread, before Glide runs the request. The
        // single listener and every non-null list entry are called.
        final ImageLoadListener listener = options.listener;
        if (listener != null) {
            listener.onLoadingStarted(url);
        }

        if (options.listeners != null && options.listeners.size() > 0) {
            for (ImageLoadListener l : options.listeners) {
                if (l != null) {
                    l.onLoadingStarted(url);
                }
            }
        }

        final RequestListener requestListener = options.requestListener;
        // The caller's RequestListener, if any, is told first and its return value is ignored.
        // Then the loader logs and notifies its own listeners.
        requestBuilder.listener(new RequestListener() {

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                if (requestListener != null) {
                    requestListener.onLoadFailed(e, model, target, isFirstResource);
                }

                String requestUrl = model != null ? model.toString() : null;
                ImageLogger.error(TAG, "onLoadFailed, requestUrl=" + requestUrl, e);
                if (listener != null) {
                    listener.onLoadingFailed(requestUrl, e);
                }
                if (options.listeners != null && options.listeners.size() > 0) {
                    for (ImageLoadListener l : options.listeners) {
                        if (l != null) {
                            l.onLoadingFailed(requestUrl, e);
                        }
                    }
                }
                // Returning false lets Glide go on with its normal failure handling on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target,
                             DataSource dataSource, boolean isFirstResource) {

                if (requestListener != null) {
                    requestListener.onResourceReady(resource, model, target, dataSource, isFirstResource);
                }

                // The model is the request URL, so listeners receive the rewritten URL, not the
                // one the caller passed.
                String requestUrl = model != null ? model.toString() : null;
                ImageLogger.trace(requestUrl, "loaded from:" + (dataSource != null ? dataSource.toString() : null));
                // A bitmap is found only for a plain Bitmap, a BitmapDrawable, or a
                // WrappedDrawable around one. Any other drawable, such as an animated one, is
                // reported with a null bitmap.
                Bitmap bitmap = null;
                if (resource instanceof Bitmap) {
                    bitmap = (Bitmap) resource;
                } else if (resource instanceof WrappedDrawable) {
                    Drawable drawable = ((WrappedDrawable) resource).getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    }
                } else if (resource instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) resource).getBitmap();
                }

                ImageLogger.debug(TAG, "onResourceReady, requestUrl=" + requestUrl + ", bitmap=" + bitmap + ", dataSource=" + dataSource);

                if (listener != null) {
                    listener.onLoadingComplete(requestUrl, bitmap);
                }

                if (options.listeners != null && options.listeners.size() > 0) {
                    for (ImageLoadListener l : options.listeners) {
                        if (l != null) {
                            l.onLoadingComplete(requestUrl, bitmap);
                        }
                    }
                }

                // Returning false lets Glide still deliver the resource to the target, so the view
                // updates as usual.
                return false;
            }
        });
        return requestBuilder;
    }

    private boolean validContext(Context content) {
        if (content == null) {
            return false;
        }
        // Only an Activity is checked for finishing or destroyed; any other non-null context
        // counts as valid.
        if (content instanceof Activity) {
            Activity activity = (Activity) content;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    private void assertValidDimensions(int requestWidth, int requestHeight) {
        if (requestWidth <= 0 && requestHeight <= 0) {
            String msg = "Width= " + requestWidth + " and height=" + requestHeight + ", please override valid size!!!";
            ImageLogger.warn(TAG, msg);
            if (AppUtil.isDebuggable(mContext)) {
                throw new IllegalArgumentException(msg);
            }
        }
    }
}
