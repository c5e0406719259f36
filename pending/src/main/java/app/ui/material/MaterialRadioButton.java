/*
 * A radio button that can tint its button drawable from theme colors. The constructor wraps the
 * context with a theme overlay and reads a styled attribute array. Index 0 of that array, when
 * present, sets an explicit button tint, and index 1 sets the useMaterialThemeColors flag. On
 * attach, the flag applies a tint built from three theme colors, but only when no tint is already
 * set; setUseMaterialThemeColors applies or clears that tint directly.
 */
package app.ui.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;
import com.oplus.appdetail.R;

import colors.ThemeColors;
import themes.ThemeOverlays;
import resources.ColorStateListReader;

/**
 * A class that tries to make a radio button adhere to Material Design.
 */
public class MaterialRadioButton extends AppCompatRadioButton
{

    private static final int DEFAULT_STYLE_RES = 2131953189;

    /**
     * The rows map by index to colors[0] through colors[3] in getMaterialThemeColorsTintList, so
     * their order must stay in step with that array.
     */
    private static final int[][] ENABLED_STATES = new int[][]{
            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked},
    };

    @Nullable
    private ColorStateList materialTintList;

    private boolean useMaterialThemeColors;

    public MaterialRadioButton(@NonNull Context context)
    {
        this(context, null);
    }

    public MaterialRadioButton(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 2130970271);
    }

    public MaterialRadioButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(ThemeOverlays.wrapContext(context, attrs, defStyleAttr, DEFAULT_STYLE_RES), attrs, defStyleAttr);

        // Retrieve attributes
        context = getContext();

        TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.MaterialRadioButton, defStyleAttr, DEFAULT_STYLE_RES);

        if (typedArray.hasValue(0))
        {
            CompoundButtonCompat.setButtonTintList(this, ColorStateListReader.getColorStateList(context, typedArray, 0));
        }

        useMaterialThemeColors = typedArray.getBoolean(1, false);
        // The typed array must not be read after recycling, so both values are taken before this
        // call.
        typedArray.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList()
    {
        // The list is built once and cached, so later calls reuse the colors resolved at first
        // use.
        if (materialTintList == null)
        {
            int colorControlActivated = ThemeColors.resolveColor(this, 2130968885);
            int colorOnSurface = ThemeColors.resolveColor(this, 2130968904);
            int colorSurface = ThemeColors.resolveColor(this, 2130968926);
            int[] colors = new int[ENABLED_STATES.length];
            // Each color is blended over the surface color with the given ratio. Enabled and
            // checked uses the activated color at 1.0, enabled and unchecked uses the on-surface
            // color at 0.54, and both disabled rows use the on-surface color at 0.38.
            colors[0] = ThemeColors.blend(colorSurface, colorControlActivated, 1.0f);
            colors[1] = ThemeColors.blend(colorSurface, colorOnSurface, 0.54f);
            colors[2] = ThemeColors.blend(colorSurface, colorOnSurface, 0.38f);
            colors[3] = ThemeColors.blend(colorSurface, colorOnSurface, 0.38f);
            materialTintList = new ColorStateList(ENABLED_STATES, colors);
        }

        return materialTintList;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Checking for an existing tint keeps one set from attribute index 0 or from code from
        // being overwritten.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null)
        {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors)
    {
        this.useMaterialThemeColors = useMaterialThemeColors;

        if (useMaterialThemeColors)
        {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        }
        else
        {
            // Passing null clears any tint, including one set from attribute index 0, not only the
            // theme tint.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
