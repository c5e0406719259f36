/*
 * Float helpers for the physics code: square root through StrictMath, absolute value and minimum.
 */
package physics;

public class MathUtils {

    public static float sqrt(float x) {
        return (float)StrictMath.sqrt(x);
    }

    public static float abs(float a) {
        return a > 0.0f ? a : -a;
    }

    public static float min(float a, float b) {
        return a < b ? a : b;
    }
}
