package util

import app.detail.util.BrandUtils

/** The kind of device the app runs on. */
object DeviceUtils {
    /** A tablet or a foldable (large screen). */
    @JvmStatic
    fun isTablet(): Boolean = BrandUtils.isFoldDeviceOrTablet()
}
