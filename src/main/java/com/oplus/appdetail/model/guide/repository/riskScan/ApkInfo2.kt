/*
 * Carries what is known about one APK: its package Uri, the extJumpTag string, an optional channel
 * package, package name, app name and signature, and its version code.
 */
package com.oplus.appdetail.model.guide.repository.riskScan

import android.net.Uri

data class ApkInfo2(
    val extJumpTag: String,
    val packageUri: Uri,
    val channelPkg: String?,
    val pkg: String?,
    val appName: String?,
    val appSign: String?,
    val verCode: Int
) {
    /**
     * Prints under the name ApkInfo, not the class name ApkInfo2.
     */
    override fun toString(): String {
        return "ApkInfo(extJumpTag=$extJumpTag, packageUri=$packageUri, channelPkg=$channelPkg, pkg=$pkg, appName=$appName, appSign=$appSign, verCode=$verCode)"
    }
}
