/*
 * Abstracts image loading: downloading a URL to a File with results reported through LoadCallback,
 * loading a URL straight into an ImageView with optional sampling and transform options, and
 * setting quality strings for static and GIF images.
 */
package app.imageloader;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.nearme.imageloader.LoadImageOptions;

import java.io.File;

import javax.annotation.Nullable;

public interface ImageLoader {

    /** 仅仅下载图片 */
    void downloadOnly(@NonNull Context context, @NonNull String url, @Nullable LoadImageOptions options, LoadCallback<File> listener);

    /**
     * 加载显示图片
     *
     * @param url 图片地址
     * @param target 加载到的imageview
     * @param options 图片采样以及转换配置项
     */
    void loadAndShowImage(@NonNull String url, @NonNull ImageView target, @Nullable LoadImageOptions options);

    /** 设置静态图质量 */
    void setStaticImageQuality(@NonNull String quality);

    /** 设置GIF图质量 */
    void setGifImageQuality(@NonNull String quality);
}
