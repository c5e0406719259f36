/*
 * Immutable pair of a decoded drawable and the byte count it was decoded from.
 */
package customimage;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * An image decoded by the platform's image decoder: still images and animated ones (animated webp,
 * GIF), as a drawable that can be started and stopped when animated.
 */
public class CustomImage {
    private final Drawable drawable;
    /**
     * Counts encoded bytes, not decoded pixels.
     */
    private final int byteSize;

    public CustomImage(Drawable drawable, int byteSize) {
        this.drawable = drawable;
        this.byteSize = byteSize;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getByteSize() {
        return byteSize;
    }

    public boolean isAnimated() {
        // Animated drawables implement Animatable, so this is true exactly when start and stop
        // apply.
        return drawable instanceof Animatable;
    }
}
