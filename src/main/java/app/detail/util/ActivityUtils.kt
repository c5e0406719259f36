/*
 * Reads system-wide mode switches from Settings.Secure and Settings.System and opens the system
 * pages tied to them. The minors checks all derive from getMinorMode. isMinorMode,
 * isEnhanceEnabled and isRestricted treat any nonzero value as on, while isMinorsEnhanced needs
 * exactly MINOR_MODE_ENHANCED. requestMinorAuth starts a verification whose result the calling
 * activity must handle. The activity and context checks guard UI work on activities that are going
 * away.
 */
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
        // getString returns null for a key never written, so any stored value, even "0", counts as
        // supported.
        return Settings.Secure.getString(context.contentResolver, KEY_MINOR_MODE) != null
    }

    /** 0 = off; other values are the mode the system reports. */
    @JvmStatic
    fun getMinorMode(context: Context): Int {
        // A missing key gives the default 0, the same as off. For example, 1 is on but not
        // enhanced, and 2 is MINOR_MODE_ENHANCED.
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
        // As with the mode, a missing key reads as 0, not authorised.
        return Settings.Secure.getInt(context.contentResolver, KEY_MINOR_AUTH_STATE, 0)
    }

    /**
     * Opens the system's minors verification; it answers in onActivityResult with request code
     * [REQUEST_MINOR_AUTH] (100 = verified, 101 = failed; extra "key_authentication_type").
     */
    @JvmStatic
    fun requestMinorAuth(activity: Activity) {
        // startActivityForResult delivers the answer to this activity's onActivityResult.
        activity.startActivityForResult(Intent(ACTION_MINOR_AUTH), REQUEST_MINOR_AUTH)
    }

    /** The system's simple (easy) mode with its larger, reduced UI is on. */
    @JvmStatic
    fun isSimpleMode(context: Context): Boolean {
        // Only exactly 1 counts, so a stored 2 reads as off here, unlike the minors value, where
        // any nonzero value is on.
        return Settings.System.getInt(context.contentResolver, KEY_SIMPLE_MODE, 0) == 1
    }

    /**
     * A restricted mode is on (minors or simple mode): jumps out to the market and its cards are
     * not offered then.
     */
    @JvmStatic
    fun isRestricted(context: Context): Boolean = isMinorMode(context) || isSimpleMode(context)

    /**
     * The minors-mode install confirmation was allowed: the installer goes on with the install
     * (result 100, as the guide's continue button).
     */
    @JvmStatic
    fun install(activity: Activity) {
        torvalix.ExtJumpHelper.setResultToInstaller(activity, false, true, false)
    }

    /**
     * The guide for minors is wanted: the minors mode is on, so GuideFragmentFactory picks a
     * minors page instead of the plain scanning guide.
     */
    @JvmStatic
    fun isEnhanceEnabled(context: Context): Boolean = isMinorMode(context)

    /**
     * The minors mode runs at its enhanced level ([MINOR_MODE_ENHANCED]): installs are closed
     * (EnhanceMinorsFragment only offers cancel); at the basic level they go on after a check.
     */
    @JvmStatic
    fun isMinorsEnhanced(context: Context): Boolean = getMinorMode(context) == MINOR_MODE_ENHANCED

    /** Opens the system's youth and family protection settings, when the system has them. */
    @JvmStatic
    fun openFamilyProtection(activity: Activity) {
        try {
            // A system with no handler for this action throws ActivityNotFoundException. It is
            // logged and ignored, so the caller's screen stays as it is.
            activity.startActivity(Intent(ACTION_FAMILY_PROTECTION))
        } catch (e: android.content.ActivityNotFoundException) {
            app.common.util.AppLog.warn("ActivityUtils", "no family protection page: ${e.message}")
        }
    }

    const val MINOR_MODE_ENHANCED = 2
    private const val ACTION_FAMILY_PROTECTION = "oplus.intent.action.FAMILY_PROTECTION"
    /** The activity can no longer show anything: finishing or destroyed. */
    @JvmStatic
    fun isActivityInvalid(activity: Activity?): Boolean {
        // Null counts as invalid, so callers can pass a reference that may have been cleared.
        return activity == null || activity.isFinishing || activity.isDestroyed
    }

    /** The context is an activity that is finishing or destroyed (other contexts stay valid). */
    @JvmStatic
    fun isContextInvalid(context: Context?): Boolean {
        // A non-activity context, such as the application's, is invalid only when null.
        return context == null || (context is Activity && isActivityInvalid(context))
    }

    private const val KEY_MINOR_AUTH_STATE = "minor_mode_auth_state"
    private const val KEY_SIMPLE_MODE = "simple_mode_enabled"
    private const val ACTION_MINOR_AUTH = "oplus.intent.action.MINOR_MODE_VERIFY"
    const val REQUEST_MINOR_AUTH = 999
}
