/*
 * Maps Build.BRAND to a brand constant whose toString is its numeric code, so the value can go
 * straight into strings.
 */
package app.detail.util

import android.os.Build
import java.util.Locale

/**
 * The device brand as the numeric channel code sent to the servers (header "ch", track config).
 */
enum class BrandVersion(val code: Int) {
    OPPO(1),
    ONEPLUS(2),
    REALME(3),
    OTHER(0);

    override fun toString(): String {
        return code.toString()
    }

    companion object {
        @JvmStatic
        fun getBrandVersion(): BrandVersion {
            // A null brand becomes empty and so OTHER. Lowercasing with Locale.ROOT makes the
            // match ignore case and the device language.
            val brand = (Build.BRAND ?: "").lowercase(Locale.ROOT)
            return when {
                brand.contains("oppo") -> OPPO
                brand.contains("oneplus") -> ONEPLUS
                brand.contains("realme") -> REALME
                else -> OTHER
            }
        }
    }
}
