/*
 * Installs a touch listener that sets the view's alpha on press and restores it, leaving click
 * handling to the view.
 */
package widget;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for image-like buttons (the puzzle's refresh button): the view dims while pressed
 * and comes back on release; the touch is not consumed, so clicks still reach the view.
 */
public class ButtonHelper {

    private static final float PRESSED_ALPHA = 0.5f;

    @SuppressLint("ClickableViewAccessibility")
    public static void setup(View view) {
        if (view == null) {
            return;
        }
        // Being clickable makes the view's own onTouchEvent claim the DOWN. The listener returns
        // false, and an unclaimed gesture would not deliver the UP that restores the alpha.
        view.setClickable(true);
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(PRESSED_ALPHA);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
                default:
                    break;
            }
            return false;
        });
    }
}
