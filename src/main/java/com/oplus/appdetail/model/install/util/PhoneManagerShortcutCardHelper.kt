/*
 * Decides whether the app-detail install flow should show a card that prompts the user to add a
 * phone-manager desktop shortcut, and opens that app when asked. shouldShowShortcutCard first
 * applies a weekly display cap kept in preferences, then asks the phone manager's content provider
 * for the shortcut status on the IO dispatcher with a one-second limit. The cap only advances when
 * callers invoke recordCardShown each time the card is actually displayed. That method and
 * isWithinShowLimit share the stored week-start string and count.
 */
package com.oplus.appdetail.model.install.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.annotation.WorkerThread
import com.nearme.common.util.AppUtil
import app.common.util.AppLog
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import app.detail.util.PreferenceHelper2
import app.detail.util.WeekDateFormatter

/**
 * 手管桌面快捷方式卡片管理
 */
object PhoneManagerShortcutCardHelper {

    private const val TAG = "PhoneManagerShortcutManager"
    private const val PHONEMANAGER_PROVIDER_URL = "content://com.coloros.PhoneManagerProvider"
    /**
     * The card is allowed only when the provider's "isPinShortcutExist" value equals exactly this
     * number.
     */
    private const val IS_PIN_SHORTCUT_EXIST = 2

    // 默认单周展示次数
    private const val DEFAULT_SHOW_CARD_COUNT = 3
    private const val KEY_PHONE_MANAGER_SHORTCUT_CARD_SHOW_WEEK = "key_phone_manager_shortcut_card_show_week"
    private const val KEY_PHONE_MANAGER_SHORTCUT_CARD_SHOW_COUNT = "key_phone_manager_shortcut_card_show_count"


    /**
     * 查询本周展示次数限制
     */
    private fun isWithinShowLimit(extra: Map<String, Any>?): Boolean {
        // The cap comes from the "mobileManagerIconTimes" entry only when it is an Int. A missing
        // key, another type or a null map falls back to 3, and zero or below hides the card
        // outright.
        val mobileManagerIconTimes = extra?.get("mobileManagerIconTimes") as? Int ?: DEFAULT_SHOW_CARD_COUNT
        if (mobileManagerIconTimes <= 0) return false
        val weekStartDate = WeekDateFormatter.weekStartDate
        val lastWeek = PreferenceHelper2.getString(AppUtil.getAppContext(), KEY_PHONE_MANAGER_SHORTCUT_CARD_SHOW_WEEK, "")
        AppLog.info("appdetail_install", "PhoneManagerShortcut ：toWeekMonday = $weekStartDate , lastWeek = $lastWeek")
        // A stored week that differs from the current one, including the empty default before any
        // record, means earlier counts no longer apply. For example, with a cap of 3 in the same
        // week, a count of 2 gives true and a count of 3 gives false.
        if (weekStartDate == lastWeek) {
            val showCardTimes = PreferenceHelper2.getInt(AppUtil.getAppContext(), KEY_PHONE_MANAGER_SHORTCUT_CARD_SHOW_COUNT, 0)
            AppLog.info("appdetail_install", "PhoneManagerShortcut ：showCardTimes = $showCardTimes , maxShowTimes = $mobileManagerIconTimes")
            return if (showCardTimes >= mobileManagerIconTimes) {
                false
            } else {
                true
            }
        }
        return true
    }


    /**
     * 记录卡片显示次数（按周统计）
     */
    @JvmStatic
    fun recordCardShown() {
        val weekStartDate = WeekDateFormatter.weekStartDate
        val lastWeek = PreferenceHelper2.getString(AppUtil.getAppContext(), KEY_PHONE_MANAGER_SHORTCUT_CARD_SHOW_WEEK, "")
        // Within the same week the stored count goes up by one. Otherwise the week is replaced
        // with the current start and the count restarts at 1, which matches the reset that
        // isWithinShowLimit assumes.
        if (weekStartDate == lastWeek) {
            val showCardTimes = PreferenceHelper2.getInt(AppUtil.getAppContext(), KEY_PHONE_MANAGER_SHORTCUT_CARD_SHOW_COUNT, 0)
            PreferenceHelper2.putInt(AppUtil.getAppContext(), KEY_PHONE_MANAGER_SHORTCUT_CARD_SHOW_COUNT, showCardTimes + 1)
        } else {
            PreferenceHelper2.putString(AppUtil.getAppContext(), KEY_PHONE_MANAGER_SHORTCUT_CARD_SHOW_WEEK, weekStartDate)
            PreferenceHelper2.putInt(AppUtil.getAppContext(), KEY_PHONE_MANAGER_SHORTCUT_CARD_SHOW_COUNT, 1)
        }
    }


    /**
     * 未超出本周展示次数时，查询手管快捷方式状态
     */
    suspend fun shouldShowShortcutCard(extra: Map<String, Any>?): Boolean {
        // The limit is checked first, so the provider is not queried once the weekly cap is
        // reached.
        return if (isWithinShowLimit(extra)) {
            queryAddPhoneMangerShortcut()
        } else {
            false
        }
    }

    /**
     * 获取手机管理快捷方式状态
     */
    @JvmStatic
    @WorkerThread
    suspend fun getStatusSync(): Int {
        // This only logs around queryStatus, which moves to the IO dispatcher itself and returns 0
        // on any failure.
        AppLog.debug(TAG, "getStatusSync")
        val queryResult = queryStatus()
        AppLog.debug(TAG, "query status result = $queryResult")
        return queryResult
    }

    /**
     * 跳转手管垃圾清理，不支持时跳转手管首页
     * @param context
     */
    @JvmStatic
    fun openPhoneManager(context: Context) {
        val intent = Intent("oplus.intent.action.CLEAR_MAIN_ACTIVITY")
        intent.setPackage("com.coloros.phonemanager")
        intent.putExtra("enter_from", "appdetail")
        // The clean-up screen is started only if some activity resolves. Otherwise the same
        // package-bound intent is retried with the MAIN action, and any exception from that second
        // start is logged.
        if (context.packageManager.resolveActivity(intent, PackageManager.MATCH_ALL) != null) {
            context.startActivity(intent)
        } else {
            try {
                AppLog.debug(TAG, "不支持直接跳转至手管垃圾清理")
                intent.action = "android.intent.action.MAIN"
                context.startActivity(intent)
            } catch (exception: Exception) {
                AppLog.debug(TAG, "跳转至手管首页出错：" + exception.message)
            }
        }
    }

    /**
     * 请求在桌面添加快捷方式
     * @param context
     */
    @JvmStatic
    fun requestPinShortcut(context: Context) {
        val intent = Intent("android.intent.action.MAIN")
        intent.setPackage("com.coloros.phonemanager")
        intent.addCategory("android.intent.category.LAUNCHER")
        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("external_req_action", "req_pin_shortcut")
        intent.putExtra("enter_from", "appdetail")
        context.startActivity(intent)
    }

    private suspend fun queryAddPhoneMangerShortcut(): Boolean {
        return withContext(Dispatchers.IO) {
            var canShowPhoneManagerShortcutCard = false
            try {
                // After 1000 ms this yields null. A timeout and a caught exception both leave the
                // result false.
                val statusResult = withTimeoutOrNull(1000) {
                    getStatusSync() == IS_PIN_SHORTCUT_EXIST
                }
                canShowPhoneManagerShortcutCard = statusResult ?: false
            } catch (e: Exception) {
                AppLog.error("appdetail_install", "查询异常:$e")
            }
            canShowPhoneManagerShortcutCard
        }
    }

    @SuppressLint("Recycle")
    private suspend fun queryStatus(): Int {
        return withContext(Dispatchers.IO) {
            // A missing provider client, a null bundle or any thrown error all end as 0. That
            // value never matches the expected status, so each of these cases hides the card.
            runCatching {
                val resolver = AppUtil.getAppContext().contentResolver
                val contentProvider =
                    resolver.acquireUnstableContentProviderClient(Uri.parse(PHONEMANAGER_PROVIDER_URL))
                val result = contentProvider?.call("isPinShortcutExist", null, null)
                result?.getInt("isPinShortcutExist") ?: 0
            }.onFailure { e ->
                AppLog.debug(TAG, "queryStatus error: $e")
            }.getOrDefault(0)
        }
    }


}
