/*
 * Reads the install-grant extras from the launching intent into fields that are read-only outside
 * the class. It also looks up whether the channel app was earlier remembered as forbidden. Parsing
 * happens once in the init block; a failure at any step is only logged, so fields not yet reached
 * keep their defaults.
 */
package com.oplus.appdetail.model.grant

import android.app.AppOpsManager
import android.content.Intent
import android.os.Process
import com.nearme.common.util.AppUtil
import app.common.util.AppLog
import app.detail.util.InstallModeKeys
import app.detail.util.PreferenceHelper2

/**
 * 安装权限参数接收类
 */
class InstallGrantParam(
    intent: Intent
) {
    /** 调用来源 */
    var caller: String = ""
        private set
    /** 任务 TrackId */
    var installTrackId: String = ""
        private set
    /** 渠道包名 */
    var channelPkg: String = ""
        private set
    /** 渠道应用名 */
    var channelName: String = ""
        private set
    /** Key */
    var spAppOpModeKey: String = ""
        private set
    /** 渠道App的Uid */
    var channelUid: Int = Process.INVALID_UID
        private set
    /** 渠道应用的安装权限状态 */
    var appOpMode: Int = AppOpsManager.MODE_DEFAULT
        private set
    /** 渠道应用是否被禁止安装 */
    var isInstallForbidden: Boolean = false
        private set

    init {
        try {
            // Missing string extras become empty strings, so later code never sees null.
            caller = intent.getStringExtra("appDetailLaunchCaller") ?: ""
            installTrackId = intent.getStringExtra("installTrackId") ?: ""
            channelPkg = intent.getStringExtra("oplus_extra_pkg_name") ?: ""
            channelName = intent.getStringExtra("oplus_extra_channel_name") ?: ""
            // An empty or missing name falls back to the installed app's label for channelPkg,
            // then to "Unknown" when no label is found.
            if (channelName.isEmpty()) {
                channelName = AppUtil.getApplicationName(AppUtil.getAppContext(), channelPkg) ?: "Unknown"
            }
            // Process.INVALID_UID (-1) stays when the caller supplied no originating uid.
            channelUid = intent.getIntExtra(
                Intent.EXTRA_ORIGINATING_UID,
                Process.INVALID_UID
            )
            appOpMode = intent.getIntExtra(
                "oplus_extra_app_op_mode", AppOpsManager.MODE_DEFAULT
            )
            // Same key that InstallGrantActivity writes on a checked reject, so a stored true here
            // makes the activity show the forbidden dialog next time.
            spAppOpModeKey = InstallModeKeys.buildInstallForbiddenKey(channelPkg)
            isInstallForbidden = PreferenceHelper2.isInstallForbidden(
                AppUtil.getAppContext(),
                spAppOpModeKey
                )
        } catch (e: Throwable) {
            // Only the message is logged and nothing is rethrown, so construction always
            // completes.
            AppLog.debug("appdetail_grant", "InstallGrantParam init error:" + e.message)
        }
        // Logged even after a failure, showing which fields kept their defaults.
        AppLog.debug("appdetail_grant", toString())
    }

    override fun toString(): String {
        return "InstallGrantParam{" +
                "caller=" + caller +
                "installTrackId=" + installTrackId +
                "channelPkg=" + channelPkg +
                ",channelName=" + channelName +
                ",channelUid=" + channelUid +
                ",spAppOpModeKey=" + spAppOpModeKey +
                ",appOpMode=" + appOpMode +
                ",isInstallForbidden=" + isInstallForbidden +
                '}'
    }
}
