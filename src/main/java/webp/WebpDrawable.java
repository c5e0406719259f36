/*
 * Wraps a decoded drawable and forwards the Animatable calls only when that drawable is itself
 * animatable. The frame transformation is only stored and returned here.
 */
package webp;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import com.bumptech.glide.load.Transformation;

/**
 * An (animated) webp image: draws the decoded drawable and passes start/stop on when that one is
 * animated. A frame transformation (e.g. rounded corners) is kept for the frames to be drawn with.
 */
public class WebpDrawable extends DrawableWrapper implements Animatable {
    private Transformation<Bitmap> frameTransformation;

    /**
     * The drawable given here is what getDrawable hands to the Animatable checks below.
     */
    public WebpDrawable(Drawable drawable) {
        super(drawable);
    }

    public void setFrameTransformation(Transformation<Bitmap> transformation) {
        this.frameTransformation = transformation;
    }

    public Transformation<Bitmap> getFrameTransformation() {
        return frameTransformation;
    }

    @Override
    public void start() {
        // When the wrapped drawable is static or null, start and stop do nothing.
        Drawable d = getDrawable();
        if (d instanceof Animatable) {
            ((Animatable) d).start();
        }
    }

    @Override
    public void stop() {
        Drawable d = getDrawable();
        if (d instanceof Animatable) {
            ((Animatable) d).stop();
        }
    }

    @Override
    public boolean isRunning() {
        Drawable d = getDrawable();
        // A drawable that cannot animate always reports that it is not running.
        return d instanceof Animatable && ((Animatable) d).isRunning();
    }
}
