/*
 * Adapts a Bitmap transformation to WebpDrawable resources. Instead of producing a new resource,
 * it attaches the wrapped transformation to the drawable. For Glide's caches it takes its identity
 * from the wrapped transformation.
 */
package transformation;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

import webp.WebpDrawable;

/**
 * Applies a bitmap transformation to the frames of a {@link WebpDrawable}.
 */
public class WebpDrawableTransformation implements Transformation<WebpDrawable> {
    private final Transformation<Bitmap> wrapped;

    public WebpDrawableTransformation(Transformation<Bitmap> wrapped) {
        this.wrapped = wrapped;
    }

    @NonNull
    @Override
    public Resource<WebpDrawable> transform(@NonNull Context context, @NonNull Resource<WebpDrawable> resource, int outWidth, int outHeight) {
        // The drawable is changed in place, and the same resource object is returned.
        resource.get().setFrameTransformation(wrapped);
        return resource;
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal exactly when their wrapped transformations are, which matches
        // hashCode and the disk cache key below.
        return o instanceof WebpDrawableTransformation && wrapped.equals(((WebpDrawableTransformation) o).wrapped);
    }

    @Override
    public int hashCode() {
        return wrapped.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        wrapped.updateDiskCacheKey(messageDigest);
    }
}
