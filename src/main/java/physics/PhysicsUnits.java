package physics;

/**
 * Units and conversions used by the physics engine.
 */
public class PhysicsUnits {

    /**
     * Time step used to update the physics world.
     */
    public static float timeStep = (1 / 120.0f);

    /**
     * Length threshold in meters; recomputed by {@link #setDensity(float)}.
     */
    public static float linearSlop = 0.1f;
    /**
     * Pixels per physics meter.
     */
    public static float pixelsPerMeter = 160f;

    /**
     * Calculated using {@code sqrt(resolution) * 2.86f + 2.2141f}.
     */
    public static float scaleLength(float resolution) {
        // Resolution 4 gives 2 * 2.86 + 2.2141 = 7.9341.
        return MathUtils.sqrt(resolution) * 2.8600001f + 2.2141f;
    }

    /**
     * Strict comparison: an error equal to linearSlop is not below it.
     */
    public static boolean isBelowLinearSlop(float error){
        return error < linearSlop;
    }

    /**
     * Convert from meters to pixels.
     */
    public static float toPixels(float meters) {
        return meters * pixelsPerMeter;
    }

    /**
     * Convert from pixels to meters.
     */
    public static float toMeters(float pixels) {
        return pixels / pixelsPerMeter;
    }

    public static void setDensity(float density) {
        // pixelsPerMeter must change before linearSlop because toMeters reads it. Density 2 gives
        // 110.5 px/m and a slop of 0.1/110.5, about 0.0009 m.
        pixelsPerMeter  = 0.5f + density * 55.0f;
        linearSlop      = toMeters(0.1f);
    }

    public static void setTimeStep(float timeStep) {
        PhysicsUnits.timeStep = timeStep;
    }
}
