/*
 * Asks the system security permission service, by reflection, whether the given calling package is
 * restricted from requesting package installs. Any exception or error along the way is logged and
 * the answer stays false.
 */
package com.oplus.appdetail.model.callintercept

import android.os.ISecurityPermissionService
import android.util.Log
import com.oplus.wrapper.os.ServiceManager
import java.lang.reflect.Method
import kotlin.jvm.JvmStatic

object CallInstallRestrictionUtil {
    private const val TAG = "CallInstallRestrictionUtil"

    @JvmStatic
    fun isInstallRestricted(callingPackageName: String): Boolean {
        var result = false
        try {
            val checkPermServiceBinder = ServiceManager.getService("security_permission")
            val mServiceContainer = ISecurityPermissionService.Stub.asInterface(checkPermServiceBinder)
            // isEcmRestricted is looked up by name on the service proxy's runtime class, taking
            // the package name and an app-op string.
            val method: Method? = mServiceContainer.javaClass.getDeclaredMethod(
                "isEcmRestricted",
                String::class.java,
                String::class.java
            )
            method?.let {
                result = method.invoke(
                    mServiceContainer,
                    callingPackageName,
                    "android:request_install_packages"
                ) as Boolean
            }?:Log.d(TAG, "callingPackageName:$callingPackageName")
        } catch (e: Throwable) {
            Log.e(TAG, "isRequestInstallPermissionEcmRestricted error: ${e.message}")
        }
        // Stays false unless the reflective call completed and returned true.
        return result
    }
}
