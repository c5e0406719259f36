/*
 * Answers brand and form-factor questions from the brand enum, the app's package manager features
 * and the system configuration. Values are read fresh on every call and nothing is cached. Several
 * public checks are aliases of one another. isFoldDeviceOrTablet, isResponsiveUiEnabled and
 * isDecorBackgroundAdaptEnabled all return isLargeScreen, so changing that method changes all
 * three.
 */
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

    /**
     * Any error while asking, including one from getting the context, reads as the feature being
     * absent.
     */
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
        // Any device with the fold or hinge feature counts as large whatever its current width.
        // The width comes from the system resources, not from the app's window.
        return hasFeature(FEATURE_TABLET) || isFoldable() || config.smallestScreenWidthDp >= 600
    }

    /** A foldable or a tablet (the result pages keep only upgrade cards and no dialogs there). */
    @JvmStatic
    fun isFoldDeviceOrTablet(): Boolean = isLargeScreen()

    /** A device of one of the maker's brands. */
    @JvmStatic
    fun isOplusDevice(): Boolean = BrandVersion.getBrandVersion() != BrandVersion.OTHER

    /** The maker's OS runs on the device (its OS version property is set). */
    @JvmStatic
    fun isOppoOs(): Boolean = try {
        // Any error, including a class that can't be loaded, gives false.
        com.oplus.os.OplusBuild.getOplusOSVERSION() > 0 || com.oplus.os.OplusBuild.VERSION.SDK_VERSION > 0
    } catch (t: Throwable) {
        false
    }

    /**
     * Tests for exactly the ONEPLUS constant; isSpecialBrand forwards here.
     */
    @JvmStatic
    fun isOneplusBrand(): Boolean = BrandVersion.getBrandVersion() == BrandVersion.ONEPLUS

    /** Brands whose services carry the HeyTap name (OPPO, realme). */
    @JvmStatic
    fun isHeytapBrand(): Boolean =
        BrandVersion.getBrandVersion() == BrandVersion.OPPO || BrandVersion.getBrandVersion() == BrandVersion.REALME

    /** The brand whose pages leave out the market's recommendations and learn-more links (OnePlus). */
    @JvmStatic
    fun isSpecialBrand(): Boolean = isOneplusBrand()

    /** The responsive UI (fold status tracking) is needed only on large screens. */
    @JvmStatic
    fun isResponsiveUiEnabled(): Boolean = isLargeScreen()

    /** Window background changes with flexible-window mode only on large screens. */
    @JvmStatic
    fun isDecorBackgroundAdaptEnabled(): Boolean = isLargeScreen()

    /** The device category sent to the server: "tablet", "fold" or "phone". */
    @JvmStatic
    fun getDeviceCategory(): String = when {
        // Tablet is checked first, so a device declaring both features is reported as "tablet".
        hasFeature(FEATURE_TABLET) -> "tablet"
        isFoldable() -> "fold"
        else -> "phone"
    }

    /** The ABIs the device supports, comma-separated, preferred first. */
    @JvmStatic
    fun getSupportedAbis(): String = android.os.Build.SUPPORTED_ABIS.joinToString(",")

    /** The current locale as a language tag (e.g. "zh-CN"). */
    @JvmStatic
    fun getLocale(): String = java.util.Locale.getDefault().toLanguageTag()

    /** The user's locale list as language tags, comma-separated. */
    @JvmStatic
    fun getSupportedLocales(): String = android.os.LocaleList.getDefault().toLanguageTags()

    /** The screen density in dpi. */
    @JvmStatic
    fun getScreenDensity(): Int = Resources.getSystem().displayMetrics.densityDpi

    /** A phone, the default device type (neither tablet nor foldable). */
    @JvmStatic
    fun isDefaultDeviceType(): Boolean = !hasFeature(FEATURE_TABLET) && !isFoldable()
}
