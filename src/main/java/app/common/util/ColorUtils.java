/*
 * Small colour helpers: tinting a drawable in place, blending two ARGB colours, and reading the
 * page content padding from resources.
 */
package app.common.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class ColorUtils {

    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate is called first so the filter does not spread to other drawables loaded from
            // the same resource, which share state until mutated.
            drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * RGB is blended in linear light: each channel is raised to the power 2.2, interpolated, then
     * raised to 1/2.2, while alpha is interpolated directly. Opaque black and white at factor 0.5
     * give 0.5^(1/2.2) ≈ 0.73, so channels of 186 and a result of 0xFFBABABA rather than the
     * 0xFF808080 of a plain average.
     */
    public static int blendColors(int color1, int color2, float factor) {
        // The & 0xff after each shift keeps only that byte, so the sign bit of a colour with alpha
        // of 0x80 or more does not leak in.
        float a1 = (color1 >> 24 & 0xff) / 255f;
        float r1 = (float) Math.pow((color1 >> 16 & 0xff) / 255f, 2.2);
        float g1 = (float) Math.pow((color1 >> 8 & 0xff) / 255f, 2.2);
        float b1 = (float) Math.pow((color1 & 0xff) / 255f, 2.2);
        float a2 = (color2 >> 24 & 0xff) / 255f;
        float r2 = (float) Math.pow((color2 >> 16 & 0xff) / 255f, 2.2);
        float g2 = (float) Math.pow((color2 >> 8 & 0xff) / 255f, 2.2);
        float b2 = (float) Math.pow((color2 & 0xff) / 255f, 2.2);
        float a = a1 + (a2 - a1) * factor;
        float r = r1 + (r2 - r1) * factor;
        float g = g1 + (g2 - g1) * factor;
        float b = b1 + (b2 - b1) * factor;
        r = (float) Math.pow(r, 1.0 / 2.2);
        g = (float) Math.pow(g, 1.0 / 2.2);
        b = (float) Math.pow(b, 1.0 / 2.2);
        return Math.round(a * 255) << 24 |
                Math.round(r * 255) << 16 |
                Math.round(g * 255) << 8 |
                Math.round(b * 255);
    }

    /** the horizontal padding of a page's content */
    public static int getContentPadding(Context context) {
        return context.getResources().getDimensionPixelSize(com.oplus.appdetail.R.dimen.content_padding_authlist);
    }
}
