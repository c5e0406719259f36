package app.detail.util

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
}
