/*
 * Holds an app's name, package and signature, empty by default, with matching key names.
 */
package com.oplus.appdetail.webkit.internal

data class ApkInfo(
    val appName:String="",
    val pkgName:String="",
    val appSign:String=""
) {
    companion object {
        const val KEY_APP_NAME = "appName"
        const val KEY_PKG_NAME = "pkgName"
        const val KEY_APP_SIGN = "appSign"
    }

}
