/*
 * Reads jump parameters from a launching Intent once, in the constructor, and exposes them
 * read-only: an install track id, the caller, the channel package, name and permission, and an
 * app-op mode. Missing values fall back to a generated stat tag, the channel package's application
 * name, an empty string or AppOpsManager.MODE_DEFAULT. A start time is set by markStartTime and
 * measured by getElapsedTime, so markStartTime must run first for a meaningful duration.
 */
package com.oplus.appdetail.modelv2.parsing

import android.app.AppOpsManager
import android.content.Intent
import android.text.TextUtils
import app.common.util.AppLog
import app.stat.CdoStatManager
import com.nearme.common.util.AppUtil

class ParsingExtJumpParam(intent: Intent) {
    private var startTime: Long = 0
    // trackId
    var installTrackId: String = ""
        /**
         * Each getter gets a JVM name so it does not clash with the explicit getX method of the
         * same signature below, and setters stay private so values change only during init.
         */
        @JvmName("installTrackIdValue") get
        private set
    // 跳转来源
    var launchCaller: String? = null
        @JvmName("launchCallerValue") get
        private set

    var channelPkg: String? = null
        @JvmName("channelPkgValue") get
        private set
    var channelName: String? = null
        @JvmName("channelNameValue") get
        private set
    var channelPermission: String = ""
        @JvmName("channelPermissionValue") get
        private set
    var appOpMode: Int = AppOpsManager.MODE_DEFAULT
        @JvmName("appOpModeValue") get
        private set

    companion object {
        private const val TAG = "appdetail_parsing"
    }

    /**
     * Any Throwable stops parsing at that point; fields assigned before it keep their values, the
     * rest keep their defaults, and the object is still built.
     */
    init {
        try {
            installTrackId = intent.getStringExtra("installTrackId")
                ?: CdoStatManager.createStatTagByCaller("")
            launchCaller = intent.getStringExtra("appDetailLaunchCaller")
            channelName = intent.getStringExtra("oplus_extra_channel_name")
            channelPkg = intent.getStringExtra("oplus_extra_pkg_name")
            appOpMode = intent.getIntExtra("oplus_extra_app_op_mode", AppOpsManager.MODE_DEFAULT)
            // A null or empty channel name is replaced by the application name looked up for
            // channelPkg.
            if (channelName.isNullOrEmpty()) {
                channelName = AppUtil.getApplicationName(AppUtil.getAppContext(), channelPkg)
            }
            channelPermission = intent.getStringExtra("channel_permission_by_user") ?: ""
            AppLog.warn(TAG, toString())
        } catch (e: Throwable) {
            AppLog.warn(TAG, "parsingExtJumpParam error: ${e.message}")
        }
    }

    fun isOpModeDefault(): Boolean = appOpMode == AppOpsManager.MODE_ALLOWED

    fun getAppOpMode(): Int {
        return appOpMode
    }

    fun getChannelName(): String? {
        return channelName
    }

    fun getChannelPermission(): String {
        return channelPermission
    }

    fun getChannelPkg(): String? {
        return channelPkg
    }

    fun getInstallTrackId(): String {
        return installTrackId
    }

    fun getLaunchCaller(): String? {
        return launchCaller
    }

    val elapsedTime: Long
        @JvmName("elapsedTimeValue") get() = getElapsedTime()

    fun getElapsedTime(): Long {
        // Before markStartTime is called startTime is 0, so this returns the current epoch time in
        // milliseconds rather than a duration.
        return System.currentTimeMillis() - startTime
    }

    fun isFromPackageInstaller(): Boolean {
        // TextUtils.equals accepts null, so a missing channelPkg yields false.
        return TextUtils.equals(channelPkg, "com.android.packageinstaller")
    }

    fun isInstallerOrDefaultMode(): Boolean {
        return isFromPackageInstaller() || isOpModeDefault()
    }

    fun markStartTime() {
        startTime = System.currentTimeMillis()
    }

    override fun toString(): String {
        return "ParsingExtJumpParam{ installTrackId=$installTrackId," +
            "launchCaller=$launchCaller,channelPkg=$channelPkg, " +
            "channelName=$channelName, appOpMode=$appOpMode, " +
            "channelPermission=$channelPermission }"
    }

}
