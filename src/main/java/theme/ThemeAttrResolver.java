/*
 * Reads a theme attribute in two ways: resolve inspects the TypedValue itself, while resolveColor
 * goes through a TypedArray. getAttrColor and resolveThemeColor give the same result as
 * resolveColor. All of them return 0 for a null context.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Reads values of theme attributes.
 */
public class ThemeAttrResolver {
    /**
     * The attribute's value in the context's theme: a colour for colour attributes (resolving
     * references), the raw data otherwise; 0 when the theme does not set it.
     */
    public static int resolve(Context context, int attr) {
        if (context == null) {
            return 0;
        }
        TypedValue value = new TypedValue();
        // resolveRefs is true, so references are followed to the final value.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // A resource that is not a colour makes getColor throw, and the raw data is returned
        // instead; for a dimension, that is its packed complex value, not pixels.
        if (value.resourceId != 0) {
            try {
                return ContextCompat.getColor(context, value.resourceId);
            } catch (Exception e) {
                return value.data;
            }
        }
        return value.data;
    }

    /** The colour the attribute stands for (colour state lists give their default colour). */
    public static int resolveColor(Context context, int attr) {
        if (context == null) {
            return 0;
        }
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            // 0 is returned when the attribute is not set.
            return a.getColor(0, 0);
        } finally {
            // recycle sits in finally, so the TypedArray is handed back even if getColor throws.
            a.recycle();
        }
    }

    public static int getAttrColor(Context context, int attr) {
        return resolveColor(context, attr);
    }

    public static int resolveThemeColor(Context context, int attr) {
        return resolveColor(context, attr);
    }
}
