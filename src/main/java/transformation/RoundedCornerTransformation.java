/*
 * A Glide BitmapTransformation. transform centre-crops the input to the requested size, draws it
 * through a rounded-rectangle path onto a pooled ARGB bitmap, and can then stroke the same path as
 * a border. corner picks each corner's radius. key joins all ten settings, and equals, hashCode
 * and updateDiskCacheKey are all derived from it. Instances with the same settings therefore share
 * Glide's memory and disk cache entries, and any change gives new entries.
 */
package transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Rounds the corners of a bitmap (centre-cropped to the target size). Each corner uses its own
 * radius when above 0, else the common radius. With cornerCover off the corners stay square; the
 * fill (the image) can be left out and a border of borderWidth in borderColor drawn along the edge.
 */
public class RoundedCornerTransformation extends BitmapTransformation {
    private static final String ID = "transformation.RoundedCornerTransformation";

    private final int radius;
    private final float borderWidth;
    private final float topLeft;
    private final float topRight;
    private final float bottomRight;
    private final float bottomLeft;
    private final int borderColor;
    private final boolean cornerCoverEnabled;
    private final boolean borderEnabled;
    private final boolean fillEnabled;

    public RoundedCornerTransformation(int radius, float borderWidth, float topLeft, float topRight,
                                       float bottomRight, float bottomLeft, int borderColor,
                                       boolean cornerCoverEnabled, boolean borderEnabled, boolean fillEnabled) {
        this.radius = radius;
        this.borderWidth = borderWidth;
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
        this.borderColor = borderColor;
        this.cornerCoverEnabled = cornerCoverEnabled;
        this.borderEnabled = borderEnabled;
        this.fillEnabled = fillEnabled;
    }

    /**
     * Example: with radius 12, a topLeft of 0 becomes 12 and a topRight of 20 stays 20; with
     * cornerCoverEnabled false every corner is 0, whatever the inputs.
     */
    private float corner(float value) {
        if (!cornerCoverEnabled) {
            return 0f;
        }
        return value > 0 ? value : radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Centre-cropping first makes source exactly the size of the result, so the shader below
        // maps pixels one to one without scaling.
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        // ARGB_8888 with alpha switched on keeps the area outside the rounded corners transparent,
        // even if a pooled bitmap was marked opaque.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        RectF rect = new RectF(0, 0, width, height);
        float tl = corner(topLeft), tr = corner(topRight), br = corner(bottomRight), bl = corner(bottomLeft);
        Path path = new Path();
        // The array gives x and y radii for top-left, top-right, bottom-right and bottom-left, in
        // the order Path expects, so each corner gets a circular arc.
        path.addRoundRect(rect, new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        if (fillEnabled) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // CLAMP on a same-size bitmap just paints each source pixel under the path; without
            // fill, the result holds only the border on transparency.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawPath(path, paint);
        }
        // The stroke is centred on the path at the bitmap's edge, so the outer half of borderWidth
        // falls outside the canvas.
        if (borderEnabled && borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            canvas.drawPath(path, border);
        }
        // Detaching the bitmap means the canvas keeps no reference to result once it goes back to
        // Glide.
        canvas.setBitmap(null);
        return result;
    }

    private String key() {
        // With radius 8 and borderWidth 2, the key begins
        // transformation.RoundedCornerTransformation8/2.0/ and goes on with the other eight
        // values.
        return ID + radius + "/" + borderWidth + "/" + topLeft + "/" + topRight + "/" + bottomRight + "/" + bottomLeft
                + "/" + borderColor + "/" + cornerCoverEnabled + "/" + borderEnabled + "/" + fillEnabled;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornerTransformation && key().equals(((RoundedCornerTransformation) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Glide adds these bytes to the disk cache key, so a result cached with other settings is
        // not reused.
        messageDigest.update(key().getBytes(StandardCharsets.UTF_8));
    }
}
