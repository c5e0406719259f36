/*
 * Works out whether the active network is Wi-Fi, mobile or neither through ConnectivityManager. A
 * singleton broadcast receiver reruns that check on each connectivity broadcast and tells
 * registered observers, but only when the type differs from the last one it sent. The last sent
 * type and the observer list live in that singleton for the whole process, so an observer hears
 * nothing until it is added.
 */
package com.heytap.cdotech.base.util

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * 网络的连接.
 */
@SuppressLint("MissingPermission")
class NetworkUtil {
    companion object {

        const val NONE = 0

        const val WIFI = 1

        const val MOBILE = 2
    }

    /**
     * Reads activeNetworkInfo; no active network, or any other transport type such as ethernet,
     * falls through to NONE.
     */
    fun getNetworkType(context: Context): Int {
        val connectMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val curInfo = connectMgr.activeNetworkInfo
        if (curInfo != null) {
            if (curInfo.type == ConnectivityManager.TYPE_WIFI) {
                // 这里的 WIFI 只表示连接了一个 WIFI
                return WIFI
            } else if (curInfo.type == ConnectivityManager.TYPE_MOBILE) {
                return MOBILE
            }
        }
        return NONE
    }
    interface NetworkObserver {

        /**
         * WIFI连接回调
         */
        fun onWifiConnected()

        /**
         * 移动网络连接
         */
        fun onMobileConnected()

        /**
         * 断开
         */
        fun onDisconnected()
    }
     object NetworkChangeReceiver : BroadcastReceiver() {
         // -1: no network state has been dispatched yet
         private var networkType = -1
         private var observers:MutableList<NetworkObserver> = ArrayList()

         private fun dispatchNetworkChange(newType:Int){
             // Drops repeated broadcasts, so two Wi-Fi broadcasts in a row give one
             // onWifiConnected; the first broadcast always dispatches, because -1 matches no type.
             if (networkType == newType) {
                 return
             }
             networkType = newType
             when (newType) {
                 WIFI -> {
                     for (observer in observers) {
                         observer.onWifiConnected()
                     }
                 }
                 MOBILE -> {
                     for (observer in observers) {
                         observer.onMobileConnected()
                     }
                 }
                 else -> {
                     // Reached for NONE and for any value that is neither WIFI nor MOBILE.
                     for (observer in observers) {
                         observer.onDisconnected()
                     }
                 }
             }
         }

         fun addObserver(observer:NetworkObserver) {
             // Skips an observer that is already in the list, so it gets each callback once.
             if (!observers.contains(observer)) {
                 observers.add(observer)
             }
         }

         fun removeObserver(observer:NetworkObserver) {
             observers.remove(observer)
         }

         override fun onReceive(context: Context, intent: Intent) {
             if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                 // Builds a new NetworkUtil each time because getNetworkType is an instance
                 // method, not a companion one.
                 dispatchNetworkChange(NetworkUtil().getNetworkType(context))
             }
         }

    }
}
