package themes;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Utility class to wrap the original Context into a ContextThemeWrapper if a theme
 * overlay style is resolved for the View and not yet applied.
 */
public class ThemeOverlays {
    /**
     * Order matters: resolveOverlayStyle reads index 0 as android:theme and index 1 as the second
     * entry, and index 0 wins when both are set.
     */
    private static final int[] themeAttrs = {
            android.R.attr.theme, 2130970569
    };
    private static final int[] styleAttrs = {
            2130970082
    };

    public ThemeOverlays() {
    }

    @StyleRes
    private static int resolveOverlayStyle(@NonNull Context originalContext,
            AttributeSet attrs) {
        // Reads only the attributes written on the view itself, with no default style, so this
        // returns 0 unless the layout sets one of them.
        TypedArray a = originalContext.obtainStyledAttributes(attrs, themeAttrs);
        int androidThemeId = a.getResourceId(0, 0);
        int appCompatThemeId = a.getResourceId(1, 0);
        a.recycle();

        return androidThemeId != 0 ? androidThemeId : appCompatThemeId;
    }

    @StyleRes
    private static int resolveStyleAttr(@NonNull Context originalContext,
            @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // Falls back through attrs, then defStyleAttr, then defStyleRes; returns 0 when none of
        // them supplies the attribute.
        TypedArray a = originalContext.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        int style = a.getResourceId(0, 0);
        a.recycle();

        return style;
    }

    @NonNull
    public static Context wrapContext(@NonNull Context originalContext, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // Try to resolve a overlay style explicitly set to the widget
        int overlayStyleResId = resolveStyleAttr(originalContext, attrs, defStyleAttr, defStyleRes);

        // theme res id of the context if it already is a ContextThemeWrapper
        int currentStyleId = (originalContext instanceof ContextThemeWrapper)
                ? ((ContextThemeWrapper) originalContext).getThemeResId()
                : 0;

        // apply theme overlay only if theme is not applied for identical style
        boolean themeAppliedForIdenticalStyle = currentStyleId == overlayStyleResId;
        // apply the theme style
        boolean shouldApplyThemeStyle = overlayStyleResId != 0 && !themeAppliedForIdenticalStyle;

        // Skipped when no style resolved, or when the context is already a wrapper for that exact
        // style, so repeated calls don't stack identical wrappers.
        if (shouldApplyThemeStyle) {
            // Wrap the original context with the resolved overlay style.
            Context overlayContext = new ContextThemeWrapper(originalContext, overlayStyleResId);

            // Re-apply a theme set on the view itself on top of the overlay
            int overlayResId = resolveOverlayStyle(originalContext, attrs);
            if (overlayResId != 0) {
                // force=true lets the view's own theme override values the overlay style already
                // set.
                overlayContext.getTheme().applyStyle(overlayResId, true);
            }

            return overlayContext;
        }

        return originalContext;
    }

}
