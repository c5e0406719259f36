/*
 * Both checks read device state on every call and cache nothing. The list check ends in false,
 * never an exception, for a blank name, an unreadable or absent setting, or no match.
 */
package ce

import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.nearme.common.util.AppUtil

/**
 * The system's 32-bit app support: whether 32-bit apps can run now, and which packages the
 * system lets run as 32-bit.
 */
object Sys32BitHelper {

    /** Comma-separated packages the system allows to run as 32-bit apps. */
    private const val KEY_32BIT_APP_LIST = "sys_32bit_app_list"

    /**
     * True when the device offers a 32-bit ABI, i.e. 32-bit support is switched on.
     */
    @JvmStatic
    fun isSys32BitActive(): Boolean = Build.SUPPORTED_32_BIT_ABIS.isNotEmpty()

    /**
     * True when [pkgName] is in the system's 32-bit app list.
     */
    @JvmStatic
    fun isIn32BitList(pkgName: String?): Boolean {
        if (pkgName.isNullOrEmpty()) return false
        val list = runCatching {
            Settings.Global.getString(AppUtil.getAppContext().contentResolver, KEY_32BIT_APP_LIST)
        }.getOrNull() ?: return false
        // Entries are trimmed, then compared exactly: "a.b, c.d" matches "c.d" but not "C.D" or
        // "c".
        return list.split(",").any { TextUtils.equals(it.trim(), pkgName) }
    }
}
