/*
 * Decides whether trash cleaning can be offered. The market app's version code must be at least
 * 100800. Devices below API 30 are then accepted at once. On API 30 and above, a service in the
 * target package must resolve the clean-ability action.
 */
package com.oplus.appdetail.model.external

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.nearme.common.util.AppUtil
import app.common.util.AppLog
import app.detail.util.MarketAppHelper

object TrashCleanUtil {
    @JvmStatic
    fun isTrashCleanSupported(): Boolean {
        val context = AppUtil.getAppContext()
        val marketVersionCode =
            AppUtil.getAppVersionCode(context, MarketAppHelper.getMarketPackage())
        // An absent market package is expected to report a low version code and so fail this
        // check.
        if (marketVersionCode < 100800) {
            AppLog.debug("TrashCleanUtil", "market version = $marketVersionCode not support")
            return false
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            AppLog.debug("TrashCleanUtil", "SDK_INT < 30")
            return true
        }
        val intent = Intent()
        intent.setPackage("com.coloros.phonemanager")
        intent.action = "oplus.intent.action.clear.CLEAN_ABILITY"
        // resolveService returns null when no service matches, and null maps to false.
        return context.packageManager.resolveService(
            intent,
            PackageManager.MATCH_ALL
        ).run {
            AppLog.debug("TrashCleanUtil", "PhoneManager isSupport TrashClean = ${this != null}")
            this != null
        }
    }
}
