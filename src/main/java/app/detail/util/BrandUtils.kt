package app.detail.util

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import com.nearme.common.util.AppUtil

/**
 * Device brand and form-factor checks used to pick layouts and features.
 */
object BrandUtils {
    private const val FEATURE_FOLD = "oplus.hardware.type.fold"
    private const val FEATURE_TABLET = "oplus.hardware.type.tablet"

    private fun hasFeature(name: String): Boolean {
        return try {
            AppUtil.getAppContext().packageManager.hasSystemFeature(name)
        } catch (t: Throwable) {
            false
        }
    }

    /** The maker's own brands (the features tied to them are available). */
    @JvmStatic
    fun isSupported(): Boolean = BrandVersion.getBrandVersion() != BrandVersion.OTHER

    /** A foldable device (the platform's fold feature, or Android's hinge sensor feature). */
    @JvmStatic
    fun isFoldable(): Boolean =
        hasFeature(FEATURE_FOLD) || hasFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)

    /** A screen of at least 600dp smallest width (tablet or unfolded foldable). */
    @JvmStatic
    fun isLargeScreen(): Boolean {
        val config: Configuration = Resources.getSystem().configuration
        return hasFeature(FEATURE_TABLET) || isFoldable() || config.smallestScreenWidthDp >= 600
    }

    /** The responsive UI (fold status tracking) is needed only on large screens. */
    @JvmStatic
    fun isResponsiveUiEnabled(): Boolean = isLargeScreen()

    /** Window background changes with flexible-window mode only on large screens. */
    @JvmStatic
    fun isDecorBackgroundAdaptEnabled(): Boolean = isLargeScreen()
}
