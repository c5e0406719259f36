/*
 * Takes a forwarded install request, checks that the calling package passes the launcher-signature
 * check, then rewrites the incoming intent and starts it again toward one of three screens.
 * onCreate turns away a missing intent or a failing caller with a cancel result. Otherwise
 * dispatchInstallRequest runs once: it tags the same intent object with the caller, a fresh track
 * id and the package URI (moved into an extra), then sets the target component.
 * FLAG_ACTIVITY_FORWARD_RESULT passes the target's result back to the original caller, which is
 * why this activity finishes right after starting it.
 */
package com.oplus.appdetail.model.entrance

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import app.caller.AppDetailInterceptor
import com.garberex.responsiveui.config.a_2
import com.oplus.appdetail.R
import com.oplus.appdetail.base.activity.BaseActivity
import com.oplus.appdetail.install.ActivityResultHelper
import com.oplus.appdetail.model.callintercept.CallInstallRestrictionUtil
import com.oplus.appdetail.model.callintercept.CallInterceptActivity
import com.oplus.appdetail.model.grant.InstallGrantActivity
import com.oplus.appdetail.modelv2.parsing.PackageParsingV2Activity
import app.common.util.AppLog
import app.stat.InstallStat.reportInstallSource
import app.stat.InstallStat.reportLaunchFrom
import app.detail.util.BrandUtils
import app.detail.util.InstallModeKeys
import app.detail.util.PreferenceHelper2
import java.util.UUID

/**
 *
 * 收到host的跳转请求,
 * 1.校验调用方
 * 2.修改跳转intent的数据和参数
 * 3.根据拦截状态、渠道和安装权限转发到对应页面
 */
class HostCompatibleActivity : BaseActivity() {

    override fun isOrientationSet(): Boolean {
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (BrandUtils.isResponsiveUiEnabled()) {
            //添加横竖屏兼容代码
            a_2.f(this).m(newConfig)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both early exits set a cancel result before finishing, so the caller gets a cancellation
        // rather than an empty OK result.
        if (intent == null) {
            reportLaunchFrom(null)
            AppLog.debug("appdetail", "HostCompatibleActivity launchIntent is null")
            ActivityResultHelper.setCancelResult(this)
            finish()
            return
        }
        val callerPackage: String? = AppDetailInterceptor.getCallerPackage(this)
        // Only a caller that passes this check reaches the dispatch step; every other caller is
        // reported, logged and cancelled.
        if (!AppDetailInterceptor.isSameSignatureAsLauncher(callerPackage)) {
            reportLaunchFrom(callerPackage)
            AppLog.warn("appdetail", "HostCompatibleActivity checkCallerSafe $callerPackage not pass")
            ActivityResultHelper.setCancelResult(this)
            finish()
            return
        }
        //allow
        dispatchInstallRequest(callerPackage!!)
        // The target was started with FLAG_ACTIVITY_FORWARD_RESULT, so finishing here does not
        // drop the result the caller is waiting for.
        finish()
    }

    /**
     * Every exit path, including the rejection paths in onCreate, closes with the same
     * stay/step-up-to-down transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.stay,
            R.anim.anim_common_style_step_up_to_down_transparent
        )
    }

    /**
     * The preference flag makes the white-list clearing a one-time step: the first call clears the
     * list and sets the flag, so later calls skip it.
     */
    private fun dispatchInstallRequest(callerPackage: String) {
        // 首次进入时静默清空群控白名单
        if (!PreferenceHelper2.getBoolean(
                this,
                "appdetail_key_clear_channel_white_list", false
            )
        ) {
            ChannelConfigSp.clearWhiteList()
            PreferenceHelper2.setBoolean(
                this,
                "appdetail_key_clear_channel_white_list",
                true
            )
            AppLog.debug("appdetail", "HostCompatibleActivity clear channelWhiteList")
        }
        // A missing extra gives MODE_DEFAULT, which is not MODE_ALLOWED, so such a request goes to
        // InstallGrantActivity unless an earlier branch takes it.
        val appOpMode = intent.getIntExtra("oplus_extra_app_op_mode", AppOpsManager.MODE_DEFAULT)
        val channelPkg = intent.getStringExtra("oplus_extra_pkg_name") ?: ""
        var channelName = ""
        val isFromPackageInstaller = TextUtils.equals("com.android.packageinstaller", channelPkg)
        // For the system package installer, this app's own name becomes the channel name and is
        // written back into the intent, so later screens read it like any other channel name.
        if (isFromPackageInstaller) {
            channelName = resources.getString(R.string.app_name)
            intent.putExtra("oplus_extra_channel_name", channelName)
        } else {
            channelName = intent.getStringExtra("oplus_extra_channel_name") ?: ""
        }
        // The id is a random UUID and the millisecond clock joined by "_", for example
        // "<uuid>_<millis>". The same id goes to the stat report, the log and the forwarded
        // intent.
        val installTrackId = "${UUID.randomUUID()}_${System.currentTimeMillis()}"
        reportInstallSource(callerPackage, installTrackId, channelPkg, channelName, appOpMode)
        AppLog.debug(
            "appdetail",
            "host handle jump installTrackId=${installTrackId}, channelPkg=$channelPkg" +
                    ", channelName=$channelName" +
                    ", appOpMode=$appOpMode"
        )

        //修改intent data和其他参数
        val launchIntent = intent
        val data = launchIntent.data
        // The package URI now travels only in the "srcPackageUri" extra, and the target screens
        // get an intent with no data.
        launchIntent.data = null
        launchIntent.putExtra("srcPackageUri", data)
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        launchIntent.putExtra("appDetailLaunchCaller", callerPackage)
        launchIntent.putExtra("installTrackId", installTrackId)

        // Below SDK 36 the restriction lookup is never made and the flag is always false.
        val isUninstallAllowed = if (Build.VERSION.SDK_INT >= 36 /* BAKLAVA */) {
            CallInstallRestrictionUtil.isInstallRestricted(channelPkg)
        } else {
            false
        }

        AppLog.debug("appdetail", "host call intercept status:" + isUninstallAllowed)

        val componentName: ComponentName
        // 安装应用阻止的选项按钮判断
        if (isUninstallAllowed) {
            componentName = ComponentName(this, CallInterceptActivity::class.java)
        } else if (isFromPackageInstaller) {
            componentName = ComponentName(this, PackageParsingV2Activity::class.java)
        } else if (appOpMode != AppOpsManager.MODE_ALLOWED) {
            componentName = ComponentName(this, InstallGrantActivity::class.java)
        } else {
            PreferenceHelper2.setBoolean(
                this,
                InstallModeKeys.getInstallModeKey(channelPkg),
                false
            )
            componentName = ComponentName(this, PackageParsingV2Activity::class.java)
        }
        launchIntent.component = componentName
        startActivity(launchIntent)
    }
}
