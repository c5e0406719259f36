// Stand-in for the maker's UI library single-button wrapper (SingleButtonWrap), which keeps a bottom
// button's width to the responsive grid. Here it keeps the button and its type only: the width is
// left to the layout; onConfigurationChanged asks for a new layout and g() releases the button.
package com.garberex.appcompat.button;

import android.content.res.Configuration;
import android.view.View;

public class SingleButtonWrap {
    private View button;
    private final int type;

    public SingleButtonWrap(View button, int type) {
        this.button = button;
        this.type = type;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (button != null) {
            button.requestLayout();
        }
    }

    /** releases the button */
    public void g() {
        button = null;
    }

    public int getType() {
        return type;
    }
}
