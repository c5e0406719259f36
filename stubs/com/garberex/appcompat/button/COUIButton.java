// Stand-in for the maker's UI library button (COUIButton): an AppCompatButton that keeps the
// vendor switches (press animation, max-width limit, drawable colour) as plain state.
package com.garberex.appcompat.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

public class COUIButton extends AppCompatButton {
    private boolean animEnable = true;
    private boolean needLimitMaxWidth = false;

    public COUIButton(Context context) {
        super(context);
    }

    public COUIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Fill colour of the button background. */
    public void setDrawableColor(int color) {
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color));
    }

    public void setAnimEnable(boolean enable) {
        animEnable = enable;
    }

    public boolean isAnimEnable() {
        return animEnable;
    }

    public void setNeedLimitMaxWidth(boolean need) {
        needLimitMaxWidth = need;
    }

    public boolean isNeedLimitMaxWidth() {
        return needLimitMaxWidth;
    }
}
