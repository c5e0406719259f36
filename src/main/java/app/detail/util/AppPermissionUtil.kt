package app.detail.util

import java.util.ArrayList

/**
 * The permission lists of the app being installed: sensitive and normal permissions, either as sent
 * by the server or split locally by the stored sensitive-permission rules ([PermissionHelper]).
 */
object AppPermissionUtil {
    private val sensitivePermissions = ArrayList<String>()
    private val normalPermissions = ArrayList<String>()

    /** Lists from the server replace the current ones; null counts as empty. */
    @JvmStatic
    @Synchronized
    fun initFromService(normal: List<String>?, sensitive: List<String>?) {
        normalPermissions.clear()
        sensitivePermissions.clear()
        normal?.let { normalPermissions.addAll(it) }
        sensitive?.let { sensitivePermissions.addAll(it) }
    }

    /** Splits the app's requested permissions by the stored sensitive-permission rules. */
    @JvmStatic
    @Synchronized
    fun initPermissionLists(permissions: Array<String>?) {
        normalPermissions.clear()
        sensitivePermissions.clear()
        if (permissions == null) return
        val rules = PermissionHelper.getSensitivePermissionsRules() ?: emptyList<String>()
        for (perm in permissions.distinct()) {
            if (rules.contains(perm)) {
                sensitivePermissions.add(perm)
            } else {
                normalPermissions.add(perm)
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun getSensitivePermissions(): List<String> = ArrayList(sensitivePermissions)

    @JvmStatic
    @Synchronized
    fun getNormalPermissions(): List<String> = ArrayList(normalPermissions)

    @JvmStatic
    fun getSensitivePermissionList(): List<String> = getSensitivePermissions()

    @JvmStatic
    fun getNormalPermissionList(): List<String> = getNormalPermissions()
}
