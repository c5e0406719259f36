package com.oplus.appdetail.model.external

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.provider.Settings
import app.common.util.AppLog
import app.safeguard.SafeguardSwitchManager
import app.stat.CdoStatManager
import com.nearme.common.util.AppUtil

object PayProtectionControl {

    private const val TAG: String = "PayProtectionControl"

    /**
     * Any failure, including no activity handling the action, is logged and returned, never
     * thrown. The click event is reported only after startActivity succeeds.
     */
    @JvmStatic
    fun openSecurePay(activity: Activity, statMap: MutableMap<String, String>): Result<Unit> {
        return try {
            val securePayIntent = Intent("oplus.intent.action.SECURE_PAY").apply {
                putExtra("entrance", 6)
            }
            activity.startActivity(securePayIntent)
            reportPayCardClicked(statMap)
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }.also {
            it.exceptionOrNull()?.let {
                AppLog.warn(TAG, it.message.toString())
            }
        }
    }

    /**
     * 查询支付保护卡片是否展示
     * 支付保护卡片仅在以下情况下展示：
     *  （1）用户状态为超级守护；
     *  （2）系统版本不低于 Android 15（API 35）；
     *  （3）手机没有开启支付保护。
     */
    @JvmStatic
    fun shouldShowPayCard(): Boolean {
        if (!SafeguardSwitchManager.isSafeguardStrict()) {
            AppLog.debug(TAG, "showPayCardConditionMatch is not super guard! do not show pay protection card")
            return false
        }
        if (Build.VERSION.SDK_INT < 35) {
            AppLog.debug(TAG, "showPayCardConditionMatch is under os15! do not show pay protection card")
            return false
        }
        // Only an explicit 0 counts as off. An absent setting reads as -1 and hides the card, as
        // does any other value.
        if (Settings.Secure.getInt(AppUtil.getAppContext().contentResolver, "secure_pay_switch", -1) != 0) {
            AppLog.debug(TAG, "showPayCardConditionMatch pay protection is open! do not show pay protection card")
            return false
        }
        return true
    }

    private fun reportPayCardClicked(map: Map<String, String>) {
        CdoStatManager.performSimpleEvent("10005", "1053", map)
    }

    /**
     * The card's exposure. It is reported separately from the click event, which openSecurePay
     * sends after a successful launch.
     */
    @JvmStatic
    fun reportPayCardShown(statMap: MutableMap<String, String>) {
        CdoStatManager.performSimpleEvent("10006", "1043", statMap)
    }
}
