/*
 * Works out a smaller text size so a label fits. calculateFitTextSize only measures and returns a
 * size; setting it is left to the caller.
 */
package app.detail.support;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * Text sizes for buttons whose label may not fit (two buttons side by side with long labels).
 */
public final class TextSizeHelper {
    /** Never shrinks a label below this many pixels per scaled pixel of the display. */
    private static final float MIN_TEXT_SIZE_SP = 10f;

    private TextSizeHelper() {
    }

    /**
     * The largest text size (px), at most the view's current one, at which the view's text fits on
     * one line in the view's width less its horizontal padding. The current size when it fits or
     * the view has no width yet.
     */
    public static float calculateFitTextSize(TextView view) {
        float size = view.getTextSize();
        int available = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        CharSequence text = view.getText();
        if (available <= 0 || text == null || text.length() == 0) {
            return size;
        }
        // The floor follows the user's font scale: at scaledDensity 3 it is 30px.
        float min = MIN_TEXT_SIZE_SP * view.getResources().getDisplayMetrics().scaledDensity;
        // A copy of the view's paint, so measuring at trial sizes leaves the view's own paint
        // untouched.
        Paint paint = new Paint(view.getPaint());
        String label = text.toString();
        paint.setTextSize(size);
        // Steps down 1px at a time. The label is measured as a plain string on one line.
        while (size > min && paint.measureText(label) > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        // The result is clamped to the floor without raising the original size. With a 30px floor,
        // a start of 30.5 steps to 29.5 and returns 30. A label that never fits stops at the
        // floor. A start of 20, already below the floor, is returned as 20.
        return Math.max(size, Math.min(min, view.getTextSize()));
    }
}
