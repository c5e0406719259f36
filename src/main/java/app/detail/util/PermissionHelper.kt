/*
 * Stores two permission settings in preferences: an integer version that defaults to 0, and a list
 * of rule strings kept as a JSON array. Reads decode the JSON back into a list and writes replace
 * the stored value; every read and write is logged.
 */
package app.detail.util

import app.common.util.AppLog
import app.detail.util.PreferenceHelper2 as PreferenceHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nearme.common.util.AppUtil
import java.util.ArrayList

object PermissionHelper {
    @JvmStatic
    fun getPermissionVersion(): Int {
        val version = PreferenceHelper.getInt(AppUtil.getAppContext(), "key_permission_version", 0)
        AppLog.info("PermissionHelper", "getPermissionVersion() version: $version")
        return version
    }

    @JvmStatic
    fun setPermissionVersion(version: Int) {
        AppLog.info("PermissionHelper", "setPermissionVersion() version: $version")
        PreferenceHelper.putInt(AppUtil.getAppContext(), "key_permission_version", version)
    }

    @JvmStatic
    fun getSensitivePermissionsRules(): ArrayList<String>? {
        var sensitivePermissionsRules: ArrayList<String>? = null
        val sensitivePermissionsRulesStr = PreferenceHelper.getString(
            AppUtil.getAppContext(),
            "key_permissions_rules",
            null
        )
        sensitivePermissionsRulesStr?.let {
            runCatching {
                // The TypeToken keeps the element type that erasure would drop, so Gson builds an
                // ArrayList<String>.
                val type = object : TypeToken<ArrayList<String>>() {}.type
                Gson().fromJson<ArrayList<String>?>(it, type)
            }.onSuccess {
                // Null is returned when the key is missing or the JSON cannot be parsed.
                sensitivePermissionsRules = it
            }.onFailure {
                AppLog.error("PermissionHelper", "解析错误: ${it.message}")
            }
        }
        AppLog.info("PermissionHelper", "getSensitivePermissionsRules() sensitivePermissionsRules: $sensitivePermissionsRules")
        return sensitivePermissionsRules
    }

    @JvmStatic
    fun setSensitivePermissionsRules(permissionsRules: List<String?>?) {
        // A null list leaves the stored rules untouched rather than clearing them.
        if (permissionsRules != null) {
            AppLog.info("PermissionHelper", "setSensitivePermissionsRules() permissionsRules is notNull: $permissionsRules")
            try {
                PreferenceHelper.putString(AppUtil.getAppContext(), "key_permissions_rules", Gson().toJson(permissionsRules))
            } catch (throwable: Throwable) {
                // A serialization or storage failure is printed and swallowed.
                throwable.printStackTrace()
            }
        } else {
            AppLog.info("PermissionHelper", "setSensitivePermissionsRules() permissionsRules is null")
        }
    }
}
