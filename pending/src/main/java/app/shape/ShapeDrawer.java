package app.shape;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.google.android.material.shape.g_2;

public class ShapeDrawer {
    /**
     * Resolves size against rect, then passes x and y on as angle and interpolation.
     */
    public void drawInRect(@NonNull g_2 shape, float x, float y, @NonNull RectF rect, @NonNull CornerSize size){
        drawWithRadius(shape,x,y,size.getCornerSize(rect));
    }
    public void drawWithRadius(@NonNull g_2 shape, float angle, float interpolation, float radius){
        throw null;
    }
}
