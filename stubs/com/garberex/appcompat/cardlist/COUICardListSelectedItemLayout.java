// Stand-in for the maker's UI library card-list row (COUICardListSelectedItemLayout): a LinearLayout
// that can be highlighted. Obfuscated members as the code calls them: d() turns the highlight on
// (the row shows as pressed), f() turns it off.
package com.garberex.appcompat.cardlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUICardListSelectedItemLayout extends LinearLayout {
    public COUICardListSelectedItemLayout(Context context) {
        super(context);
    }

    public COUICardListSelectedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICardListSelectedItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** highlight on */
    public void d() {
        setPressed(true);
    }

    /** highlight off */
    public void f() {
        setPressed(false);
    }
}
