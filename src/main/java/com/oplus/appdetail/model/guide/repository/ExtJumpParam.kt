/*
 * Turns an app-detail jump Intent into a serializable set of fields. The init block reads the
 * extras first, because a non-blank installTrackId there switches on full-decouple mode and fixes
 * extJumpTag. In that mode, missing permissions and the icon come from AppInstallManager's parsed
 * APK result, looked up by that tag. Query parameters from the Intent data then fill the remaining
 * fields and settle extJumpTag and installId. netCacheId and apkFilePath are worked out each time
 * they are read, from whatever state the constructor left.
 */
package com.oplus.appdetail.model.guide.repository

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import app.common.util.AppLog
import app.stat.CdoStatManager
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.install.AppInstallManager
import java.io.Serializable

/**
 *  @desc  描述   跳转到应用详情页的参数
 * */
class ExtJumpParam(intent: Intent, val callerPkg: String?) : Serializable {

    companion object {
        private const val serialVersionUID = 1L
        private const val TAG = "ExtJumpParam"

        const val KEY_APP_ICON = "appIcon"
        const val KEY_APP_REQUIRE_PERMISSIONS = "appRequirePermissions"
        const val KEY_APP_FILE_PATH = "appFilePath"

        const val KEY_CHANNEL_PKG = "channelPkg"
        const val KEY_CHANNEL_NAME = "channelName"
        const val KEY_PKG = "pkgName"
        const val KEY_APP_VERSION_CODE = "appVersionCode"
        const val KEY_APP_VERSION_NAME = "appVersionName"
        const val KEY_APP_NAME = "appName"

        const val KEY_SAFE_RECOMMEND_SWITCH = "safeRecommendSwitch"
        const val KEY_IS_64_BIT = "is64Bit"
        const val KEY_INSTALL_ID = "installId"
        const val KEY_APK_SIGNATURE = "apkSignature"

        const val FLAG_APK_IS_64_BIT = "1"
        const val KEY_APP_HAS_LAUNCH = "appHasLaunch"
        const val KEY_APP_SIZE = "appSize"
        const val FLAG_APK_NO_LAUNCHER = "true"

        const val FLAG_SHOW_AUTO_DELETE_APK = "showAutoDeleteApk"
        const val AUTO_DELETE_APK_SWICTH = "autoDeleteApkSwitch"
        const val KEY_PACKAGE_URI = "mPackageUri"

        private const val INSTALLER_VERSION_WITH_FINISH = 10003
        const val KEY_INSTALLER_VERSION = "installerVersion"
    }

    var isSafeGuardMode: Boolean = false
    var notifyBatch: String? = null
    var notifyTime: String? = null
    var safeGuardSwitch: String? = null

    var appIcon: ByteArray? = null
    var appRequirePermissions: Array<String>? = null
    var appFilePath: String? = null
    var extJumpTag: String
    var installTrackId: String? = null
    var isFullDecouple: Boolean = false
    /**
     * Uses installTrackId when it is non-empty, otherwise installId. With track id "t1" the result
     * is "t1". Without one it is installId, which init sets to the tag when both ids are empty.
     */
    val netCacheId: String?
        get(){
           return if (!installTrackId.isNullOrEmpty()) installTrackId else installId

        }

    var appIconBitmap: Bitmap? = null

    var channelPkg: String? = null
    var channelName: String? = null
    private var installerVersion: String? = null
    var pkg: String? = null
    var appVerCode: String? = null
    var appVerName: String? = null
    var appName: String? = null

    var safeRecommendSwitch: String? = null
    var is64Bit: String? = null
    var appHasLaunch: String? = null
    var packageUri: String? = null
    var apkSignature: String? = null
    var appSize: Long = 0
    var showAutoDeleteApk: Boolean = false
    var autoDeleteApkSwith: Boolean = false
    var installId: String? = null
    // 全解耦下没有packageUri
    val apkFilePath: String?
        get() = runCatching {
                if (isFullDecouple) appFilePath else Uri.parse(packageUri).path
            }.getOrNull()

    init {
        // extJumpTag is non-null and must be assigned before the try block. If parsing throws, or
        // the Intent has no data and no track id, it stays "".
        extJumpTag = ""
        try {
            intent.extras?.let {
                appIcon = it.getByteArray(KEY_APP_ICON)
                appRequirePermissions = it.getStringArray(KEY_APP_REQUIRE_PERMISSIONS)
                appFilePath = it.getString(KEY_APP_FILE_PATH)
                // A blank installTrackId is dropped. A non-empty one becomes both extJumpTag and
                // installTrackId and turns on full-decouple mode, which the steps below depend on.
                it.getString("installTrackId")?.let { it2  ->
                    val tmp = if (TextUtils.isEmpty(it2)) null else it2
                    if (tmp != null){
                        extJumpTag = tmp
                        installTrackId = tmp
                        isFullDecouple = true
                    }
                }
            }
            // 内详长逻辑绘制处理，权限信息在内存中获取
            if (isFullDecouple && (appRequirePermissions == null || appRequirePermissions.isNullOrEmpty())){
                AppInstallManager.getParsedApkResult(extJumpTag)?.let {
                    appRequirePermissions = it.names
                    appIconBitmap = it.icon
                }
            }
            intent.data?.let {
                // 来自跳转的参数要使用getQueryParameter解析
                channelPkg = it.getQueryParameter(KEY_CHANNEL_PKG)
                channelName = it.getQueryParameter(KEY_CHANNEL_NAME)
                // A non-empty channelPkg replaces any channelName from the query with the locally
                // resolved application name.
                if (!channelPkg.isNullOrEmpty()) {
                    // 从pkg获取
                    channelName =
                        AppUtil.getApplicationName(AppUtil.getAppContext(), channelPkg)
                }

                pkg = it.getQueryParameter(KEY_PKG)
                appVerCode = it.getQueryParameter(KEY_APP_VERSION_CODE)
                appVerName = it.getQueryParameter(KEY_APP_VERSION_NAME)
                appName = it.getQueryParameter(KEY_APP_NAME)

                safeRecommendSwitch = it.getQueryParameter(KEY_SAFE_RECOMMEND_SWITCH)
                is64Bit = it.getQueryParameter(KEY_IS_64_BIT)
                appHasLaunch =
                    it.getQueryParameter(KEY_APP_HAS_LAUNCH)
                packageUri = it.getQueryParameter(KEY_PACKAGE_URI)
                apkSignature = it.getQueryParameter(KEY_APK_SIGNATURE)
                // appSize stays 0 when the parameter is absent, empty or not a valid long. For
                // example, "12MB" is ignored quietly by runCatching.
                it.getQueryParameter(KEY_APP_SIZE)?.let {  str ->
                    if (!TextUtils.isEmpty(str)){
                        kotlin.runCatching {
                            appSize = str.toLong()
                        }
                    }
                }
                // An absent parameter gives the default. "false" or "0", in any case, gives false,
                // and any other value gives true.
                showAutoDeleteApk = it.getBooleanQueryParameter(
                    FLAG_SHOW_AUTO_DELETE_APK, false)
                // 此开关默认是开启状态
                autoDeleteApkSwith = it.getBooleanQueryParameter(
                    AUTO_DELETE_APK_SWICTH, true)
                installerVersion = it.getQueryParameter(KEY_INSTALLER_VERSION)
                installId = it.getQueryParameter(KEY_INSTALL_ID)

                // 解析跳转参数后生成cdo_tag
                if (extJumpTag.isEmpty()) {
                    extJumpTag = if (installId.isNullOrEmpty() ) {
                        CdoStatManager.createStatTagByCaller(callerPkg)
                    } else {
                        installId!!
                    }
                }
                // 全解耦下没有installId。使用installTrackId。只有非全解耦时installId设置为extJumpTag的值
                if (installTrackId.isNullOrEmpty() && installId.isNullOrEmpty()) {
                    installId = extJumpTag
                    AppLog.debug(TAG, "ExtJumpParam ：" +
                        " 非全解耦且installId为空 设置installId = $installId")
                }
            }

            AppLog.debug(TAG, "init ExtJumpParam = $this")
        } catch (t: Throwable) {
            // Any failure is logged and swallowed. The object keeps the fields assigned before the
            // throw, and the rest keep their defaults.
            AppLog.warn(
                "appdetail_intercept",
                "parse intent fail, e = ${t.message}"
            )
        }
    }

    /**
     * Only the sizes of the icon and permission arrays are printed, not their contents, so the log
     * line stays short.
     */
    override fun toString(): String {
        return "ExtJumpParam{" +
                "channelPkg=" + channelPkg +
                ", pkg= " + pkg +
                ", appVerCode=" + appVerCode +
                ", appVerName=" + appVerName +
                ", appName=" + appName +
                ", installId=" + installId +
                "appIcon=" + appIcon?.size +
                ", appRequirePermissions=" + appRequirePermissions?.size +
                ", appSize=" + appSize +
                ", safeRecommendSwitch=" + safeRecommendSwitch +
                ", packageUri=" + packageUri +
                ", appFilePath=" + appFilePath +
                ", is64Bit=" + is64Bit +
                ", extJumpTag=" + extJumpTag +
                ", callerPkg=" + callerPkg +
                ", channelName=" + channelName +
                ",isFullDecouple=" + isFullDecouple +
                "showAutoDeleteApk=" + showAutoDeleteApk +
                "autoDeleteApkSwith=" + autoDeleteApkSwith +
                '}'
    }
}
