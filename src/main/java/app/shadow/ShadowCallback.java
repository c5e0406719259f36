/*
 * Callbacks for setting a nullable background drawable and four padding values on a target, and
 * for asking whether that target is opaque.
 */
package app.shadow;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public interface ShadowCallback {
    void setBackground(@Nullable Drawable drawable);

    void setPadding(int padLeft, int padTop, int padRight, int padBottom);

    boolean isOpaque();
}
