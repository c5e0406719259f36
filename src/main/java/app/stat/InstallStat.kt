/*
 * Reports where an install was launched from, and the install source together with its channel
 * permission state; both events use category "10002".
 */
package app.stat

import app.detail.util.InstallModeKeys
import app.detail.util.PreferenceHelper2
import com.nearme.common.util.AppUtil

object InstallStat {

    @JvmStatic
    fun reportLaunchFrom(caller: String?) {
        // A null caller is recorded as an empty l_from.
        val params = HashMap<String, String>()
        // 安装跳转来源
        params["l_from"] = caller?:""
        CdoStatManager.performSimpleEvent("10002", "221", params)
    }

    @JvmStatic
    fun reportInstallSource(
        caller: String,
        installTrackId: String,
        installSourcePkg: String,
        installSourceName: String,
        appOpMode: Int
    ) {
        // Combines the app op mode with the stored grant for the source package's install-mode
        // key. For example, appOpMode 0 gives "0" whatever is stored; any other mode gives "3"
        // with a stored grant and "2" without one.
        val channelPermission = InstallStatParams.getChannelPermission(
            appOpMode,
            PreferenceHelper2.isPermissionGranted(
                AppUtil.getAppContext(),
                InstallModeKeys.getInstallModeKey(installSourcePkg)
            )
        )
        val params = HashMap<String, String>()
        // 安装跳转来源
        params["l_from"] = caller
        // 来源包名
        params["channel_pkg"] = installSourcePkg
        // 来源应用名
        params["channel_name"] = installSourceName
        // 来源ID
        params["install_track_id"] = installTrackId
        // 安装应用的权限
        params["app_op_mode"] = appOpMode.toString()
        // 渠道授权状态
        params["channel_install_permission"] = channelPermission
        CdoStatManager.performSimpleEvent("10002", "220", params)
    }
}
