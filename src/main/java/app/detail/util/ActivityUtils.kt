package app.detail.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings

/**
 * The system's minors (child protection) mode, kept by the system in secure settings.
 */
object ActivityUtils {
    private const val KEY_MINOR_MODE = "minor_mode"

    /** The setting exists only on systems that have the minors mode. */
    @JvmStatic
    fun isMinorModeSupported(context: Context): Boolean {
        return Settings.Secure.getString(context.contentResolver, KEY_MINOR_MODE) != null
    }

    /** 0 = off; other values are the mode the system reports. */
    @JvmStatic
    fun getMinorMode(context: Context): Int {
        return Settings.Secure.getInt(context.contentResolver, KEY_MINOR_MODE, 0)
    }

    /** The minors mode is on. */
    @JvmStatic
    fun isMinorMode(context: Context): Boolean = getMinorMode(context) != 0

    /**
     * Whether the grown-up behind the minors mode has authorised sensitive actions: 0 = not
     * authorised, so the action first asks for [requestMinorAuth].
     */
    @JvmStatic
    fun getMinorAuthState(context: Context): Int {
        return Settings.Secure.getInt(context.contentResolver, KEY_MINOR_AUTH_STATE, 0)
    }

    /**
     * Opens the system's minors verification; it answers in onActivityResult with request code
     * [REQUEST_MINOR_AUTH] (100 = verified, 101 = failed; extra "key_authentication_type").
     */
    @JvmStatic
    fun requestMinorAuth(activity: Activity) {
        activity.startActivityForResult(Intent(ACTION_MINOR_AUTH), REQUEST_MINOR_AUTH)
    }

    /** The system's simple (easy) mode with its larger, reduced UI is on. */
    @JvmStatic
    fun isSimpleMode(context: Context): Boolean {
        return Settings.System.getInt(context.contentResolver, KEY_SIMPLE_MODE, 0) == 1
    }

    /**
     * A restricted mode is on (minors or simple mode): jumps out to the market and its cards are
     * not offered then.
     */
    @JvmStatic
    fun isRestricted(context: Context): Boolean = isMinorMode(context) || isSimpleMode(context)

    private const val KEY_MINOR_AUTH_STATE = "minor_mode_auth_state"
    private const val KEY_SIMPLE_MODE = "simple_mode_enabled"
    private const val ACTION_MINOR_AUTH = "oplus.intent.action.MINOR_MODE_VERIFY"
    const val REQUEST_MINOR_AUTH = 999
}
