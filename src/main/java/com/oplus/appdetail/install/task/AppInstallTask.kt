/*
 * Drives one package install request through staging, parsing and installing by calling a remote
 * IAppInstaller and reporting each outcome as an OperationResult. The init block sorts the launch
 * intent into a source type (package file URI, existing install session, or an already present
 * package) and keeps its extras as the bundle handed to the installer. The code relies on a call
 * order: runInstallStaging sets apkFilePath, runParsingApk reads it and switches targetInstallType
 * to 1, and createSession, reCreateSession and runInstallApp act on that type. Results are posted
 * to serviceProcessLiveData for the main process, and install results also go to every registered
 * InstallResultCallback. The class is itself the binder client that the installer calls back
 * through onStagingFinished.
 */
package com.oplus.appdetail.install.task

import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.android.packageinstaller.oplus.aidl.IAppInstaller
import com.android.packageinstaller.oplus.aidl.IAppInstallerClient
import com.nearme.common.util.AppUtil
import com.nearme.common.util.StringResourceUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.install.InstallResultCallback

import app.detail.util.BitmapUtils
import app.common.util.AppLog
import app.installer.ApkInfo2
import app.installer.ApkRiskInfo
import app.installer.IconData
import app.installer.InstallFailure
import app.installer.InstallResult
import app.installer.OperationResult
import app.installer.ParsingResult
import app.installer.StagingResult
import app.ui.toast.ToastHelper

import java.io.File
import java.util.HashSet
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 单个安装任务
 * @param launchIntent 安装请求的intent
 * @param installTrackId  安装埋点使用的id
 */
class AppInstallTask(launchIntent: Intent, val installTrackId: String, isAdb: Boolean = false) :
    IAppInstallerClient.Stub() {

    /**
     * Job that creates and fills the recreated session; runInstallApp joins it before committing,
     * and reCreateSession and releaseTask cancel it.
     */
    var writeSessionJob: Job? = null

    /**
     * Set by runParsingApk so that releaseTask can cancel an unfinished parse.
     */
    var apkParsingJob: Job? = null

    /**
     * Path of the staged APK, filled by onStagingFinished, by the session branch of
     * runInstallStaging or by parseExistingPackage; parsing, session writing and cache clearing
     * all read it.
     */
    var apkFilePath: String? = null

    /**
     * Comes from the staging bundle; when true, runClearCacheAndSourceApk deletes files only after
     * a completed install with the clear switch on.
     */
    var isShowAutoDeleteApk = false

    /**
     * Byte size read from the parse bundle; it stays 0 if parsing never ran, and 0 suppresses the
     * deletion toast.
     */
    var apkFileSize = 0L

    /**
     * Set from every posted ParsingResult, including a failed one that carries an empty ApkInfo2;
     * used in logs and in the ADB cancel broadcast.
     */
    var installPackageName: String? = null

    /**
     * Wall-clock milliseconds taken when runInstallApp starts; elapsedTime and onInstallFinished
     * subtract it to report the time cost.
     */
    var installStartRecord = 0L

    /**
     * When non-empty it replaces apkFilePath as the file written or installed (see
     * getTargetApkFile); reCreateSession sets it, and null or empty there restores apkFilePath.
     */
    var apkDiffFilePath: String? = null

    /**
     * Written by the run methods on IO threads and read by releaseTask, so it is volatile to make
     * each write visible across threads.
     */
    @Volatile
    var curTaskStage: InstallTaskStage = InstallTaskStage.DefaultStaging

    //Service子进程安装任务状态，需要发起到主进程，主进程读取这里的状态
    val serviceProcessLiveData = MutableLiveData<OperationResult>()

    // 启动安装的命令类型：0 安装包文件，1 会话，2 已存在的包
    var sourceInstallType = 0

    // source session的会话id
    var sourceSessionId = -1

    /**
     * -1 means no live recreated session; runInstallApp commits this session when it is valid and
     * otherwise falls back to installing by file path.
     */
    var recreatedSessionId = -1

    /**
     * Held in a set, so a callback that is equal to one already registered is added only once and
     * notified once per result.
     */
    private val installResultCallbacks = HashSet<InstallResultCallback>()

    // source project安装包的 uri
    var sourcePackageUri: Uri? = null

    // source pm install的时候，它的 存在appPkgName
    var existingPackageName: String? = null

    // 目标的命令类型
    @Volatile
    var targetInstallType = 0

    /**
     * The launch intent's extras, passed to createSession and installApp; if the intent had no
     * extras this is null, and the flag write and package source mark are then skipped.
     */
    var taskBundle: Bundle? = null

    /**
     * Given by the constructor; together with adbApkPath it decides whether trySendCancelAdb
     * broadcasts anything.
     */
    var isAdbInstall: Boolean = false
    /**
     * Read from the intent's apkPath extra only for ADB installs, otherwise left null.
     */
    var adbApkPath: String? = null

    /**
     * Sorts the intent: the confirm-install action gives type 1 with the session id, the package
     * scheme plus the install-package action gives type 2 with the package name, and anything else
     * stays type 0. For example, a srcPackageUri of package:com.example.app gives
     * existingPackageName com.example.app.
     */
    init {
        try {
            // The as? cast turns a missing extra, or one that is not a Uri, into null instead of
            // throwing.
            sourcePackageUri = launchIntent.getParcelableExtra<Parcelable>("srcPackageUri") as? Uri
            if (TextUtils.equals(
                    launchIntent.action,
                    "android.content.pm.action.CONFIRM_INSTALL"
                )
            ) {
                // A missing extra leaves -1, the same value as "no session".
                sourceSessionId = launchIntent.getIntExtra(
                    "android.content.pm.extra.SESSION_ID", -1
                )
                sourceInstallType = 1
            } else if (TextUtils.equals(
                    "package",
                    launchIntent.scheme
                ) && TextUtils.equals(
                    "android.intent.action.INSTALL_PACKAGE", launchIntent.action
                )
            ) {
                // Taken from the srcPackageUri extra, not from the intent data, so a missing extra
                // leaves the name null.
                existingPackageName = sourcePackageUri?.schemeSpecificPart
                sourceInstallType = 2
            }
            // Starts out equal to the source type; runParsingApk may later change it to 1 while
            // sourceInstallType keeps the original.
            targetInstallType = sourceInstallType
            taskBundle = launchIntent.extras
            // 默认附加的安装标志位
            val pmFlags = launchIntent.extras?.getInt("installFlags")
                ?: 0x400000
            // The flag is forced on whatever the caller sent. For example, installFlags 0x2
            // becomes 0x400002, and extras without the key give 0 OR 0x400000.
            taskBundle?.putInt("installFlags", pmFlags.or(0x400000))
            this.isAdbInstall = isAdb
            if (isAdb) {
                adbApkPath = launchIntent.getStringExtra("apkPath")
            }
            AppLog.debug("appdetail_install_task", "sourceInstallType = $sourceInstallType")
        } catch (t: Throwable) {
            // Debuggable builds rethrow so that setup errors surface; other builds log and keep
            // whatever fields were set before the failure.
            if (AppUtil.isDebuggable(AppUtil.getAppContext())) throw t
            AppLog.warn("appdetail_install_task", "initial task error: ${t.message}")
        }
    }

    /**
     * 安全处理的放弃
     * @receiver IAppInstaller
     */
    private fun IAppInstaller.abandonSessionSafely() =
        runCatching {
            // The -1 guard skips the remote call when no session exists, and runCatching swallows
            // remote errors; recreatedSessionId is left as it was, because the next
            // createAndStartSessionJob overwrites it.
            if (recreatedSessionId != -1) {
                abandonSession(recreatedSessionId)
            }
        }

    /**
     * 创建和启动会话作业
     * @param installer IAppInstaller
     */
    private suspend fun CoroutineScope.createAndStartSessionJob(installer: IAppInstaller) =
        withContext(Dispatchers.IO) {
            // Launched in the receiver scope, so the job is a child of the caller's withContext
            // block (in createSession or reCreateSession), which suspends until the write finishes
            // or is cancelled.
            writeSessionJob = this@createAndStartSessionJob.launch {
                runCatching {
                    // 创建会话
                    recreatedSessionId = installer.createSession(taskBundle)
                    // 写入会话
                    val resp = installer.writeSession(recreatedSessionId, getTargetApkFile())
                    // A response of 1 counts as success. Any other value abandons the session and
                    // resets the id to -1, so runInstallApp later installs by file path instead.
                    if (resp == 1) {
                        ToastHelper.showToast(AppUtil.getAppContext(), "写入会话成功：$recreatedSessionId")
                    } else {
                        ToastHelper.showToast(AppUtil.getAppContext(), "写入会话失败：$recreatedSessionId")
                        installer.abandonSession(recreatedSessionId)
                        recreatedSessionId = -1
                    }
                }.onFailure {
                    AppLog.warn("appdetail_install_task", "session job error ${it.message}")
                    // 取消
                    if (it is CancellationException && recreatedSessionId != -1) {
                        installer.abandonSession(recreatedSessionId)
                        recreatedSessionId = -1
                        ToastHelper.showToast(AppUtil.getAppContext(), "会话任务被取消")
                    }
                }.onSuccess {
                    AppLog.warn("appdetail_install_task", "sessionJob complete")
                }
            }
            writeSessionJob?.start()
        }

    /**
     * Calls each registered callback with the result and installTrackId; postInstallState calls it
     * for InstallResult values, and onInstallFinished calls it directly.
     */
    private fun dispatchInstallCallbacks(result: OperationResult) {
        if (installResultCallbacks.isNotEmpty()) {
            AppLog.warn(
                "appdetail_install_task",
                "dispatchInstallCallbacks  callbackListSize=${installResultCallbacks.size}"
            )
            installResultCallbacks.forEach { callback ->
                callback.onResult(result, installTrackId)
            }
        }
    }

    /**
     * 解析已存在的程序
     * @param installer IAppInstaller
     * @return IconData?
     */
    private fun parseExistingPackage(installer: IAppInstaller): IconData? {
        // With no package name nothing is posted and null is returned, so the caller's icon
        // callback does not run.
        if (TextUtils.isEmpty(existingPackageName)) return null
        var result: IconData? = null
        try {
            // 读取预扫描开关
            val oplusPropertyResult =
                installer.getSettingsProperty("oplus_customize_apk_prescan_switch")

            val packageManager = AppUtil.getAppContext().packageManager
            // MATCH_UNINSTALLED_PACKAGES lets the lookup also find packages the system knows about
            // that are not currently installed; GET_PERMISSIONS fills requestedPermissions for
            // IconData.
            val packageInfo = packageManager.getPackageInfo(
                existingPackageName!!,
                PackageManager.GET_PERMISSIONS or PackageManager.MATCH_UNINSTALLED_PACKAGES
            )
            // The installed APK is used as it is, with no copy, so its source directory becomes
            // the path later installs and cache clearing use.
            apkFilePath = packageInfo.applicationInfo.sourceDir
            // 直接使用该包
            val apkInfo = ApkInfo2()
            apkInfo.packageName = packageInfo.applicationInfo.packageName
            apkInfo.appLabel = packageManager.getApplicationLabel(
                packageInfo.applicationInfo
            ).toString()
            apkInfo.versionCode = packageInfo.versionCode.toString()
            apkInfo.versionName = packageInfo.versionName
            if (!TextUtils.isEmpty(apkFilePath)) {
                // The size is the file length in bytes, as a string; an empty path leaves apkSize
                // unset.
                apkInfo.apkSize = File(apkFilePath!!).length().toString()
            }
            apkInfo.apkPath = apkFilePath
            apkInfo.safeRecommendSwitch = oplusPropertyResult.toString()
            val icDrawable = packageInfo.applicationInfo.loadIcon(packageManager)
            val icon = BitmapUtils
                .drawableToBitmap(icDrawable)
            result = IconData(icon, packageInfo.requestedPermissions)
            postInstallState(
                ParsingResult(true, apkInfo, ApkRiskInfo())
            )
        } catch (t: Throwable) {
            // Any failure, including an unknown package, posts a failed ParsingResult with empty
            // info and returns null.
            postInstallState(
                ParsingResult(false, ApkInfo2(), ApkRiskInfo())
            )
        }
        return result
    }

    /**
     * 获取Targe apk文件
     * @return String?
     */
    fun getTargetApkFile(): String? {
        // The diff file wins when it is non-empty. For example, apkFilePath /a.apk with diff
        // /a.diff gives /a.diff, and with an empty diff gives /a.apk.
        val targetApkFile = if (apkDiffFilePath.isNullOrEmpty()) {
            apkFilePath
        } else {
            apkDiffFilePath
        }
        AppLog.debug("appdetail_install_task", "targetApkFile: $targetApkFile")
        return targetApkFile
    }

    /**
     * 获取用时
     * @return Long
     */
    private val elapsedTime: Long
        get() {
            val delta = System.currentTimeMillis() - installStartRecord
            // A negative delta, such as after the clock was set back, is reported as -1 instead of
            // a negative cost.
            return if (delta < 0) -1 else delta
        }

    /**
     * 安装父apk的图标
     * @param installer IAppInstaller
     * @param apkFilePath String?
     * @return Bitmap?
     */
    private fun parseApkIcon(installer: IAppInstaller, apkFilePath: String?): Bitmap? {
        return runCatching {
            // A null icon from the installer skips run and returns null; only an exception falls
            // back to the default activity icon.
            installer.parsePackageIcon(apkFilePath)?.run {
                // 图标限制一下大小
                BitmapUtils.limitBitmapSize(this)
            }
        }.getOrElse {
            BitmapUtils
                .drawableToBitmap(AppUtil.getAppContext().packageManager.defaultActivityIcon)
        }
    }

    /**
     * 同步状态到主进程
     * @param result OperationResult
     */
    private fun postInstallState(result: OperationResult) {
        // Every state passes through here: parsing records the package name, install results also
        // reach the callbacks, and every result is posted. postValue may be called from any
        // thread, and several posts before the main thread runs deliver only the last one.
        if (result is ParsingResult) {
            installPackageName = result.apkInfo.packageName
        }
        if (result is InstallResult) {
            dispatchInstallCallbacks(result)
        }
        serviceProcessLiveData.postValue(result)
    }

    /**
     * 创建会话的任务
     */
    suspend fun createSession(installer: IAppInstaller?) {
        // Only target type 1 (a session source, or any source after a successful parse) builds a
        // new session; other types do nothing, and a null installer posts InstallFailure.
        withContext(Dispatchers.IO) {
            if (installer == null) {
                postInstallState(InstallFailure())
            } else {
                when (targetInstallType) {
                    1 -> createAndStartSessionJob(installer)
                    else -> Unit
                }
            }
        }
    }

    /**
     * 安装结束==>同步结果
     * @param code Int
     * @param extra Intent?
     */
    fun onInstallFinished(code: Int, extra: Intent?) {
        // Unlike elapsedTime this delta is not clamped, so it can be negative.
        val delta = System.currentTimeMillis() - installStartRecord
        AppLog.warn(
            "appdetail_install_task",
            "$installTrackId, onInstallFinished returnCode = $code"
        )
        // Status 0 is success; the package name is read from the result intent, and on failure its
        // status message is kept instead.
        val installResult = if (code == 0) {
            val packageName = extra?.getStringExtra(
                "android.content.pm.extra.PACKAGE_NAME"
            )
            InstallResult(true, code, delta, packageName, apkDiffFilePath)
        } else {
            val message = extra?.getStringExtra("android.content.pm.extra.STATUS_MESSAGE")
            AppLog.warn("appdetail_install_task", "installFailed code = $code, msg = $message")
            InstallResult(false, code, delta, null, apkDiffFilePath, message)
        }
        // Posted straight to the LiveData, not through postInstallState, so installPackageName is
        // not touched here.
        serviceProcessLiveData.postValue(installResult)
        dispatchInstallCallbacks(installResult)
    }

    /***
     * 暂存工作结束
     */
    override fun onStagingFinished(status: Boolean, bundle: Bundle?) {
        // Called back by the installer through the binder after installStaging; a missing apkPath
        // leaves apkFilePath null, and that state is only logged.
        apkFilePath = bundle?.getString("apkPath")
        // A missing bundle or key means the auto-delete hint is off.
        isShowAutoDeleteApk = bundle?.getBoolean("showAutoDeleteApk") ?: false
        if (apkFilePath.isNullOrEmpty()) {
            AppLog.warn("appdetail_install_task", "onStagingFinished filePath isNullOrEmpty")
        }
        serviceProcessLiveData.postValue(
            StagingResult(
                status,
                apkFilePath,
                isShowAutoDeleteApk
            )
        )
        AppLog.debug(
            "appdetail_install_task",
            "$installTrackId, onStagingFinished status = $status, apkPath = $apkFilePath, showAutoDeleteApk = ${isShowAutoDeleteApk}"
        )
    }

    /**
     * 重新创建会话
     * @param apkDiffFilePath String
     * @param installer IAppInstaller
     */
    suspend fun reCreateSession(apkDiffFilePath: String?, installer: IAppInstaller) {
        withContext(Dispatchers.IO) {
            // The diff path is stored before the empty check, so passing null or empty clears an
            // earlier diff and returns without touching the session.
            this@AppInstallTask.apkDiffFilePath = apkDiffFilePath
            if (apkDiffFilePath.isNullOrEmpty()) {
                return@withContext
            }
            when (targetInstallType) {
                1 -> {
                    // Cancelling and waiting lets the old job's cancellation handler abandon its
                    // session before the new one is created.
                    writeSessionJob?.let {
                        if (it.isActive) {
                            it.cancelAndJoin()
                        }
                    }
                    // Covers a session left over from a write that had already finished, which the
                    // cancellation handler would not have abandoned.
                    installer.abandonSessionSafely()
                    createAndStartSessionJob(installer)
                }
                else -> return@withContext
            }
        }
    }

    /**
     * 释放任务，一般是取消的时候调用
     * @param installer IAppInstaller?
     */
    suspend fun releaseTask(installer: IAppInstaller?): Result<Unit> {
        return withContext(Dispatchers.IO) {
            // Any exception is returned inside the Result instead of being thrown to the caller.
            runCatching {
                // 解析任务终止
                if (curTaskStage == InstallTaskStage.ParseStaging) {
                    apkParsingJob?.cancelAndJoin()
                    writeSessionJob?.cancelAndJoin()
                    if (recreatedSessionId != -1) {
                        installer?.abandonSession(recreatedSessionId)
                    }
                }
                if (sourceInstallType == 1) {
                    // For a source session, the original session id gets a false permission
                    // result.
                    installer?.setPermissionsResult(sourceSessionId, false)
                }
            }
        }
    }

    suspend fun runClearCacheAndSourceApk(
        installer: IAppInstaller?,
        toastMsg: String? = null,
        isApkClearSwitchOpen: Boolean = true,
        isInstallComplete: Boolean = false
    ) {
        withContext(Dispatchers.IO) {
            // A null installer makes this a no-op.
            installer ?: return@withContext
            // With the auto-delete hint shown, deletion needs both the switch on and a completed
            // install; without the hint it always proceeds. For example, hint shown, switch on and
            // install not complete returns early.
            if (isShowAutoDeleteApk && (!isApkClearSwitchOpen || !isInstallComplete)) {
                return@withContext
            }
            runCatching {
                installer.clearCacheApkAndSourceApk(sourcePackageUri, apkFilePath)
            }.exceptionOrNull()?.let {
                AppLog.warn("appdetail_install_task", "clearCacheAndSourceApk failed: ${it.message}")
            }.also {
                // The toast appears only if clearing threw nothing, the hint and switch were on,
                // the install completed, a message was given and the size is positive; toastMsg is
                // formatted with the readable size string.
                if (it == null && isShowAutoDeleteApk && isApkClearSwitchOpen && isInstallComplete
                    && !toastMsg.isNullOrEmpty() && apkFileSize > 0
                ) {
                    // 提示删除apk缓存
                    val size = StringResourceUtil.getSizeStringEx(apkFileSize)
                    ToastUtil.getInstance(AppUtil.getAppContext())
                        .showQuickToast(String.format(toastMsg, size))
                }
            }
        }
    }

    /**
     * 启动安装
     */
    suspend fun runInstallApp(installer: IAppInstaller?, sender: IntentSender) {
        return withContext(Dispatchers.IO) {
            // Set before the null check, so releaseTask treats the task as past parsing even if
            // installing fails at once.
            curTaskStage = InstallTaskStage.InstallStaging
            if (installer == null) {
                InstallFailure().run {
                    postInstallState(this)
                    dispatchInstallCallbacks(this)
                }
            } else {
                // Starts the clock that every InstallResult time cost below is measured from.
                installStartRecord = System.currentTimeMillis()
                AppLog.warn("appdetail_install_task", "runInstallApp")
                // Existing packages skip sessions and files; a return code of 1 is reported as
                // success, and an exception becomes failure code Int.MIN_VALUE.
                if (targetInstallType == 2) {
                    // 使用现有程序安装
                    runCatching {
                        AppLog.warn(
                            "appdetail_install_task",
                            "start install existing pkg"
                        )
                        installer.installExistingPackage(
                            existingPackageName
                        )
                    }.onSuccess { installResultCode ->
                        postInstallState(
                            InstallResult(
                                isSuccess = installResultCode == 1,
                                resultCode = installResultCode,
                                timeCost = elapsedTime
                            )
                        )
                    }.onFailure {
                        AppLog.warn(
                            "appdetail_install_task",
                            "installExistingPkg $installPackageName error ${it.message}"
                        )
                        postInstallState(
                            InstallResult(
                                isSuccess = false,
                                resultCode = Int.MIN_VALUE,
                                timeCost = elapsedTime
                            )
                        )
                    }
                    return@withContext
                }
                // Type 1 waits for the session writer first, so recreatedSessionId is settled
                // before deciding between committing and installing by file.
                when (targetInstallType) {
                    1 -> runCatching {
                        writeSessionJob?.join()
                        if (recreatedSessionId != -1) {
                            AppLog.warn(
                                "appdetail_install_task",
                                "start commit session"
                            )
                            // A commit result other than 1 abandons the session and posts a
                            // failure; when the commit succeeds nothing is posted here.
                            val ret = installer.commitSession(recreatedSessionId, sender)
                            if (ret != 1) {
                                ToastHelper.showToast(AppUtil.getAppContext(), "会话提交失败")
                                installer.abandonSession(recreatedSessionId)
                                postInstallState(
                                    InstallResult(
                                        isSuccess = false,
                                        resultCode = Int.MIN_VALUE,
                                        timeCost = elapsedTime
                                    )
                                )
                            }
                        } else {
                            // Reached when no session is held, for example after a write failure
                            // reset the id to -1.
                            AppLog.warn(
                                "appdetail_install_task",
                                "start install by file path"
                            )
                            val ret = installer.installApp(
                                getTargetApkFile(),
                                sender,
                                taskBundle
                            )
                            if (!ret) {
                                postInstallState(
                                    InstallResult(
                                        isSuccess = false,
                                        resultCode = Int.MIN_VALUE,
                                        timeCost = elapsedTime
                                    )
                                )
                            }
                        }
                    }.onFailure {
                        AppLog.warn(
                            "appdetail_install_task",
                            "installApp $installPackageName error ${it.message}"
                        )
                        postInstallState(
                            InstallResult(
                                isSuccess = false,
                                resultCode = Int.MIN_VALUE,
                                timeCost = elapsedTime
                            )
                        )
                    }

                    else -> {
                        // Remaining types (type 0 before a successful parse) install straight from
                        // the target file; a false return or an exception posts failure code
                        // Int.MIN_VALUE.
                        runCatching {
                            AppLog.warn(
                                "appdetail_install_task",
                                "start install by file path"
                            )
                            val ret = installer.installApp(
                                getTargetApkFile(),
                                sender,
                                taskBundle
                            )
                            if (!ret) {
                                postInstallState(
                                    InstallResult(
                                        isSuccess = false,
                                        resultCode = Int.MIN_VALUE,
                                        timeCost = elapsedTime
                                    )
                                )
                            }
                        }.onFailure {
                            AppLog.warn(
                                "appdetail_install_task",
                                "installApp $installPackageName error ${it.message}"
                            )
                            postInstallState(
                                InstallResult(
                                    isSuccess = false,
                                    resultCode = Int.MIN_VALUE,
                                    timeCost = elapsedTime
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * 启动staging
     */
    suspend fun runInstallStaging(installer: IAppInstaller?) {
        return withContext(Dispatchers.IO) {
            // Marks the copy stage, so a releaseTask call during it does not cancel jobs or
            // abandon a session.
            curTaskStage = InstallTaskStage.CopyStaging
            if (installer == null) {
                postInstallState(InstallFailure())
            } else {
                runCatching {
                    when (sourceInstallType) {
                        // Type 0 hands the URI to the installer with this object as the client; on
                        // success the result arrives later through onStagingFinished, and a false
                        // return posts a failed StagingResult at once.
                        0 ->
                            if (!installer.installStaging(sourcePackageUri, this@AppInstallTask)) {
                                postInstallState(StagingResult(false, ""))
                            }

                        1 -> {
                            // The session's file path is posted as a successful staging even when
                            // it is empty; that case is only logged.
                            apkFilePath = installer.getFilePathFromSession(sourceSessionId)
                            if (apkFilePath.isNullOrEmpty()) {
                                AppLog.warn(
                                    "appdetail_install_task",
                                    "filePathFromSession isNullOrEmpty"
                                )
                            }
                            postInstallState(StagingResult(true, apkFilePath))
                        }

                        else -> if (!TextUtils.isEmpty(existingPackageName)) {
                            // 直接使用该包
                            val packageInfo = AppUtil.getAppContext().packageManager
                                .getPackageInfo(
                                    existingPackageName!!,
                                    PackageManager.GET_PERMISSIONS or PackageManager.MATCH_UNINSTALLED_PACKAGES
                                )
                            // The installed package's source directory is posted as the staged
                            // path, with no copy made.
                            postInstallState(
                                StagingResult(true, packageInfo.applicationInfo.sourceDir)
                            )
                        } else {
                            postInstallState(StagingResult(false, ""))
                        }
                    }
                }.onFailure {
                    AppLog.warn(
                        "appdetail_install_task",
                        "runInstallStaging failure : ${it.message}"
                    )
                    // Any exception in staging, such as an unknown package name, posts
                    // InstallFailure carrying the throwable.
                    postInstallState(InstallFailure(it))
                }
            }
        }
    }

    /**
     * 启动解析
     * @param installer IAppInstaller
     */
    suspend fun runParsingApk(installer: IAppInstaller?, callback: (IconData) -> Unit) {
        return withContext(Dispatchers.IO) {
            // Set before launching, so releaseTask during parsing cancels apkParsingJob and any
            // session writer.
            curTaskStage = InstallTaskStage.ParseStaging
            if (installer == null) {
                postInstallState(InstallFailure())
            } else {
                // A child of the withContext scope, so this method returns only after parsing
                // ends, while releaseTask can still cancel the job through apkParsingJob.
                apkParsingJob = launch {
                    // Already present packages are read from the package manager instead of the
                    // installer; the callback runs only when that lookup succeeded.
                    if (sourceInstallType == 2) {
                        parseExistingPackage(installer)?.run {
                            callback.invoke(this)
                        }
                        return@launch
                    }

                    runCatching {
                        // The installer returns a Bundle; the keys read below must match the ones
                        // it fills.
                        val packageInfo = installer.parsePackage(apkFilePath)
                        //获取风险信息
                        val riskInfo = installer.checkApkRiskInfo(apkFilePath)
                        val iconBitmap = parseApkIcon(installer, apkFilePath)
                        val oplusPropertyResult =
                            installer.getSettingsProperty("oplus_customize_apk_prescan_switch")
                        val labelList = packageInfo.getStringArray("requestedPermissions")
                        apkFileSize = packageInfo.getLong("apkSize", 0L)
                        // From here on the task installs through a recreated session, so
                        // createSession builds one and runInstallApp commits it; a parse failure
                        // before this line leaves the type unchanged.
                        targetInstallType = 1
                        val apkInfo = ApkInfo2()
                        apkInfo.apply {
                            appLabel = packageInfo.getString("appLabel")
                            packageName = packageInfo.getString("packageName")
                            versionCode = packageInfo.getLong("versionCode")
                                .toString()
                            versionName = packageInfo.getString("versionName")
                            apkSize = apkFileSize
                                .toString()
                            safeRecommendSwitch = oplusPropertyResult.toString()
                            showAutoDeleteApk = isShowAutoDeleteApk
                            autoDeleteApkSwitch = packageInfo.getBoolean("autoDeleteApkSwitch")
                            apkPath = apkFilePath
                        }

                        val initRiskInfo = ApkRiskInfo()
                        initRiskInfo.apply {
                            apkSignature = riskInfo.getString("apkSignature")
                            // Missing keys default to 64-bit (1) and "already launched" (true),
                            // and both are stored as strings.
                            is64Bit = riskInfo.getInt("is64Bit", 1).toString()
                            appHasLaunch = riskInfo.getBoolean("appHasLaunch", true).toString()
                        }
                        //图标和权限
                        callback.invoke(
                            IconData(
                                iconBitmap,
                                labelList
                            )
                        )
                        postInstallState(
                            ParsingResult(true, apkInfo, initRiskInfo)
                        )
                    }.onFailure {
                        AppLog.warn(
                            "appdetail_install_task",
                            "$installTrackId, path=$apkFilePath, parsingError: ${it.message}"
                        )
                        postInstallState(
                            ParsingResult(false, ApkInfo2(), ApkRiskInfo())
                        )
                    }
                }
            }
        }
    }

    /**
     * 标记安装来源，PACKAGE_SOURCE 设置为3
     */
    fun setECMPkgSourceToPMS() {
        // Adds the package source value 3 to the bundle used by later createSession and installApp
        // calls; it has no effect on a session that already exists or when taskBundle is null.
        taskBundle?.let {
            it.putInt("oplus.intent.extra.PACKAGE_SOURCE", 3)
        }
    }

    /**
     * Null is ignored; a callback stays registered for the life of the task.
     */
    fun setInstallResultCallback(installResultCallback: InstallResultCallback?) {
        installResultCallback?.let {
            installResultCallbacks.add(it)
        }
    }

    fun trySendCancelAdb() {
        // Only ADB installs that have an APK path broadcast the cancel; the package name may still
        // be null if parsing never posted a result.
        if (isAdbInstall && !TextUtils.isEmpty(adbApkPath)) {
            val broadcast = Intent("oplus.intent.action.OPLUS_ADB_INSTALL_CANCEL")
            broadcast.putExtra("apkPath", adbApkPath)
            // The broadcast is limited to the system package, so only receivers in that process
            // get the path and package name.
            broadcast.setPackage("android") // 指定系统进程接收器
            broadcast.putExtra("packageName", installPackageName)
            AppUtil.getAppContext().sendBroadcast(broadcast)
        }
    }

    /**
     * True when the install came from an existing session (source type 1), even after parsing has
     * changed targetInstallType.
     */
    val isSourceSessionInstall: Boolean
        get() = sourceInstallType == 1
}
