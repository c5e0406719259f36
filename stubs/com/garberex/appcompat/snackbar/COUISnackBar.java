// Stand-in for the maker's UI library snack bar (com.garberex.appcompat.snackbar.COUISnackBar): a text bar
// added at the bottom of the page's content frame; h() (obfuscated "dismiss") takes it away.
package com.garberex.appcompat.snackbar;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class COUISnackBar extends TextView {

    public COUISnackBar(android.content.Context context) {
        super(context);
    }

    /** A bar with text under the page that holds anchor; shown for duration ms (0 or less: until h()). */
    public static COUISnackBar make(View anchor, CharSequence text, int duration) {
        COUISnackBar bar = new COUISnackBar(anchor.getContext());
        bar.setText(text);
        View content = anchor.getRootView().findViewById(android.R.id.content);
        ViewGroup parent = content instanceof ViewGroup ? (ViewGroup) content
                : anchor.getRootView() instanceof ViewGroup ? (ViewGroup) anchor.getRootView() : null;
        if (parent != null) {
            parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        if (duration > 0) {
            bar.postDelayed(bar::h, duration);
        }
        return bar;
    }

    public static COUISnackBar x(View anchor, CharSequence text, int duration) {
        return make(anchor, text, duration);
    }

    /** Dismisses the bar. */
    public void h() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
