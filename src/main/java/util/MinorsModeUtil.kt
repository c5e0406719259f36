/*
 * Reads the system's minors mode setting and opens its page. Support means the secure setting
 * exists at all, and enabled means it reads 1. The page is opened by an implicit action, with the
 * general settings page as the fallback.
 */
package util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.Settings
import app.common.util.AppLog

/**
 * The system's minors (youth protection) mode, which the system keeps in the secure setting
 * "minors_mode_enabled" (1 = on). Settings watches that same setting to show or hide its rows.
 */
object MinorsModeUtil {
    private const val TAG = "MinorsModeUtil"
    private const val KEY_MINORS_MODE_ENABLED = "minors_mode_enabled"
    private const val ACTION_MINORS_MODE_SETTINGS = "oplus.intent.action.settings.MINORS_MODE"

    /** The system has the minors mode: its setting exists. */
    @JvmStatic
    fun isMinorsModeSupported(context: Context?): Boolean {
        context ?: return false
        // Any stored value, even 0, counts as supported; only an absent key gives null.
        return Settings.Secure.getString(context.contentResolver, KEY_MINORS_MODE_ENABLED) != null
    }

    @JvmStatic
    fun isMinorsModeEnabled(context: Context?): Boolean {
        context ?: return false
        // A missing or non-numeric value reads as the default 0, and any number but 1 counts as
        // off.
        return Settings.Secure.getInt(context.contentResolver, KEY_MINORS_MODE_ENABLED, 0) == 1
    }

    /** Opens the system's minors mode settings; the general settings when that page is missing. */
    @JvmStatic
    fun openMinorsSetting(activity: Activity?) {
        activity ?: return
        try {
            activity.startActivity(Intent(ACTION_MINORS_MODE_SETTINGS))
        } catch (e: ActivityNotFoundException) {
            AppLog.warn(TAG, "openMinorsSetting: ${e.message}")
            // Both failures are only logged, so a missing page never reaches the caller as an
            // exception.
            try {
                activity.startActivity(Intent(Settings.ACTION_SETTINGS))
            } catch (e2: ActivityNotFoundException) {
                AppLog.warn(TAG, "openMinorsSetting: ${e2.message}")
            }
        }
    }
}
