/*
 * Maps an int mode onto a View's over-scroll setting, and setup is a second entry point that does
 * the same thing.
 */
package scroll;

import android.view.View;

/**
 * Over-scroll behaviour of scrollable views. Mode 1 = no over-scroll, 2 = only when the content can
 * scroll, anything else = always.
 */
public class ViewScrollHelper {
    public static void setScrollMode(View view, int mode) {
        // A null view is ignored.
        if (view == null) {
            return;
        }
        switch (mode) {
            case 1:
                view.setOverScrollMode(View.OVER_SCROLL_NEVER);
                break;
            case 2:
                view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                break;
            // Any mode other than 1 or 2, such as 0 or a negative value, falls through to always.
            default:
                view.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                break;
        }
    }

    public static void setup(View view, int mode) {
        setScrollMode(view, mode);
    }
}
