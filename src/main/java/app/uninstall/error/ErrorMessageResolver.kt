/*
 * Maps an error code to a string resource and formats it through the application context.
 */
package app.uninstall.error

import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R

/**
 * Text shown on the uninstall failure layout for the error code of a failed UninstallResult: the
 * platform's legacy delete status (PackageManager.DELETE_FAILED_*), or Int.MIN_VALUE when the
 * installer service did not accept the request.
 */
object ErrorMessageResolver {

    @JvmStatic
    fun resolveMessage(errorCode: Int): String {
        // Unlisted codes, positive or negative, fall to the unknown text: -3 gives the restricted
        // text, -7 the unknown one.
        val resId = when (errorCode) {
            // DELETE_FAILED_DEVICE_POLICY_MANAGER, DELETE_FAILED_USER_RESTRICTED
            -2, -3 -> R.string.uninstall_error_restricted
            // DELETE_FAILED_OWNER_BLOCKED
            -4 -> R.string.uninstall_error_blocked
            // DELETE_FAILED_ABORTED
            -5 -> R.string.uninstall_error_aborted
            // DELETE_FAILED_USED_SHARED_LIBRARY
            -6 -> R.string.uninstall_error_shared_library
            Int.MIN_VALUE -> R.string.uninstall_error_service
            else -> R.string.uninstall_error_unknown
        }
        // The code goes in as a format argument, which only messages with a placeholder use.
        return AppUtil.getAppContext().getString(resId, errorCode)
    }
}
