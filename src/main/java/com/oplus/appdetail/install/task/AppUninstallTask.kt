/*
 * Drives one app uninstall and reports each outcome through resultLiveData. The constructor reads
 * the package name, extras, multi-app flag and user id from the launching Intent. getRetainInfo
 * and runUninstallApp then make installer calls on Dispatchers.IO, and onUninstallFinished turns a
 * finish status into an UninstallResult. Results are posted with postValue, so callers observe
 * resultLiveData rather than receive return values. All installer queries go through
 * commonInterface, which takes a request Bundle and a reply Bundle.
 */
package com.oplus.appdetail.install.task

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.common.util.AppLog
import app.installer.ActionResult
import app.installer.RetainResult
import app.installer.UninstallFailure
import app.installer.UninstallResult
import com.android.packageinstaller.oplus.aidl.IAppInstaller
import com.nearme.common.util.AppUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppUninstallTask(intent: Intent, private val taskKey: String) {

    val resultLiveData: MutableLiveData<ActionResult> = MutableLiveData()

    var packageName: String? = null
        private set
    var extras: Bundle? = null
        private set
    private var multiApp: Boolean = false
    private var label: String = ""
    private var userId: Int = -1

    /**
     * An exception stops the reads where it occurs and leaves the later fields at their defaults.
     * The package name is the URI's scheme-specific part, so package:com.example.app gives
     * com.example.app.
     */
    init {
        runCatching {
            packageName = intent.data?.encodedSchemeSpecificPart
            extras = intent.extras
            multiApp = intent.getBooleanExtra("uninstall_multi_app", false)
            label = intent.getStringExtra("uninstall_multi_app_label").orEmpty()
            userId = intent.getIntExtra("userId", -1)
        }
    }

    val isMultiApp: Boolean
        get() = multiApp

    /**
     * A status of 0 posts success carrying that 0. Any other status is logged with the system
     * message and posts failure carrying the legacy status, or 0 when the Intent has no legacy
     * status.
     */
    fun onUninstallFinished(pkg: String?, statusCode: Int, intent: Intent) {
        if (statusCode != 0) {
            val statusMsg = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE")
            val legacyStatus = intent.getIntExtra("android.content.pm.extra.LEGACY_STATUS", 0)
            AppLog.warn(
                "appdetail_uninstall_task",
                "onUninstallFinished pkg=$pkg, statusCode=$statusCode, statusMsg=$statusMsg, " +
                        "legacyStatus=$legacyStatus"
            )
            resultLiveData.postValue(UninstallResult(pkg, false, legacyStatus))
        } else {
            AppLog.debug(
                "appdetail_uninstall_task",
                "onUninstallFinished success, pkg=$pkg,statusCode=$statusCode"
            )
            resultLiveData.postValue(UninstallResult(pkg, true, statusCode))
        }
    }

    /**
     * Posts one RetainResult per call; on an exception it only logs. A null installer posts an
     * empty result with recommendSwitch "0". The checks run in order and the first match wins:
     * multi-app, then app clone enabled, then a package reported as outside the uninstall config.
     * isRetainApp is true only when none of these match.
     */
    suspend fun getRetainInfo(installer: IAppInstaller?): Unit = withContext(Dispatchers.IO) {
        val localInstaller = installer ?: run {
            resultLiveData.postValue(RetainResult(false, false, "", "0", 0))
            return@withContext
        }

        runCatching {
            val apkPrescanSwitch =
                localInstaller.getSettingsProperty("oplus_customize_apk_prescan_switch")
            val pkgSize = getPackageSize(localInstaller)

            if (isMultiApp) {
                resultLiveData.postValue(
                    RetainResult(
                        isRetainApp = false,
                        isAppCloned = false,
                        retainText = "",
                        recommendSwitch = apkPrescanSwitch.toString(),
                        appTotalSize = pkgSize
                    )
                )
                return@withContext
            }

            val bundle = Bundle().apply { putString("packageName", packageName) }
            val reply = Bundle()

            if (localInstaller.commonInterface("isAppCloneEnabled", bundle, reply) &&
                reply.getBoolean("isAppCloneEnabled", false)
            ) {
                resultLiveData.postValue(
                    RetainResult(
                        isRetainApp = false,
                        isAppCloned = true,
                        retainText = "",
                        recommendSwitch = apkPrescanSwitch.toString(),
                        appTotalSize = pkgSize
                    )
                )
                return@withContext
            }

            // The reply is cleared between calls so a key left by the previous call cannot be read
            // as this call's answer.
            reply.clear()
            // If this call itself returns false, the check counts as passed and the code goes on
            // to fetch the retain text.
            if (localInstaller.commonInterface("isPkgInUninstallAppConfig", bundle, reply) &&
                !reply.getBoolean("inUninstallAppConfig", false)
            ) {
                resultLiveData.postValue(
                    RetainResult(
                        isRetainApp = false,
                        isAppCloned = false,
                        retainText = "",
                        recommendSwitch = apkPrescanSwitch.toString(),
                        appTotalSize = pkgSize
                    )
                )
                return@withContext
            }

            reply.clear()
            // A failed call or a missing key gives empty retain text, but the result still marks
            // the app as retained.
            val retainTips =
                if (localInstaller.commonInterface("getRetainInfoFromApp", bundle, reply)) {
                    reply.getString("retainInfoFromApp").orEmpty()
                } else {
                    ""
                }

            resultLiveData.postValue(
                RetainResult(
                    isRetainApp = true,
                    isAppCloned = false,
                    retainText = retainTips,
                    recommendSwitch = apkPrescanSwitch.toString(),
                    appTotalSize = pkgSize
                )
            )
        }.onFailure { throwable ->
            AppLog.warn(
                "appdetail_uninstall_task",
                "getRetainInfo error ${throwable.message}"
            )
        }
    }

    /**
     * A null installer posts UninstallFailure with no cause. A return value other than 1 posts a
     * failed UninstallResult with Int.MIN_VALUE as its code, while a return of 1 posts nothing
     * here. Exceptions are logged and posted as UninstallFailure carrying the throwable.
     */
    suspend fun runUninstallApp(installer: IAppInstaller?, callbackPending: IntentSender): Unit =
        withContext(Dispatchers.IO) {
            val localInstaller = installer ?: run {
                resultLiveData.postValue(UninstallFailure())
                return@withContext
            }

            runCatching {
                if (localInstaller.uninstallApp(packageName, callbackPending, extras) != 1) {
                    resultLiveData.postValue(
                        UninstallResult(packageName, false, Int.MIN_VALUE)
                    )
                }
            }.onFailure { throwable ->
                AppLog.warn(
                    "appdetail_uninstall_task",
                    "uninstallPkg=$packageName, uninstall fail: ${throwable.message}"
                )
                resultLiveData.postValue(UninstallFailure(throwable))
            }
        }

    /**
     * Uses the installer's reported size when it can and otherwise falls back to the length of the
     * base APK file. For example, ret true with onGetPackageSize 0 returns the APK length, and ret
     * true with 5000 returns 5000. An empty or null package name, or any exception such as an
     * unknown package, returns 0.
     */
    private fun getPackageSize(installer: IAppInstaller): Long {
        if (TextUtils.isEmpty(packageName)) {
            return 0L
        }

        return runCatching {
            val packageInfo = AppUtil.getAppContext().packageManager
                .getPackageInfo(packageName!!, 0)
            val appSize = File(packageInfo.applicationInfo.sourceDir).length()

            val data = Bundle().apply {
                putString("packageName", packageName)
                putBoolean("uninstall_multi_app", multiApp)
                putInt("userId", userId)
            }
            val reply = Bundle()

            val ret = installer.commonInterface("getPackageSize", data, reply)
            val packageSize = reply.getLong("onGetPackageSize", 0L)
            AppLog.debug(
                "appdetail_uninstall_task",
                "$packageName, getPackageSize: ret = $ret, size = $packageSize, userId:$userId"
            )

            if (ret && packageSize > 0) packageSize else appSize
        }.getOrElse { throwable ->
            AppLog.warn(
                "appdetail_uninstall_task",
                "getPackageSize error: ${throwable.message}"
            )
            0L
        }
    }
}
