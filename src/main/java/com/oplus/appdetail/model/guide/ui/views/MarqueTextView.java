/*
 * Text view that always reports itself as focused, so focus-dependent TextView behaviour, such as
 * marquee scrolling of ellipsized text, runs whether or not the view really has focus.
 */
package com.oplus.appdetail.model.guide.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class MarqueTextView extends AppCompatTextView {

    public MarqueTextView (Context context) {
        super(context);
    }

    public MarqueTextView (Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueTextView (Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
