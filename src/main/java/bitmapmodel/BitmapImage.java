/*
 * Immutable holder pairing a bitmap with a source width and height that are stored as given,
 * independent of the bitmap's own dimensions.
 */
package bitmapmodel;

import android.graphics.Bitmap;

/**
 * A decoded still image, as loads asking for this type get it (the bitmap plus its source size).
 */
public class BitmapImage {
    private final Bitmap bitmap;
    private final int sourceWidth;
    private final int sourceHeight;

    public BitmapImage(Bitmap bitmap, int sourceWidth, int sourceHeight) {
        this.bitmap = bitmap;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }
}
