/*
 * Reads and writes the cancel-install recommendation flags in preferences through the application
 * context. Its members are JvmStatic, so Java can call them as static methods. The page-jump and
 * show-switch flags are strings compared with "1", while the recommend switch is a boolean.
 */
package com.oplus.appdetail.model.cancel

import android.text.TextUtils

import com.nearme.common.util.AppUtil

import app.detail.util.PreferenceHelper2
import app.stat.CdoStatManager

import kotlin.jvm.JvmStatic

/**
 * 取消安装推荐开关的配置工具类，Java可以直接调用
 */
object CancelRecommendConfig {
    private const val SP_CANCEL_RECOMMEND_SWITCH = "cancel_recommend_switch"

    private const val SP_SHOW_CANCEL_RECOMMEND_SWITCH = "show_cancel_recommend_switch"

    private const val SP_CANCEL_INSTALL_PAGE_JUMP = "cancel_install_page_jump"

    @JvmStatic
    fun isCancelInstallPageJump(): Boolean {
        // An unset value defaults to "1", so the page jump is on until another value is saved.
        return "1" == PreferenceHelper2.getString(
            AppUtil.getAppContext(),
            SP_CANCEL_INSTALL_PAGE_JUMP, "1"
        )
    }

    @JvmStatic
    fun isCancelRecommendSwitchOn(): Boolean {
        // Reads true when it has never been written.
        return PreferenceHelper2.getBoolean(AppUtil.getAppContext(), SP_CANCEL_RECOMMEND_SWITCH, true)
    }

    @JvmStatic
    fun isShowCancelRecommendSwitch(): Boolean {
        // Defaults to "0", so the switch stays hidden until "1" is saved.
        return "1" == PreferenceHelper2.getString(
            AppUtil.getAppContext(),
            SP_SHOW_CANCEL_RECOMMEND_SWITCH, "0"
        )
    }

    @JvmStatic
    fun isSafeRecommendEnabled(pageKey: String?): Boolean {
        // This third flag comes from the common stat values for the page key, not from
        // preferences. All three must hold, so with fresh preferences the result is false because
        // the show switch defaults off.
        val safeRecommendSwitch: String = CdoStatManager.getCommonStatValue(pageKey, "safe_recommend_switch")
        return isShowCancelRecommendSwitch() && isCancelInstallPageJump() && "1" == safeRecommendSwitch
    }

    @JvmStatic
    fun setCancelRecommendSwitch(enable: Boolean) {
        PreferenceHelper2.putBoolean(AppUtil.getAppContext(), SP_CANCEL_RECOMMEND_SWITCH, enable)
    }

    @JvmStatic
    fun setCancelInstallPageJump(switchValue: String?) {
        // Null or empty input is ignored and the stored value is kept. Any other string is saved
        // as given, not only "1" or "0".
        if (!TextUtils.isEmpty(switchValue)) {
            PreferenceHelper2.putString(
                AppUtil.getAppContext(),
                SP_CANCEL_INSTALL_PAGE_JUMP, switchValue
            )
        }
    }

    @JvmStatic
    fun setShowCancelRecommendSwitch(showSwitch: String?) {
        if (!TextUtils.isEmpty(showSwitch)) {
            PreferenceHelper2.putString(
                AppUtil.getAppContext(),
                SP_SHOW_CANCEL_RECOMMEND_SWITCH, showSwitch
            )
        }
    }
}
