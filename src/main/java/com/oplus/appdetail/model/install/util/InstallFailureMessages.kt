/*
 * Turns an install error code, plus an optional error message, into a localized string from app
 * resources. A single when maps each listed code to one string resource, and several codes share
 * the same string. Any unlisted code gets the invalid-APK text. Only code 5 reads the message, and
 * only to pull out the text after a fixed marker.
 */
package com.oplus.appdetail.model.install.util

import android.content.Context
import com.oplus.appdetail.R

object InstallFailureMessages {

    private val errorCodes = arrayOf(
        -4, -5, -13, -19, -20, -1, -3, -6, -8, -9, -10, -11, -18, -21, -22, -111, 2, 4
    )

    /**
     * Strings are looked up through context.resources, so the text follows that context's locale;
     * the result is never null.
     */
    @JvmStatic
    fun getInstallErrorMessage(context: Context, errorCode: Int, errorMsg: String?): String {
        var extraMsg = ""
        // Example: code 5 with the message "pkg.a is already used by pkg.b" splits into two
        // pieces, and extraMsg becomes "pkg.b". If the marker is absent, getOrNull(1) is null and
        // extraMsg stays empty. If the marker appears twice, only the text between its first and
        // second occurrences is kept.
        if (!errorMsg.isNullOrEmpty() && errorCode == 5) {
            errorMsg.split("is already used by ").getOrNull(1)?.let {
                extraMsg = it
            }
        }
        // Any code not matched below, for example 3 or -200, falls to the else branch and gets the
        // invalid-APK message, which codes 4, -2, -23 and -24 also use.
        return when (errorCode) {
            2 -> context.resources.getString(R.string.install_failed_blocked)
            7 -> context.resources.getString(R.string.install_failed_incompatible)
            4 -> context.resources.getString(R.string.install_failed_invalid_apk)
            // Codes 5 and -104 both map to the inconsistent-certificates text.
            5 -> context.resources.getString(R.string.install_failed_inconsistent_certificates)
            -111 -> context.resources.getString(R.string.install_failed_user_restricted)
            -110 -> context.resources.getString(R.string.install_failed_internal_error)
            -109 -> context.resources.getString(R.string.install_failed_manifest_empty)
            -108 -> context.resources.getString(R.string.install_failed_manifest_malformed)
            -107 -> context.resources.getString(R.string.install_failed_bad_shared_user_id)
            -106 -> context.resources.getString(R.string.install_failed_bad_package_name)
            -104 -> context.resources.getString(R.string.install_failed_inconsistent_certificates)
            -103 -> context.resources.getString(R.string.install_failed_no_certificates)
            -102 -> context.resources.getString(R.string.install_failed_unexpected_exception)
            -101 -> context.resources.getString(R.string.install_failed_bad_manifest)
            -100 -> context.resources.getString(R.string.install_failed_not_apk)
            -25 -> context.resources.getString(R.string.install_failed_version_downgrade)
            -24 -> context.resources.getString(R.string.install_failed_invalid_apk)
            -23 -> context.resources.getString(R.string.install_failed_invalid_apk)
            -22 -> context.resources.getString(R.string.install_failed_verification_failure)
            -21 -> context.resources.getString(R.string.install_failed_verification_timeout)
            -20 -> context.resources.getString(R.string.install_failed_media_unavailable)
            -19 -> context.resources.getString(R.string.install_failed_invalid_install_location)
            -18 -> context.resources.getString(R.string.install_failed_container_error)
            -17 -> context.resources.getString(R.string.install_failed_missing_featrue)
            -16 -> context.resources.getString(R.string.install_failed_cpu_abi_incompatible)
            -15 -> context.resources.getString(R.string.install_failed_test_only)
            -14 -> context.resources.getString(R.string.install_failed_newer_sdk)
            -13 -> context.resources.getString(R.string.install_failed_conflicting_provider, extraMsg)
            -12 -> context.resources.getString(R.string.install_failed_older_sdk)
            -11 -> context.resources.getString(R.string.install_failed_dexopt)
            -10 -> context.resources.getString(R.string.install_failed_replace_couldnt_delete)
            -9 -> context.resources.getString(R.string.install_failed_missing_shared_library)
            -8 -> context.resources.getString(R.string.install_failed_shared_user_incompatible)
            -7 -> context.resources.getString(R.string.install_failed_update_incompatible)
            -6 -> context.resources.getString(R.string.install_failed_no_shared_user)
            -5 -> context.resources.getString(R.string.install_failed_duplicate_package)
            -4 -> context.resources.getString(R.string.install_failed_insufficient_storage)
            -3 -> context.resources.getString(R.string.install_failed_invalid_uri)
            -2 -> context.resources.getString(R.string.install_failed_invalid_apk)
            -1 -> context.resources.getString(R.string.install_failed_already_exists)
            else -> context.resources.getString(R.string.install_failed_invalid_apk)
        }
    }
}
