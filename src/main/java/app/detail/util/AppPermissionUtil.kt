/*
 * Holds the current install's two permission lists as process-wide state. Either init method fills
 * them, replacing whatever was there, and the getters hand out copies. Every read and write of the
 * lists locks the object, so a getter never sees a half-filled list.
 */
package app.detail.util

import com.oplus.appdetail.model.entrance.ChannelWhiteListHelper
import guidestate.CachedResultState
import guidestate.GuideState
import guidestate.HasGuide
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
        // The server's lists are taken as sent, duplicates included.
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
        // Without stored rules, every permission is treated as normal.
        val rules = PermissionHelper.getSensitivePermissionsRules() ?: emptyList<String>()
        // distinct() keeps the first of repeated names. For example, [A, B, A] with rules [B]
        // gives normal [A] and sensitive [B].
        for (perm in permissions.distinct()) {
            if (rules.contains(perm)) {
                sensitivePermissions.add(perm)
            } else {
                normalPermissions.add(perm)
            }
        }
    }

    /**
     * A copy, so the caller's list doesn't change on a later init.
     */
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

    /**
     * The guide page of this fetch state may be shown for the install's channel: the state carries
     * a server result (a guide page or a cached one) and the channel is not a whitelisted store.
     */
    @JvmStatic
    fun isGuideAllowed(state: GuideState?, channelPkg: String?): Boolean {
        // A null state matches neither type, so the result is false without consulting the
        // channel.
        val hasResult = state is HasGuide || state is CachedResultState
        return hasResult && !ChannelWhiteListHelper.getChannelStatus(channelPkg)
    }
}
