/*
 * One cubic bezier segment held as three mutable points: two control handles and the vertex they
 * lead to.
 */
package animation;

import android.annotation.SuppressLint;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Combined cubic bezier curve data including the two bezier handles and the vertex.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BezierData {
    private final PointF controlPoint1;
    private final PointF controlPoint2;
    private final PointF vertex;

    /**
     * Allocates fresh points at the origin; the setters then overwrite them in place, and the
     * getters hand out these same objects, so edits through a returned point change this instance.
     */
    public BezierData() {
        controlPoint1 = new PointF();
        controlPoint2 = new PointF();
        vertex = new PointF();
    }

    public PointF getControlPoint1() {
        return controlPoint1;
    }

    public PointF getControlPoint2() {
        return controlPoint2;
    }

    public PointF getVertex() {
        return vertex;
    }

    public void setControlPoint1(float x, float y) {
        controlPoint1.set(x, y);
    }

    public void setControlPoint2(float x, float y) {
        controlPoint2.set(x, y);
    }

    public void setVertex(float x, float y) {
        vertex.set(x, y);
    }

    @Override
    @SuppressLint("DefaultLocale")
    @NonNull
    public String toString() {
        // Formats with two decimals in the default locale, vertex first; a vertex at (1, 2.5)
        // prints as "v=1.00,2.50".
        return String.format("v=%.2f,%.2f cp1=%.2f,%.2f cp2=%.2f,%.2f",
                vertex.x, vertex.y, controlPoint1.x, controlPoint1.y, controlPoint2.x,
                controlPoint2.y);
    }

    /**
     * Keeps the given point references, so later changes to those points show through here.
     */
    public BezierData(PointF controlPoint1, PointF controlPoint2, PointF vertex) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        this.vertex = vertex;
    }
}
