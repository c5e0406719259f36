/*
 * Decides whether a server-sent holiday card may be shown, records when it was shown, and opens
 * the phone manager app from it. canShowCard requires a non-empty type, a phone manager version at
 * or above a fixed minimum, and either no stored timestamp for that type or at least seven days
 * since it. recordCardShown writes that timestamp, so the two calls must be paired for the
 * cooldown to apply. getSpringFestivalCard picks the first eligible card from a server map, and
 * jumpToPhoneManager opens a deep link, falling back to the phone manager home screen.
 */
package com.oplus.appdetail.model.install.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.heytap.cdo.security.domain.SpringFestivalSpecialCardDto
import com.nearme.common.util.AppUtil
import app.common.util.AppLog
import app.detail.util.PreferenceHelper2
import app.stat.CdoStatManager

object ServerHolidayCardHelper {
    /**
     * 判断服务端假期卡片是否可以显示。
     *  - PhoneManager 版本支持（versionCode >= 16013200）；
     *  - 该类型卡片从未展示过，或自上次展示以来距今已足 7 天。
     */
    @JvmStatic
    fun canShowCard(cardType: String?): Boolean {
        if (cardType.isNullOrEmpty()) {
            AppLog.debug("ServerHolidayCardHelper", "canShowCard: cardType is null or empty")
            return false
        }

        if (!isPhoneManagerSupported()) {
            AppLog.debug("ServerHolidayCardHelper", "canShowCard: PhoneManager version not support")
            return false
        }

        val mapKey = PREF_KEY_PREFIX + cardType
        // The stored timestamp comes from recordCardShown; the default of 0 means the key was
        // never written.
        val lastShowTime = PreferenceHelper2.getLong(AppUtil.getAppContext(), mapKey, 0L)
        if (lastShowTime == 0L) {
            AppLog.debug("ServerHolidayCardHelper", "canShowCard: cardType=$cardType never shown, can show")
            return true
        }
        AppLog.warn("ServerHolidayCardHelper", "canShowCard: cardType=$cardType, lastShowTime=$lastShowTime")
        // Seven days is 604,800,000 ms; the Int product 604,800 is widened by the Long 1000L
        // before it can overflow. A clock set backwards makes the difference negative and keeps
        // the card hidden.
        return System.currentTimeMillis() - lastShowTime >= EFFECTIVE_DAYS * 24 * 60 * 60 * 1000L
    }

    @JvmStatic
    fun isPhoneManagerSupported(): Boolean {
        val versionCode = AppUtil.getAppVersionCode(AppUtil.getAppContext(), PHONE_MANAGER_PKG)
        return versionCode >= PHONE_MANAGER_MIN_VERSION_CODE
    }

    /** 跳到手机管家首页 */
    private fun jumpToPhoneManagerHome(context: Context) {
        runCatching {
            val intent = Intent(ACTION_PHONE_MANAGER_MAIN)
            intent.setPackage(PHONE_MANAGER_PKG)
            // NEW_TASK lets a non-activity context, such as the application context, start the
            // activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }.onFailure {
            AppLog.error("ServerHolidayCardHelper", "Jump to PhoneManager home failed: ${it.message}")
        }
    }

    /**
     * 记录卡片已展示的时间戳。
     */
    @JvmStatic
    fun recordCardShown(cardType: String?) {
        // Null or empty types are ignored, matching canShowCard, which never shows them.
        if (cardType.isNullOrEmpty()) return
        PreferenceHelper2.putLong(
            AppUtil.getAppContext(),
            PREF_KEY_PREFIX + cardType,
            System.currentTimeMillis()
        )
    }

    @JvmStatic
    fun reportStat(statMap: Map<String, String>) {
        // The event identifiers are fixed; only statMap varies between calls.
        CdoStatManager.performSimpleEvent(
            "10006",
            "1043",
            statMap
        )
    }

    fun getSpringFestivalCard(map: Map<String, Any>?): SpringFestivalSpecialCardDto? {
        // Returns null when the map is null, the key is absent or not a List, or no element passes
        // canShowCard. Elements that are not SpringFestivalSpecialCardDto are skipped, and the
        // version check reruns for each candidate.
        return (map?.get("springFestivalSpecialCards") as? List<*>)?.filterIsInstance<SpringFestivalSpecialCardDto>()
            ?.firstOrNull {
                canShowCard(it.type)
            }
    }

    fun jumpToPhoneManager(context: Context, jumpUrl: String) {
        if (jumpUrl.isEmpty()) return

        runCatching {
            val intent = Intent()
            intent.data = Uri.parse(jumpUrl)
            intent.action = "android.intent.action.VIEW"
            intent.setPackage(PHONE_MANAGER_PKG)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // resolveActivity tests whether the phone manager handles this URI before starting it.
            // If not, or if anything throws, the home screen is opened instead, and its own
            // failures are only logged.
            if (context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                context.startActivity(intent)
            } else {
                jumpToPhoneManagerHome(context)
            }
        }.onFailure {
            AppLog.error("ServerHolidayCardHelper", "Jump to PhoneManager failed: ${it.message}, jumpUrl=$jumpUrl")
            jumpToPhoneManagerHome(context)
        }
    }

    private const val PHONE_MANAGER_PKG = "com.coloros.phonemanager"

    private const val PHONE_MANAGER_MIN_VERSION_CODE = 16013200
    private const val ACTION_PHONE_MANAGER_MAIN = "oplus.intent.action.PHONE_MANAGER_MAIN_ACTIVITY"

    /** Preference key 前缀，完整 key = PREF_KEY_PREFIX + cardType */
    private const val PREF_KEY_PREFIX = "holiday_card_show_time_"

    /** 卡片可展示的天数，距上次展示满 7 天后才可再次展示。 */
    private const val EFFECTIVE_DAYS = 7
}
