/*
 * Builds the parameter maps that the stat reporters attach to events, from grant, jump, APK and
 * uninstall parameter objects. Each builder returns a fresh HashMap filled through
 * StatMapHelper.put. The grant, jump and uninstall builders share putChannelPkgInfo, which looks
 * up the channel app's version on this device. buildJumpParams and updateInstallSessionTag also
 * write into the common map stored under the install track id, which reporters elsewhere read back
 * by tag.
 */
package app.stat

import app.detail.util.StatMapHelper
import app.installer.ApkInfo2
import app.installer.ApkRiskInfo
import app.uninstall.state.UninstallExtJumpParam
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.install.AppInstallManager
import com.oplus.appdetail.model.finish.JumpLaunchState
import com.oplus.appdetail.model.grant.InstallGrantParam
import com.oplus.appdetail.modelv2.parsing.ParsingExtJumpParam

object InstallStatParams {

    /**
     * 同步会话安装状态到Tag的公共统计参数
     */
    @JvmStatic
    fun updateInstallSessionTag(trackId: String?) {
        // A null or empty track id gives no tag to update, so nothing is written.
        if (trackId.isNullOrEmpty()) return
        CdoStatManager.updateCommonStatMapByTag(trackId, mapOf(
            "is_session_install" to if (AppInstallManager.isSourceSessionInstall(trackId)) "1" else "0"
        ))
    }

    /**
     * 构建授权页面参数
     */
    @JvmStatic
    fun buildGrantParams(installGrantParam: InstallGrantParam): Map<String, String> = HashMap<String, String>().apply {
        StatMapHelper.put(this, "l_from", installGrantParam.caller)
        putChannelPkgInfo(installGrantParam.channelPkg)
        StatMapHelper.put(this, "channel_name", installGrantParam.channelName)
        StatMapHelper.put(this, "install_track_id", installGrantParam.installTrackId)
        StatMapHelper.put(this, "app_op_mode", installGrantParam.appOpMode.toString())
    }

    /**
     * 构建跳转参数（从 JumpLaunchState 提取）
     */
    @JvmStatic
    fun buildExtJumpParams(extJumpParamHelper: JumpLaunchState): Map<String, String> = extJumpParamHelper.extParam.let { extParam ->
        HashMap<String, String>().apply {
            StatMapHelper.put(this, "ext_p_k", extParam.pkgName)
            StatMapHelper.put(this, "ext_app_name", extParam.appName)
            StatMapHelper.put(this, "channel_pkg", extParam.channelPkg)
            StatMapHelper.put(this, "ext_ver_code", extParam.appVersionCode)
            StatMapHelper.put(this, "ext_app_size", extParam.appSize.toString())
            StatMapHelper.put(this, "install_id", extParam.installId)
            StatMapHelper.put(this, "install_track_id", extJumpParamHelper.installTrackId)
            // Runs after the fixed keys, letting the track parameters add their own entries to the
            // same map.
            extJumpParamHelper.trackParam.fillStatMap(this)
        }
    }

    /**
     * 构建APK信息参数
     */
    @JvmStatic
    fun buildApkParams(apkInfo: ApkInfo2, apkRiskInfo: ApkRiskInfo): Map<String, String> = HashMap<String, String>().apply {
        // All keys come from apkInfo except ext_is_64_bit, taken from apkRiskInfo, and
        // ext_install_type. ext_install_type is "1" when the package already has a version code
        // above 0 on this device, and "0" otherwise.
        StatMapHelper.put(this, "app_file_path", apkInfo.apkPath)
        StatMapHelper.put(this, "ext_app_name", apkInfo.appLabel)
        StatMapHelper.put(this, "ext_p_k", apkInfo.packageName)
        StatMapHelper.put(this, "ext_app_size", apkInfo.apkSize)
        StatMapHelper.put(this, "ext_ver_code", apkInfo.versionCode)
        StatMapHelper.put(this, "ext_ver_name", apkInfo.versionName)
        StatMapHelper.put(this, "safe_recommend_switch", apkInfo.safeRecommendSwitch)
        StatMapHelper.put(this, "ext_is_64_bit", apkRiskInfo.is64Bit)
        StatMapHelper.put(this, "install_id", apkInfo.installId)
        // 安装类型 1=覆盖安装 0=新安装
        put("ext_install_type", if (AppUtil.getAppVersionCode(AppUtil.getAppContext(), apkInfo.packageName) > 0) "1" else "0")
    }

    /**
     * 构建统计参数
     */
    @JvmStatic
    fun buildJumpParams(jumpParam: ParsingExtJumpParam): Map<String, String> = HashMap<String, String>().apply {
        StatMapHelper.put(this, "l_from", jumpParam.launchCaller)
        putChannelPkgInfo(jumpParam.channelPkg)
        StatMapHelper.put(this, "channel_name", jumpParam.channelName)
        StatMapHelper.put(this, "install_track_id", jumpParam.installTrackId)
        // The tag's common map is updated here, before channel_install_permission is added. At
        // this call the map holds only l_from, the channel package info, channel_name and
        // install_track_id.
        CdoStatManager.updateCommonStatMapByTag(jumpParam.installTrackId, this)
        // 渠道授权状态
        StatMapHelper.put(this, "channel_install_permission", jumpParam.channelPermission)
    }

    /**
     * 构建Uninstall参数
     */
    @JvmStatic
    fun buildExtParams(extJumpParam: UninstallExtJumpParam): Map<String, String> = HashMap<String, String>().apply {
        // The uninstall jump tag is stored under install_track_id, the same key the install
        // builders use.
        StatMapHelper.put(this, "install_track_id", extJumpParam.getExtJumpTag())
        putChannelPkgInfo(extJumpParam.getChannelPkg())
        StatMapHelper.put(this, "channel_name", extJumpParam.getChannelName())
        StatMapHelper.put(this, "ext_p_k", extJumpParam.getAppPkgName())
        StatMapHelper.put(this, "ext_app_name", extJumpParam.getAppName())
        StatMapHelper.put(this, "ext_ver_code", extJumpParam.getAppVerCode())
        StatMapHelper.put(this, "ext_ver_name", extJumpParam.getAppVerName())
        StatMapHelper.put(this, "ext_app_size", extJumpParam.getAppSize().toString())
    }

    @JvmStatic
    fun MutableMap<String, String>.putChannelPkgInfo(channelPkg: String?) {
        StatMapHelper.put(this, "channel_pkg", channelPkg)
        // channel_pkg is put before this check, so the key is attempted even for a null or empty
        // package, while the version lookups are skipped.
        if (channelPkg.isNullOrEmpty()) return
        // The version code is added only when the lookup returns a value above 0, and the version
        // name only when it is non-empty. Otherwise only channel_pkg is contributed.
        AppUtil.getAppVersionCode(AppUtil.getAppContext(), channelPkg).takeIf { it > 0 }?.let {
            StatMapHelper.put(this, "channel_pkg_ver_code", it.toString())
        }
        AppUtil.getAppVersionName(AppUtil.getAppContext(), channelPkg).takeIf { !it.isNullOrEmpty() }?.let {
            StatMapHelper.put(this, "channel_pkg_ver_name", it)
        }
    }

    /**
     * Maps to the channel_install_permission codes. appOpMode 0 is checked first and yields "0"
     * regardless of permissionGranted. For example, appOpMode 1 gives "3" when permissionGranted
     * is true and "2" when it is false.
     */
    @JvmStatic
    fun getChannelPermission(appOpMode: Int, permissionGranted: Boolean): String = when {
        // 渠道授权状态
        appOpMode == 0 -> "0"
        permissionGranted -> "3"
        else -> "2"
    }
}
