/*
 * Abstracts how a bitmap of a given size and config is allocated.
 */
package app.imaging;

import android.graphics.Bitmap;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.STRICT)
public interface BitmapCreator {
  Bitmap createBitmap(int width, int height, Bitmap.Config bitmapConfig);
}
