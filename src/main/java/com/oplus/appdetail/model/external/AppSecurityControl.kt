/*
 * Connects this app to an external security component. It asks a content provider whether app
 * control is available, asks the same provider to put a risky package under control, opens the
 * control-center screen with an explicit package intent, and reports stat events. runCatching
 * wraps every provider call and launch, so callers get false, -6 or a failed Result instead of an
 * exception. makeRiskAppControlled suspends and runs its binder call on the IO dispatcher. The
 * other methods run on the caller's thread.
 */
package com.oplus.appdetail.model.external

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.nearme.common.util.AppUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.common.util.AppLog
import app.stat.CdoStatManager

object AppSecurityControl {

    /**
     * check whether app control is supported by com.oplus.phonemanager.GrayProductProvider
     * */
    @JvmStatic
    fun isAppControlSupported(): Boolean {
        // This stays false when no provider client is returned, when the call throws, or when the
        // reply has no "result" key.
        var result = false
        kotlin.runCatching {
            AppUtil.getAppContext().contentResolver
                .acquireUnstableContentProviderClient(Uri.parse("content://com.oplus.phonemanager.GrayProductProvider"))
                ?.run {
                    val bundle = call("isAppControlSupported", null, null)
                    result = bundle?.getBoolean("result", false) ?: false
                    close()
                }
        }.onFailure {
            AppLog.debug("AppSecurityControl", it.message.toString())
        }
        return result
    }

    /**
     * open AppControlCenter from class com.oplus.appdetail.model.external.AppSecurityControl
     * */
    @JvmStatic
    fun openAppControlCenter(activity: Activity): Result<Unit> {
        // If no activity matches or startActivity throws, the Result fails and
        // reportOpenCenterEvent is never reached, so no open event is recorded.
        return kotlin.runCatching {
            val intent = Intent("com.oplus.safe.permission.AppControlCenterHome")
            intent.setPackage("com.oplus.securitypermission");
            activity.startActivity(intent)
            reportOpenCenterEvent()
        }.onFailure {
            AppLog.error("AppSecurityControl", it.message.toString())
        }
    }

    @JvmStatic
    suspend fun makeRiskAppControlled(context: Context, pkgName: String, apkFilePath: String): Int {
        return withContext(Dispatchers.IO) {
            // -6 is returned when the client is null, the call throws, or the reply bundle is
            // null.
            var resultCode = -6
            kotlin.runCatching {
                val client = context.contentResolver.acquireUnstableContentProviderClient(Uri.parse("content://com.oplus.phonemanager.GrayProductProvider"))
                // use closes the client even when call throws.
                client?.use {
                    val bundle = Bundle()
                    bundle.putString("pkg", pkgName)
                    bundle.putString("path", apkFilePath)
                    val bundleResult = it.call("makeRiskAppControlled", null, bundle)
                    // A reply bundle without "retCode" gives 0, because Bundle.getInt defaults to
                    // 0.
                    resultCode = bundleResult?.getInt("retCode") ?: resultCode
                }
                AppLog.debug("AppSecurityControl", "makeRiskAppControlled resultCode=${resultCode}")
            }
            resultCode
        }
    }

    private fun reportOpenCenterEvent() {
        CdoStatManager.performSimpleEvent("10005", "1045", null)
    }

    /**
     * report module exposed
     * */
    @JvmStatic
    fun reportExposeEvent() {
        CdoStatManager.performSimpleEvent("10006", "1036", null)
    }

}
