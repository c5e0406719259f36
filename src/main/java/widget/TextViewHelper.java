/*
 * Installs a touch listener on a TextView that halves its alpha on DOWN and restores full alpha on
 * UP or CANCEL.
 */
package widget;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Press feedback for text used as a link or entry: the text dims while pressed.
 */
public final class TextViewHelper {

    private static final float PRESSED_ALPHA = 0.5f;

    private TextViewHelper() {
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void applyPressStyle(TextView view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            // CANCEL restores the alpha too, so a press taken over by a scrolling parent does not
            // leave the text dim.
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                v.setAlpha(PRESSED_ALPHA);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            // the click itself is left to the view
            return false;
        });
    }
}
