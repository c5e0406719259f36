/*
 * Sends the package name, version code and signature digests of an APK file as a broadcast to the
 * permission-center package, then records the outcome as a stat event. sendInstallBroadcast does
 * the parsing and sending, and each branch except a null apkPath ends in reportResult, which
 * writes is_success and an optional fail_reason into the stat map built for the caller's tag. No
 * state is kept between calls beyond the fixed action and extra keys.
 */
package com.oplus.appdetail.modelv2.parsing

import android.content.Intent
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import app.common.util.AppLog
import app.common.util.Md5Utils
import featureflag.FeatureFlags
import app.installer.ApkInfo2
import app.stat.CdoStatManager
import com.nearme.common.util.AppUtil

/**
 * description:上报到权限中心
 */

class PermissionBroadcastViewModel  : ViewModel() {
    /**
     * Action and extra keys shared with the receiver; setPackage limits delivery to
     * permissionPackage.
     */
    private val action = "oplus.intent.action.PERMISSION_REVIEW_DATA_PRELOAD"
    private val permissionPackage = "com.oplus.securitypermission"
    private val pkgNameKey = "pkgName"
    private val signatureKey = "signature"
    private val versionCodeKey = "versioncode"
    companion object {
        private const val TAG = "PermissionBroadcastViewModel"
    }

    fun sendInstallBroadcast(apkInfo: ApkInfo2, tag: String) {
        val statMap = CdoStatManager.getCommonStatMapByTag(tag)
        if (FeatureFlags.isPermissionReviewSupported) {
            val intent = Intent(action).setPackage(permissionPackage)
            val packageManager = AppUtil.getAppContext().packageManager
            try {
                // If apkPath is null this block is skipped and no result is reported.
                apkInfo.apkPath?.run {
                    val packageInfo = packageManager.getPackageArchiveInfo(this, PackageManager.GET_SIGNATURES)
                    // The let block ends in reportResult, which returns Unit, so the elvis
                    // fallback runs only when packageInfo is null.
                    packageInfo?.let {
                        val signatures = it.signatures
                        if (signatures.isEmpty()) {
                            AppLog.debug(TAG, "sendInstallBroadcast err, 没有签名信息")
                            reportResult(statMap, 0, "no_signatures")
                            // This return leaves sendInstallBroadcast itself, so the success path
                            // and the no_package_info fallback are both skipped.
                            return
                        }
                        val s = StringBuilder()
                        for (signature in signatures) {
                            val md5 = Md5Utils.md5Hex(signature.toByteArray())
                            s.append(md5).append(",")
                        }
                        // Drops the trailing comma; signatures is non-empty here, so the builder
                        // is too. For two signatures with digests a and b the extra is "a,b" and
                        // the stat value "a_b".
                        s.deleteCharAt(s.lastIndex)
                        AppLog.debug(TAG, "sendInstallBroadcast pkgName: ${apkInfo.packageName}, versionCode:${apkInfo.versionCode},  MD5: $s")
                        statMap["ext_p_k_md5"] = s.toString().replace(",", "_")
                        intent.putExtra(pkgNameKey, apkInfo.packageName)
                        intent.putExtra(signatureKey, s.toString())
                        intent.putExtra(versionCodeKey, apkInfo.versionCode?.toLong())
                        AppUtil.getAppContext().sendBroadcast(intent)
                        AppLog.debug(TAG, "sendInstallBroadcast 广播发送成功")
                        reportResult(statMap, 1, null)
                    } ?: reportResult(statMap, 0, "no_package_info")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                reportResult(statMap, 0, "parse error: ${e.message}")
            }
        } else {
            reportResult(statMap, 0, "no_feature")
        }
    }

    private fun reportResult(map: MutableMap<String, String>, success: Int, failReason: String?) {
        // Mutates the caller's map in place; fail_reason is added only when a reason is given.
        map["is_success"] = success.toString()
        failReason?.let {
            AppLog.debug(TAG, "sendInstallBroadcast err, $failReason")
            map["fail_reason"] = failReason
        }
        CdoStatManager.performSimpleEvent(
            "10002",
            "234",
            map
        )
    }

}
