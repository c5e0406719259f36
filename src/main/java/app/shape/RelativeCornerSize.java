/*
 * Corner size given as a fraction of the shorter side of the bounds. For example, 0.5 on a 200 by
 * 100 rectangle gives 0.5 * 100 = 50.
 */
package app.shape;

import android.graphics.RectF;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class RelativeCornerSize implements CornerSize {

    private final float percent;

    /**
     * The range annotation is not checked at runtime; any float is stored.
     */
    public RelativeCornerSize(@FloatRange(from = 0.0, to = 1.0) float percent) {
        this.percent = percent;
    }

    private static float minDimension(@NonNull RectF bounds) {
        return Math.min(bounds.width(), bounds.height());
    }

    @Override
    public float getCornerSize(@NonNull RectF bounds) {
        return percent * minDimension(bounds);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RelativeCornerSize)) {
            return false;
        }
        RelativeCornerSize that = (RelativeCornerSize) o;
        // Equality compares the exact float values.
        return percent == that.percent;
    }

    @Override
    public int hashCode() {
        // Hashes the boxed Float through Arrays.hashCode.
        return Arrays.hashCode(new Object[] {percent});
    }
}
