/*
 * One-shot connectivity check through the application context's ConnectivityManager.
 */
package com.oplus.appdetail.modelv2.helper

import android.content.Context
import android.net.ConnectivityManager
import com.nearme.common.util.AppUtil

/**
 * Whether the device is online right now (the active network is connected). Pages that load
 * from the servers check it first and show their offline state otherwise.
 */
object NetworkStateHelper {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        // No app context, or no connectivity service, gives false.
        val cm = AppUtil.getAppContext()
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return try {
            cm.activeNetworkInfo?.isConnected == true
        } catch (e: Exception) {
            false
        }
    }
}
