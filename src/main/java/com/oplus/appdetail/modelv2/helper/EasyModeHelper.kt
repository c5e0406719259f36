/*
 * Combines a system setting with the server's guide result to decide the guide's easy mode, and
 * records the server's plan in the install's stats.
 */
package com.oplus.appdetail.modelv2.helper

import android.content.Context
import android.provider.Settings
import app.stat.CdoStatManager
import com.heytap.cdo.security.domain.pellenix.GuideResult

/**
 * The system's simple ("easy") mode and the server's easy-mode plan for the guide.
 */
object EasyModeHelper {

    /**
     * Settings.Secure key read by isSimpleModeEnabled. An absent value counts as 0, which means
     * off.
     */
    private const val SIMPLE_MODE_KEY = "simple_mode_enabled"

    /** The system's simple mode is on (Settings.Secure simple_mode_enabled == 1). */
    @JvmStatic
    fun isSimpleModeEnabled(context: Context): Boolean =
        Settings.Secure.getInt(context.contentResolver, SIMPLE_MODE_KEY, 0) == 1

    /**
     * The guide runs in easy mode: the system's simple mode is on and the server put this
     * install in an easy-mode plan.
     */
    @JvmStatic
    fun isEasyModeActive(context: Context, result: GuideResult?): Boolean =
        isSimpleModeEnabled(context) && !result?.easyModePlan.isNullOrEmpty()

    /** Adds the server's easy-mode plan to the common stat map of this install. */
    @JvmStatic
    fun reportEasyModeExp(extJumpTag: String?, easyModePlan: String?) {
        // A null plan is recorded as an empty value, so the key is in the stat map either way.
        CdoStatManager.updateCommonStatMapByTag(extJumpTag, mapOf("easy_mode_plan" to (easyModePlan ?: "")))
    }
}
