/*
 * Holds a bitmap width and height, both checked to be positive when constructed, together with a
 * type token for Bitmap.
 */
package app.pool;

import android.graphics.Bitmap;

import com.facebook.infer.annotation.Nullsafe;

import check.Preconditions;
import types.TypeToken;

/**
 * 描述Bitmap中的width和height.
 */
@Nullsafe(Nullsafe.Mode.STRICT)
public class BitmapSize {

    private final int mHeight;
    private final int mWidth;
    private final TypeToken<Bitmap> mTypeToken;

    public BitmapSize(int width, int height) {
        Preconditions.checkArgument(width > 0);
        Preconditions.checkArgument(height > 0);
        mWidth = width;
        mHeight = height;
        // The empty anonymous subclass records Bitmap in its generic superclass, so the type
        // argument stays available at run time.
        mTypeToken = new TypeToken<Bitmap>() {};
    }
}
