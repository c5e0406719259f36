/*
 * Fetches the package's signatures, hashes each one's bytes with SHA-256 and compares the hex
 * string, returning true on the first match.
 */
package app.detail.util

import android.content.Context
import android.content.pm.PackageManager
import app.common.util.AppLog
import java.security.MessageDigest

/**
 * Checks an installed package's signing certificate against an expected SHA-256 fingerprint.
 */
object SignatureVerifier {

    /**
     * True when one of [packageName]'s signing certificates has the SHA-256 digest [expectedSha256]
     * (hex, any case). False for a missing package or no signatures.
     */
    @JvmStatic
    fun verify(context: Context, packageName: String?, expectedSha256: String): Boolean {
        if (packageName.isNullOrEmpty()) return false
        return runCatching {
            @Suppress("DEPRECATION")
            val info = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val signatures = info.signatures ?: return false
            signatures.any { signature ->
                val digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
                // Each byte becomes two lowercase hex digits with no separators, so expectedSha256
                // must be the plain 64-character form; a colon-separated fingerprint never
                // matches.
                digest.joinToString("") { "%02x".format(it) }.equals(expectedSha256, ignoreCase = true)
            }
        }.getOrElse {
            // Any failure, including a package that is not installed, is logged and gives false.
            AppLog.warn("SignatureVerifier", "verify $packageName failed: ${it.message}")
            false
        }
    }
}
