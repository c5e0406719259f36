/*
 * A stateless helper that rebuilds a caller-owned Path in place, so drawing code can reuse one
 * Path.
 */
package shape;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Paths for rounded shapes used to clip views.
 */
public final class PathUtil {
    private PathUtil() {
    }

    /**
     * Resets path to a rectangle with rounded corners of the given radius and returns it.
     */
    public static Path getRoundRectPath(Path path, RectF rect, float radius) {
        // Clears earlier contours so only this rectangle remains.
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        return path;
    }
}
