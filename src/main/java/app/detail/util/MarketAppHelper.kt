/*
 * Looks up the two market package names by version code, with -1 meaning not installed, and builds
 * on that lookup. getMarketPackage picks which package to address, and isMarketVersionSupported
 * checks that package's version.
 */
package app.detail.util

import android.content.Context
import android.content.pm.PackageManager
import app.common.util.AppLog
import com.nearme.common.util.AppUtil

/**
 * Which app market is installed on the device. The newer market package is preferred over the
 * older one.
 */
object MarketAppHelper {
    private const val TAG = "MarketAppHelper"
    const val MARKET_PACKAGE = "com.heytap.market"
    const val MARKET_PACKAGE_OLD = "com.oppo.market"

    /**
     * Lowest market version that takes the safeguard switch status from this app.
     */
    private const val MIN_SUPPORTED_VERSION_CODE = 1L

    private fun installedVersion(pkg: String): Long {
        return try {
            val info = AppUtil.getAppContext().packageManager.getPackageInfo(pkg, 0)
            info.longVersionCode
        } catch (e: PackageManager.NameNotFoundException) {
            -1L
        }
    }

    /**
     * The installed market package; the newer package name when neither is installed.
     */
    @JvmStatic
    fun getMarketPackage(): String {
        // The newer package is checked first, so when both are installed the newer name wins.
        if (installedVersion(MARKET_PACKAGE) >= 0) {
            return MARKET_PACKAGE
        }
        if (installedVersion(MARKET_PACKAGE_OLD) >= 0) {
            return MARKET_PACKAGE_OLD
        }
        return MARKET_PACKAGE
    }

    /**
     * True when one of the market packages is installed.
     */
    @JvmStatic
    fun isMarketInstalled(context: Context?): Boolean {
        return installedVersion(MARKET_PACKAGE) >= 0 || installedVersion(MARKET_PACKAGE_OLD) >= 0
    }

    /**
     * True when an installed market is recent enough.
     */
    @JvmStatic
    fun isMarketVersionSupported(): Boolean {
        // With neither installed, getMarketPackage's fallback name has version -1, so the result
        // is false.
        val version = installedVersion(getMarketPackage())
        AppLog.debug(TAG, "isMarketVersionSupported version=$version")
        // With the minimum at 1, any installed version code of 1 or more passes.
        return version >= MIN_SUPPORTED_VERSION_CODE
    }

    /**
     * True when the system settings can open the biometric enrolment guide (the verify-mode rows
     * offer their "go to settings" tip only then).
     */
    @JvmStatic
    fun hasBiometricEnroll(): Boolean {
        val intent = android.content.Intent("oplus.intent.action.settings.BIOMETRIC_ENROLL_GUIDE")
            .setPackage("com.android.settings")
        // The intent is pinned to the settings package, so only an activity there counts.
        // resolveActivity returns null when none matches.
        return AppUtil.getAppContext().packageManager.resolveActivity(intent, 0) != null
    }
}
