/*
 * Wraps a drawable without changing how it draws; all drawing goes to the drawable passed in.
 */
package wrapper;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * A drawable that draws another one; image loads can ask for this type to get the decoded drawable
 * back behind a stable type ({@link #getDrawable()}).
 */
public class WrappedDrawable extends DrawableWrapper {
    public WrappedDrawable(Drawable drawable) {
        super(drawable);
    }
}
