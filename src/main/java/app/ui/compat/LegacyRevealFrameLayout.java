/*
 * A deprecated subclass of Material's CircularRevealFrameLayout that adds only constructors; the
 * one-argument form delegates with null attributes, so that instance is built with no XML
 * attributes.
 */
package app.ui.compat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Deprecated
public class LegacyRevealFrameLayout extends com.google.android.material.circularreveal.CircularRevealFrameLayout {

    public LegacyRevealFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public LegacyRevealFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
