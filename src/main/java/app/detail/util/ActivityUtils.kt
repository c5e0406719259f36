package app.detail.util

import android.content.Context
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
}
