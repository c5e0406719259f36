/*
 * Loads images into views through an ImageLoader service that is looked up through the router,
 * with center-crop, rounded-corner and placeholder options. For an empty URL the loaders are
 * skipped and a placeholder resource is set on the view directly. loadIconWithRadius chooses a GIF
 * URL, a load that reports to the view's listener, or a load with rounded corners, based on the
 * resource data. preloadImage fetches an image with no target view and only logs how the fetch
 * went.
 */
package app.image;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.heytap.cdo.common.domain.dto.ResourceDto;
import com.nearme.common.util.AppUtil;
import com.nearme.imageloader.LoadImageOptions;
import com.nearme.imageloader.RoundedCornerOptions;
import com.oplus.appdetail.R;
import com.oplus.appdetail.model.finish.view.DynamicIconImageView;

import app.common.util.AppLog;
import app.imageloader.ImageLoader;
import app.imageloader.LoadCallback;
import app.imageloader.listener.ImageLoadListener;
import app.router.CdoRouter;

import java.io.File;

public final class ImageLoadUtils {


    /**
     * The service lookup runs when the holder class is first used, which is the first load call,
     * not when ImageLoadUtils is loaded.
     */
    private static class ImageLoaderHolder {
        public static ImageLoader imageLoader = CdoRouter.getService(ImageLoader.class);
    }

    /**
     * placeHolder is used only for an empty URL. A load always uses def_app_icon as its
     * placeholder and a fixed radius of 12, and it does nothing when the view is null.
     */
    public static void loadImage(String url, ImageView iconIv, int placeHolder) {
        if (!TextUtils.isEmpty(url)) {
            LoadImageOptions loadImageOptions = null;
            LoadImageOptions.Builder builder = new LoadImageOptions.Builder();
            builder.setDeprecatedFlag(true);
            builder.setPlaceholderRes(R.drawable.def_app_icon)
                    .setRoundedCorners(true)
                    .setCenterCrop(true);
            builder.setEffect(new RoundedCornerOptions.Builder(12).setBorderColor(Color.TRANSPARENT).setCorners(0, 0, 0, 0).build());
            loadImageOptions = builder.build();
            if (iconIv != null) {
                ImageLoaderHolder.imageLoader.loadAndShowImage(url, iconIv, loadImageOptions);
            }
        } else {
            if (iconIv != null) {
                iconIv.setImageResource(placeHolder);
            }
        }
    }

    /**
     * A round of 0 adds no corner effect, and the rounded-corners flag is the only rounding
     * setting left; any other value becomes the effect's radius.
     */
    public static void loadRoundedImage(String url, ImageView iconIv, int placeHolder, float round) {
        if (!TextUtils.isEmpty(url)) {
            LoadImageOptions loadImageOptions = null;
            LoadImageOptions.Builder builder = new LoadImageOptions.Builder();
            builder.setDeprecatedFlag(true);
            builder.setPlaceholderRes(placeHolder)
                    .setRoundedCorners(true)
                    .setCenterCrop(true);
            if (round != 0) {
                builder.setEffect(new RoundedCornerOptions.Builder(round).setBorderColor(Color.TRANSPARENT).setCorners(0, 0, 0, 0).build());
            }
            loadImageOptions = builder.build();
            ImageLoaderHolder.imageLoader.loadAndShowImage(url, iconIv, loadImageOptions);
        } else {
            if (iconIv != null) {
                iconIv.setImageResource(placeHolder);
            }
        }
    }

    /**
     * The listener is attached to the options, so it reports on this load only. An empty URL sets
     * def_app_icon whatever the caller wanted.
     */
    public static void loadImageWithListener(String url, ImageView iconIv, ImageLoadListener imageLoadListener) {
        if (!TextUtils.isEmpty(url)) {
            LoadImageOptions loadImageOptions = null;
            LoadImageOptions.Builder builder = new LoadImageOptions.Builder();
            builder.addListener(imageLoadListener);
            builder.setDeprecatedFlag(true);
            builder.setPlaceholderRes(R.drawable.def_app_icon)
                    .setRoundedCorners(true)
                    .setCenterCrop(true);
            builder.setEffect(new RoundedCornerOptions.Builder(12).setBorderColor(Color.TRANSPARENT).setCorners(0, 0, 0, 0).build());
            loadImageOptions = builder.build();
            ImageLoaderHolder.imageLoader.loadAndShowImage(url, iconIv, loadImageOptions);
        } else {
            if (iconIv != null) {
                iconIv.setImageResource(R.drawable.def_app_icon);
            }
        }
    }

    public static void loadIcon(ResourceDto resourceDto, DynamicIconImageView icon) {
        // 12 is the same radius that loadImage and loadImageWithListener use.
        loadIconWithRadius(resourceDto, icon, 12);
    }

    /**
     * The radius only matters for the last branch. Example: a dto with a GIF URL goes through
     * loadImage with radius 12, even when radius is 24. A null dto or a null view does nothing.
     */
    public static void loadIconWithRadius(ResourceDto resourceDto, DynamicIconImageView icon, float radius) {
        if (resourceDto == null || icon == null) {
            return;
        }

        if (!TextUtils.isEmpty(resourceDto.getGifIconUrl())) {
            ImageLoadUtils.loadImage(resourceDto.getGifIconUrl(), icon, R.drawable.def_app_icon);    //载入动图
        } else {
            // icon style 1 loads with the view's own listener, other styles get the given corner radius
            if (resourceDto.getIconStyle() == 1) {
                ImageLoadUtils.loadImageWithListener(resourceDto.getIconUrl(), icon,
                        icon.getImageListener());
            } else {
                ImageLoadUtils.loadRoundedImage(resourceDto.getIconUrl(), icon,
                        R.drawable.def_app_icon, radius);
            }
        }
    }

    /**
     * size is used for both width and height. roundRadius is passed to the effect as it is, with
     * no check for 0.
     */
    public static void preloadImage(String url, int size, float roundRadius) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LoadImageOptions.Builder builder = new LoadImageOptions.Builder();
        builder.setDeprecatedFlag(true)
                .setRoundedCorners(true)
                .setCenterCrop(true)
                .setSize(size, size)
                .setEffect(new RoundedCornerOptions.Builder(roundRadius).setBorderColor(Color.TRANSPARENT).setCorners(0, 0, 0, 0).build());
        // The callback only logs; the caller is not told whether the fetch succeeded.
        ImageLoaderHolder.imageLoader.downloadOnly(AppUtil.getAppContext(), url, builder.build(), new LoadCallback<File>() {
            @Override
            public void onStart(String url) {
                AppLog.debug(ImageLoadUtils.class.getSimpleName(), "preLoadImage onLoadStarted");
            }

            @Override
            public void onSuccess(String url, File data) {
                AppLog.debug(ImageLoadUtils.class.getSimpleName(), "preLoadImage onLoadComplete");
            }

            @Override
            public void onError(String url, Exception error) {
                AppLog.debug(ImageLoadUtils.class.getSimpleName(), "preLoadImage onLoadFailed");
            }
        });
    }
}
