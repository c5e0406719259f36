/*
 * Adapts a CustomImage to Glide's resource contract so Glide can cache and release it.
 */
package customimage;

import android.graphics.drawable.Animatable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

/**
 * Glide resource holding a {@link CustomImage}; recycling stops its animation.
 */
class CustomImageResource implements Resource<CustomImage> {
    private final CustomImage image;

    CustomImageResource(CustomImage image) {
        this.image = image;
    }

    @NonNull
    @Override
    public Class<CustomImage> getResourceClass() {
        return CustomImage.class;
    }

    @NonNull
    @Override
    public CustomImage get() {
        return image;
    }

    @Override
    public int getSize() {
        // Glide's memory cache weighs the resource by this value. It is the encoded byte count,
        // raised to 1 when that count is zero.
        return Math.max(1, image.getByteSize());
    }

    @Override
    public void recycle() {
        // Only the animation is stopped; the drawable is not otherwise released here.
        if (image.getDrawable() instanceof Animatable) {
            ((Animatable) image.getDrawable()).stop();
        }
    }
}
