/*
 * Keeps one process-wide density, starting at the default, for dp conversion.
 */
package display;

import android.util.DisplayMetrics;

/**
 * Screen density of the process, taken once at start-up so that later changes to the metrics
 * (e.g. rescaled activity metrics) do not alter it.
 */
public class ScreenUtils {
    private static volatile int sDensityDpi = DisplayMetrics.DENSITY_DEFAULT;

    public static void setDensityDpi(int densityDpi) {
        // Zero or negative values are ignored, keeping the last good density.
        if (densityDpi > 0) {
            sDensityDpi = densityDpi;
        }
    }

    public static int getDensityDpi() {
        return sDensityDpi;
    }

    /** dp in pixels at the start-up density. */
    public static int dp2px(float dp) {
        // Adds 0.5 before truncating: 10 dp at 440 dpi gives 27.5 + 0.5 = 28 px.
        return (int) (dp * sDensityDpi / DisplayMetrics.DENSITY_DEFAULT + 0.5f);
    }
}
