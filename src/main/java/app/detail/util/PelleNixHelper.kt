package app.detail.util

import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * Brand of the phone, as named in the texts about the phone manager (security) app.
 */
object PelleNixHelper {
    @JvmStatic
    fun getBrandName(): String {
        val brand = Build.BRAND ?: ""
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
            pm.getApplicationLabel(pm.getApplicationInfo(MarketAppHelper.getMarketPackage(), 0)).toString()
        }.getOrElse { "${getBrandName()} App Market" }
    }
}
