/*
 * Decides whether a deep-detect card that leads to the phone manager app may be shown, and counts
 * how often it has been shown within a window of days. canShowPhoneManagerDeepDetectCard checks
 * the installed phone manager version and the "mobileManagerGuide" switch.
 * checkDeepDetectCardFrequency compares two stored preference values, the window start time and
 * the show count, against the "depthTimes" and "depthDays" limits in the same switch map.
 * updateDeepDetectCardFrequency is the only code here that writes those two values: it either
 * starts a new window or adds one to the count. jumpToPhoneManager opens the app by intent action
 * and only logs a failure.
 */
package com.oplus.appdetail.model.install.util

import android.app.Activity
import android.content.Intent
import com.nearme.common.util.AppUtil
import app.common.util.AppLog
import app.detail.util.PreferenceHelper2

object PhoneManagerDeepDetectHelper {

    private const val TAG = "PhoneManagerDeepDetectHelper"
    private const val PHONE_MANAGER_PKG = "com.coloros.phonemanager"
    private const val PHONE_MANAGER_MIN_VERSION = 15024000
    private const val MILLIS_PER_DAY = 86400000L

    @JvmStatic
    fun checkDeepDetectCardFrequency(switchStatus: Map<String, Any>?): Boolean {
        // Missing or non-Int values fall back to 0. A maxCount of 0 makes the count check true for
        // any stored count, and an intervalDays of 0 lets any elapsed millisecond count as an
        // expired window.
        val maxCount = switchStatus?.get("depthTimes") as? Int ?: 0
        val intervalDays = switchStatus?.get("depthDays") as? Int ?: 0

        val context = AppUtil.getAppContext()
        // The 0L default makes currentTime - 0 very large on the first call, so a card that has
        // never been shown passes the time check.
        val firstShowTime = PreferenceHelper2.getLong(context, "key_deep_detect_card_show_time", 0L)
        val showCount = PreferenceHelper2.getInt(context, "key_deep_detect_card_show_count", 0)
        val currentTime = System.currentTimeMillis()

        AppLog.debug(
            TAG,
            "checkDeepDetectCardFrequency: maxCount=$maxCount, intervalDays=$intervalDays, firstShowTime=$firstShowTime, showCount=$showCount"
        )

        // The time check runs first, so an expired window allows the card whatever the count is.
        // Nothing is stored here; the reset named in the log happens in
        // updateDeepDetectCardFrequency. Example: depthTimes 3, depthDays 7, window started 2 days
        // ago, count 3 gives not expired, 3 >= 3, so false.
        return when {
            isExceededTimeThreshold(currentTime, firstShowTime, intervalDays) -> {
                AppLog.debug(TAG, "checkDeepDetectCardFrequency:超过时间阈值，重置显示时间和次数")
                true
            }
            isExceededCountThreshold(showCount, maxCount) -> false
            else -> {
                AppLog.debug(TAG, "checkDeepDetectCardFrequency: 在时间阈值内，且显示次数未超过限制")
                true
            }
        }
    }

    @JvmStatic
    fun updateDeepDetectCardFrequency(switchStatus: Map<String, Any>?) {
        val intervalDays = switchStatus?.get("depthDays") as? Int ?: 0
        val context = AppUtil.getAppContext()
        val currentTime = System.currentTimeMillis()
        val firstShowTime = PreferenceHelper2.getLong(context, "key_deep_detect_card_show_time", 0L)

        // An expired window restarts at the current time with a count of 1, because this call
        // itself counts as a show; otherwise the stored count goes up by one.
        if (isExceededTimeThreshold(currentTime, firstShowTime, intervalDays)) {
            PreferenceHelper2.putLong(context, "key_deep_detect_card_show_time", currentTime)
            PreferenceHelper2.putInt(context, "key_deep_detect_card_show_count", 1)
            AppLog.debug(TAG, "updateDeepDetectCardFrequency: reset count to 1")
        } else {
            val newCount = PreferenceHelper2.getInt(context, "key_deep_detect_card_show_count", 0) + 1
            PreferenceHelper2.putInt(context, "key_deep_detect_card_show_count", newCount)
            AppLog.debug(TAG, "updateDeepDetectCardFrequency: increment count to $newCount")
        }
    }

    @JvmStatic
    fun canShowPhoneManagerDeepDetectCard(switchStatus: Map<String, Any>?): Boolean {
        return when {
            // The version is looked up before the switch map is checked, so the lookup runs even
            // when the map is null or empty.
            !isPhoneManagerVersionSupported() -> false
            switchStatus.isNullOrEmpty() -> false
            else -> {
                // Only the String "1" enables the card; a non-String value such as the Int 1 is
                // treated as "0".
                val status = switchStatus["mobileManagerGuide"] as? String ?: "0"
                AppLog.debug(TAG, "canShowPhoneManagerDeepDetectCard: switch status is $status")
                status == "1"
            }
        }
    }

    private fun isExceededTimeThreshold(currentTime: Long, firstShowTime: Long, intervalDays: Int): Boolean {
        // MILLIS_PER_DAY is a Long, so the product is computed in Long; 7 days gives 604,800,000
        // ms. The comparison is strict, so exactly 7 days does not yet expire the window.
        return currentTime - firstShowTime > intervalDays * MILLIS_PER_DAY
    }

    private fun isExceededCountThreshold(showCount: Int, maxCount: Int): Boolean {
        // The limit counts as reached: with maxCount 3, a stored count of 3 blocks the card.
        return showCount >= maxCount
    }

    private fun isPhoneManagerVersionSupported(): Boolean {
        val pkgVersionCode = AppUtil.getAppVersionCode(AppUtil.getAppContext(), PHONE_MANAGER_PKG)
        AppLog.debug(TAG, "PhoneManager versionCode=$pkgVersionCode")
        return pkgVersionCode >= PHONE_MANAGER_MIN_VERSION
    }

    @JvmStatic
    fun jumpToPhoneManager(activity: Activity) {
        // A failure such as no activity handling the action is caught and only logged, so the
        // caller gets no error.
        runCatching {
            activity.startActivity(
                Intent("oplus.intent.action.PHONE_MANAGER_MAIN_ACTIVITY").apply {
                    putExtra("force_start_optimize", true)
                }
            )
        }.onFailure { AppLog.debug(TAG, "Jump to PhoneManager home failed: ${it.message}") }
    }
}
