/*
 * Helpers the guide uses to name the brand and the market in its texts and to choose its action.
 * It can open the guided app when an installed version suffices, compare versions, check that the
 * market link resolves, or launch an app. Package lookups run inside runCatching, so a missing
 * package gives false or a fallback text rather than an exception.
 */
package app.detail.util

import android.app.Activity
import android.content.Context
import android.os.Build
import com.heytap.cdo.security.domain.pellenix.GuideConfig
import com.heytap.cdo.security.domain.pellenix.GuideContent
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import oaps.OapsHelper
import java.util.Locale

/**
 * Brand of the phone, as named in the texts about the phone manager (security) app.
 */
object PelleNixHelper {
    @JvmStatic
    fun getBrandName(): String {
        val brand = Build.BRAND ?: ""
        // Compared in lower case under Locale.ROOT, so "OPPO" and "Oppo" both give "OPPO". An
        // unlisted brand is returned as reported, and an empty one falls back to the manufacturer.
        return when (brand.lowercase(Locale.ROOT)) {
            "oppo" -> "OPPO"
            "oneplus" -> "OnePlus"
            "realme" -> "realme"
            "" -> Build.MANUFACTURER ?: ""
            else -> brand
        }
    }

    /**
     * Name of the app store the texts send the user to: the installed market's label, else
     * "<brand> App Market".
     */
    @JvmStatic
    fun getAppTitle(context: Context): String {
        return runCatching {
            val pm = context.packageManager
            // This throws when the market package is not installed, which gives the fallback, e.g.
            // "OPPO App Market".
            pm.getApplicationLabel(pm.getApplicationInfo(MarketAppHelper.getMarketPackage(), 0)).toString()
        }.getOrElse { "${getBrandName()} App Market" }
    }

    /**
     * The app the guide points to (content.pkgName) is already installed at the guide's version
     * (content.verCode) or newer, so the guide can open it instead of the market.
     */
    @JvmStatic
    fun isGuideSatisfied(context: Context, content: GuideContent?, config: GuideConfig?): Boolean {
        val pkg = content?.pkgName
        if (pkg.isNullOrEmpty()) return false
        return runCatching {
            val info = context.packageManager.getPackageInfo(pkg, 0)
            // Example: an installed versionCode of 120 with content.verCode 100 gives true. A
            // package that is not installed throws inside runCatching and gives false.
            info.longVersionCode >= content.verCode
        }.getOrDefault(false)
    }

    /**
     * The market holds the app being installed at its version (version, a version code) or
     * newer (content.verCode).
     */
    @JvmStatic
    fun isVersionSatisfied(context: Context, content: GuideContent?, version: String?): Boolean {
        if (content == null || content.verCode <= 0) return false
        // A version that is not a whole number, such as "1.2", gives false. With verCode 200,
        // version "150" gives true and "250" gives false.
        val installing = version?.toLongOrNull() ?: return false
        return content.verCode >= installing
    }

    /**
     * The guide's market link (content.actionParam) can be opened on this device: it is set and
     * some app (the market) handles it.
     */
    @JvmStatic
    fun canJumpWithParam(context: Context, content: GuideContent?, jumpParam: ExtJumpParam?): Boolean {
        val actionParam = content?.actionParam
        // jumpParam must be present, though only actionParam is passed to the check.
        if (actionParam.isNullOrEmpty() || jumpParam == null) return false
        return OapsHelper.isValidTarget(context, actionParam)
    }

    /** Opens the installed app pkg; false when it has no launcher activity. */
    @JvmStatic
    fun launchApp(activity: Activity, pkg: String?): Boolean {
        if (pkg.isNullOrEmpty()) return false
        // getLaunchIntentForPackage returns null for a package that has no launcher entry or is
        // not installed.
        val intent = activity.packageManager.getLaunchIntentForPackage(pkg) ?: return false
        activity.startActivity(intent)
        return true
    }
}
