/*
 * A deprecated BaseLayout subclass that adds only constructors; the one-argument form passes null
 * attributes to the two-argument form.
 */
package app.ui.compat;

import android.content.Context;
import android.util.AttributeSet;

import widget.BaseLayout;

@Deprecated
public class LegacyFrameLayout extends BaseLayout {

    public LegacyFrameLayout(Context context) {
        this(context, null);
    }

    public LegacyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
