/*
 * TextView that sets its line height from a text appearance style when a boolean theme attribute,
 * read with a default of true, allows it. At construction it first looks for a line height given
 * on the view itself through the MaterialTextView styleable. Only when none is found does it read
 * the view's textAppearance resource and apply the line height declared there. Later
 * setTextAppearance calls apply the new appearance's line height directly. Every read goes through
 * resolveFirstLineHeight, which uses -1 to mean unset.
 */
package app.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleableRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.oplus.appdetail.R;

import app.theme.BooleanAttrReader;
import app.theme.TypedArrayReader;
import themes.ThemeOverlays;

/**
 * 处理行高的TextView
 *
 */
public class MaterialLineHeightTextView extends AppCompatTextView {

    public MaterialLineHeightTextView(@NonNull Context context) {
        this(context, null);
    }

    public MaterialLineHeightTextView(
            @NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MaterialLineHeightTextView(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped before it reaches the superclass, so getContext() in
        // applyTextAppearance returns the wrapped context, and its theme is the one queried.
        super(ThemeOverlays.wrapContext(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);

        // Runs after super, so the base class has already applied the XML attributes; this step
        // only adds the line height taken from the text appearance.
        applyTextAppearance(attrs, defStyleAttr, 0);
    }

    @Override
    public void setTextAppearance(@NonNull Context context, int resId) {
        super.setTextAppearance(context, resId);
        // Unlike the constructor path, this does not check for a line height set on the view. The
        // appearance's value, when it has one, therefore replaces it.
        if (isMaterialEnabled(context)) {
            applyLineHeight(context.getTheme(), resId);
        }
    }

    private void applyTextAppearance(@Nullable AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (!isMaterialEnabled(context)) {
            return;
        }

        Resources.Theme theme = context.getTheme();
        if (hasLineHeightAttr(context, theme, attributeSet, defStyleAttr, defStyleRes)) {
            // First check if a lineHeight attribute has been set on this TextView.
            return;
        }

        // If there is no line height set, let's check if we need to apply our custom line height
        // using the textAppearance attribute.
        int textAppearanceResId = getTextAppearanceResId(theme, attributeSet, defStyleAttr, defStyleRes);
        if (textAppearanceResId == -1) {
            // No text appearance resource id specified. Just return so the lineHeight doesn't need
            // to be set.
            return;
        }

        // Apply the line height.
        applyLineHeight(theme, textAppearanceResId);
    }

    /**
     * Reports true when index 1 or 2 of the view's styled attributes resolves to a non-negative
     * value. The TypedArray is recycled only after that value has been extracted.
     */
    private static boolean hasLineHeightAttr(
            @NonNull Context context,
            @NonNull Resources.Theme theme,
            @Nullable AttributeSet attributeSet,
            int defStyleAttr,
            int defStyleRes) {
        TypedArray a =
                theme.obtainStyledAttributes(
                        attributeSet, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);

        int lineHeight;
        // Indices 1 and 2 are the line height attributes of the styleable.
        lineHeight = resolveFirstLineHeight(context, a, 1, 2);

        a.recycle();
        return lineHeight != -1;
    }

    /**
     * Index 0 of the same styleable holds the textAppearance reference. A missing reference gives
     * -1, which applyTextAppearance treats as nothing to apply.
     */
    private static int getTextAppearanceResId(
            @NonNull Resources.Theme theme,
            @Nullable AttributeSet attributeSet,
            int defStyleAttr,
            int defStyleRes) {

        TypedArray textAppearanceAttr = theme.obtainStyledAttributes(
                        attributeSet, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);

        int textAppearanceResId = textAppearanceAttr.getResourceId(
                0, -1);
        textAppearanceAttr.recycle();
        return textAppearanceResId;
    }

    /**
     * Reads a boolean theme attribute through BooleanAttrReader with true as the fallback, so line
     * height handling stays on unless the theme turns it off.
     */
    private static boolean isMaterialEnabled(Context context) {
        return BooleanAttrReader.getBooleanAttr(
                context, 2130970534, true);
    }

    private void applyLineHeight(@NonNull Resources.Theme theme, int textAppearanceResId) {
        TypedArray a = theme.obtainStyledAttributes(textAppearanceResId, R.styleable.MaterialTextAppearance);
        int lineHeight = resolveFirstLineHeight(
                getContext(), a, 1, 2);
        a.recycle();
        // A negative result means neither attribute was set, so the current line height is left
        // untouched.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    /**
     * Tries the given indices in order and stops at the first non-negative value. For example, if
     * index 1 yields -1 and index 2 yields 24, the result is 24. With no indices, or none of them
     * set, it returns -1.
     */
    private static int resolveFirstLineHeight(@NonNull Context context, @NonNull TypedArray a, @StyleableRes int... attributes) {
        int lineHeight = -1;
        for (int i = 0; i < attributes.length && lineHeight < 0; i++) {
            lineHeight = TypedArrayReader.getIntOrDefault(context, a, attributes[i], -1);
        }
        return lineHeight;
    }
}
