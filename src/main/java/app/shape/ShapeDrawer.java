/*
 * Resolves a CornerSize against a rectangle and hands the resulting radius to drawWithRadius for a
 * ShapePath.
 */
package app.shape;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapePath;

public class ShapeDrawer {
    public void drawInRect(@NonNull ShapePath shape, float x, float y, @NonNull RectF rect, @NonNull CornerSize size){
        // x and y pass through unchanged as angle and interpolation.
        drawWithRadius(shape,x,y,size.getCornerSize(rect));
    }
    public void drawWithRadius(@NonNull ShapePath shape, float angle, float interpolation, float radius){
        throw null;
    }
}
