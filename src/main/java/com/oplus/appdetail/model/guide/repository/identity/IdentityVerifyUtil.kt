/*
 * Keeps a list of identity verification modes as a JSON string in preferences and chooses which
 * mode to use. findAvailableMode does the choosing. A usable value stored under "_key" wins.
 * Otherwise the stored list, or a default keyguard, biometric, picture order, is narrowed to the
 * known modes and filtered. The first mode the device currently supports is returned, falling back
 * to NONE_VERIFY_MODE. saveVerifyModes and getStoredVerifyModes share one preference key, and the
 * other helpers build on them.
 */
package com.oplus.appdetail.model.guide.repository.identity

import android.content.Context
import app.biometric.FaceVerifyUtil
import app.biometric.KeyguardUtil
import app.common.util.AppLog
import app.detail.util.PreferenceHelper2
import com.google.gson.Gson
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object IdentityVerifyUtil {

    const val KEYGUARD_VERIFY_MODE: String = "verify_mode_lock_pattern"

    const val BIOMETRIC_VERIFY_MODE: String = "verify_mode_biometric"

    const val PASSWORD_VERIFY_MODE: String = "verify_mode_password"

    const val PICTURE_VERIFY_MODE: String = "verify_mode_picture"

    const val NONE_VERIFY_MODE: String = "verify_mode_none"

    private const val SP_KEY_VERIFY_MODE = "appdetail_key_identity_verify_mode"

    private const val SP_KEY_REMOVE_PASSWORD = "has_remove_account"

    private const val SP_KEY_USE_PICTURE = "use_picture_verify"

    fun refreshAccountLoginState(msgWhat: Int) {
        // Only message code 2 triggers a refresh; the mode lookup reads preferences, so it runs on
        // the IO dispatcher.
        if (msgWhat != 2) {
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            if (getAvailableModeExcluding() == PASSWORD_VERIFY_MODE) {
                LoginManager.refreshLogin()
            }
        }
    }

    /**
     * 移除不再使用的验证方式-账户密码
     */
    @JvmStatic
    fun removeDeprecatedPasswordMode() {
        val context = AppUtil.getAppContext()
        val hasRemovePassword = PreferenceHelper2.getBoolean(context, SP_KEY_REMOVE_PASSWORD, false)
        // The flag is written only after a password entry has actually been removed, so when none
        // was stored this check repeats on every call.
        if (hasRemovePassword) return
        val modeSet = getStoredVerifyModes()
        if (modeSet?.contains(PASSWORD_VERIFY_MODE) == true) {
            modeSet.remove(PASSWORD_VERIFY_MODE)
            saveVerifyModes(modeSet)
            PreferenceHelper2.putBoolean(
                AppUtil.getAppContext(),
                SP_KEY_REMOVE_PASSWORD,
                true
            )
        }
    }

    @JvmStatic
    fun getVerifyModeLabel(mode: String?): String {
        val context = AppUtil.getAppContext()
        return when (mode) {
            KEYGUARD_VERIFY_MODE -> context.getString(R.string.verify_with_lock_pattern)
            BIOMETRIC_VERIFY_MODE -> context.getString(R.string.verify_with_biometric)
            PICTURE_VERIFY_MODE -> context.getString(R.string.verify_with_picture)
            else -> ""
        }
    }

    @JvmStatic
    fun getStoredVerifyModes(): ArrayList<String>? {
        val context = AppUtil.getAppContext()
        val jsonString = PreferenceHelper2.getString(context, SP_KEY_VERIFY_MODE, null)
        var storageModes: ArrayList<String>? = null
        // Returns null both when nothing was saved and when the JSON fails to parse; an empty
        // saved list comes back as an empty list, not null.
        if (jsonString != null) {
            val gson = Gson()
            try {
                storageModes = gson.fromJson(jsonString, ArrayList::class.java) as ArrayList<String>?
            } catch (e: Exception) {
                AppLog.error("IdentityVerifyUtil", "getSPVerifyModes: ${e.message}")
            }
        }
        AppLog.debug("IdentityVerifyUtil", "getSPVerifyModes storageModes: $storageModes")
        return storageModes
    }

    @JvmStatic
    fun getAvailableModeExcluding(filterMode: String = ""): String {
        // The default empty string matches no mode, so with no argument nothing is filtered out.
        return findAvailableMode(arrayListOf(filterMode))
    }

    /**
     * 取第一个可用的验证方式。
     * 判断优先级：SP>keyguard>biometric>picture>空
     *
     * @return 校验方式
     */
    @JvmStatic
    fun findAvailableMode(filterMode: ArrayList<String>): String {
        val context = AppUtil.getAppContext()
        val oldMode: String = PreferenceHelper2.getString(context, "_key", "")
        if (oldMode.isAvailableMode(
                context
            )
        ) {
            return oldMode
        }
        var modeSet: List<String> = listOf(
            KEYGUARD_VERIFY_MODE,
            BIOMETRIC_VERIFY_MODE,
            PICTURE_VERIFY_MODE,
        )
        val storeModes = getStoredVerifyModes()
        if (storeModes != null) {
            // intersect keeps the stored list's order, so the stored order sets the priority and
            // unknown entries drop out. For example, stored [picture, password, keyguard] becomes
            // [picture, keyguard], and a stored empty list leaves no candidates, giving
            // NONE_VERIFY_MODE.
            modeSet = storeModes.intersect(modeSet).toList()
        }
        if (filterMode.isNotEmpty()) {
            modeSet = modeSet.filterNot { mode -> filterMode.contains(mode) }
        }
        for (mode in modeSet) {
            if (mode.isAvailableMode(context)) {
                return mode
            }
        }
        return NONE_VERIFY_MODE
    }

    @JvmStatic
    fun saveVerifyModes(verifyModes: List<String>) {
        val gson = Gson()
        val jsonString = gson.toJson(verifyModes)
        PreferenceHelper2.putString(
            AppUtil.getAppContext(),
            SP_KEY_VERIFY_MODE,
            jsonString
        )
    }

    private fun String.isAvailableMode(context: Context): Boolean {
        return when {
            // Keyguard and biometric availability are queried from the device on each call, while
            // picture mode depends only on a preference flag.
            this == KEYGUARD_VERIFY_MODE -> KeyguardUtil.isKeyguardSecure(context)
            this == BIOMETRIC_VERIFY_MODE -> FaceVerifyUtil.isBiometricReady(context)
            this == PICTURE_VERIFY_MODE -> isPictureVerifyEnabled()
            else -> false
        }
    }

    @JvmStatic
    fun isPictureVerifyEnabled(): Boolean {
        // Defaults to true, so picture verification counts as usable until the flag is explicitly
        // stored as false.
        return PreferenceHelper2.getBoolean(
            AppUtil.getAppContext(),
            SP_KEY_USE_PICTURE,
            true
        )
    }
}
