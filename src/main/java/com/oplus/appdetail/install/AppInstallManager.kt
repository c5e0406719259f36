package com.oplus.appdetail.install

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.ServiceConnection
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.IBinder
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.common.util.AppLog
import app.common.util.InstallStatReporter
import app.installer.ActionResult
import app.installer.BindFailed
import app.installer.BindSuccess
import app.installer.Binding
import app.installer.IconData
import app.installer.OperationResult
import app.installer.ServiceState
import app.installer.Unbound
import router.ServiceRouter
import app.ui.toast.ToastHelper
import com.android.packageinstaller.oplus.aidl.IAppInstaller
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.install.task.AppInstallTask
import com.oplus.appdetail.install.task.AppUninstallTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * [com.android.packageinstaller.oplus.aidl.IAppInstaller] 跨进程安装服务的客户端门面（单例）。
 *
 * 负责：
 * - **绑定**：`tryBindService` / `bindService` / `unbindInstallService`
 * - **多任务路由**：以 `installTrackId` 为 key 管理 [AppInstallTask] / [AppUninstallTask]
 * - **系统广播回调**：动态注册 [mInstallResultReceiver] / [mUninstallResultReceiver]，通过 Commit Sender
 *   回调安装/卸载结果。
 *
 * 具体安装业务（runParsingApk / createSession / runInstallApp …）均在 [AppInstallTask] 内完成；
 * Manager 只负责「把 IAppInstaller 交给 Task 执行」以及「协调绑定生命周期」。
 */
object AppInstallManager {

    private const val TAG = "appdetail_service_client"

    /* ===================== 全局资源 ===================== */

    // AtomicBoolean 用于在动态注册/注销前确保“只注册一次”。
    private val installReceiverRegistered = AtomicBoolean(false)
    private val uninstallReceiverRegistered = AtomicBoolean(false)

    /**
     * Written from binder callbacks and read from IO coroutines, so each reader copies it into a
     * local before type checks.
     */
    @Volatile
    private var serviceState: ServiceState = Unbound

    private val ioCoroutineScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.IO) }

    private val installTasks = ConcurrentHashMap<String, AppInstallTask>()
    private val uninstallTasks = ConcurrentHashMap<String, AppUninstallTask>()

    /**
     * Keyed by installTrackId and removed whenever the task is released or cancelled.
     */
    private val parsedApkResults = ConcurrentHashMap<String, IconData>()

    private val installSuccessFlags = ConcurrentHashMap<String, Boolean>()

    /* ===================== 系统 Intent 回调 ===================== */

    /**
     * 接收「安装提交结果」（`com.oplus.appdetail.ACTION_INSTALL_COMMIT`）。
     */
    private val mInstallResultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent == null) return
            // A missing status counts as failure here, while the uninstall receiver treats a
            // missing status as success.
            val statusCode = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
            val installTrackId = intent.getStringExtra("install_track_id")
            if (!installTrackId.isNullOrEmpty()) {
                // Set on any result, success or not. It records that a commit result arrived for
                // this id, and releaseSource reads it to decide whether the receivers may be
                // unregistered.
                installSuccessFlags[installTrackId] = true
            }
            AppLog.info(TAG, "InstallResultReceiver statusCode=$statusCode,installTrackId=$installTrackId,installPkgName=${intent.getStringExtra("install_pkg_name")}")
            AppLog.info(TAG, "real installed package name = ${intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME)}")
            val installTask = installTasks[installTrackId]
            if (installTask != null) {
                installTask.onInstallFinished(statusCode, intent)
            } else {
                // 无对应任务时直接上报安装统计。
                if (statusCode == PackageInstaller.STATUS_SUCCESS) {
                    // The first argument is null because no task exists for this id, for example
                    // when it was released before the result arrived.
                    ServiceRouter.getService(InstallStatReporter::class.java)?.installSuccessStat(null, installTrackId)
                } else {
                    val statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                    ServiceRouter.getService(InstallStatReporter::class.java)?.installFailStat(
                        hashMapOf("error_msg" to (statusMessage ?: "")),
                        statusCode,
                        installTrackId
                    )
                }
            }
            // 注销receiver
            if (installTasks.isEmpty()) {
                if (installReceiverRegistered.compareAndSet(true, false)) {
                    val ctx = AppUtil.getAppContext()
                    ctx.unregisterReceiverSafely(this)
                }
            }
        }
    }

    /**
     * 接收「卸载提交结果」（`com.oplus.appdetail.ACTION_UNINSTALL_COMMIT`）。
     */
    private val mUninstallResultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent == null) return
            // A missing status counts as success for uninstall.
            val statusCode = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
            val installTrackId = intent.getStringExtra("install_track_id")
            val pkgName = intent.getStringExtra("install_pkg_name")
            AppLog.info(TAG, "InstallResultReceiver statusCode=$statusCode,installTrackId=$installTrackId,installPkgName=$pkgName")
            val uninstallTask = uninstallTasks[installTrackId]
            if (uninstallTask != null) {
                uninstallTask.onUninstallFinished(pkgName, statusCode, intent)
            } else {
                if (statusCode == PackageInstaller.STATUS_SUCCESS) {
                    ServiceRouter.getService(InstallStatReporter::class.java)?.unInstallSuccessStat(null, installTrackId)
                } else {
                    val statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                    ServiceRouter.getService(InstallStatReporter::class.java)?.unInstallFailStat(
                        hashMapOf("error_msg" to (statusMessage ?: "")),
                        statusCode,
                        installTrackId
                    )
                }
            }
            if (uninstallTasks.isEmpty()) {
                if (uninstallReceiverRegistered.compareAndSet(true, false)) {
                    val ctx = AppUtil.getAppContext()
                    ctx.unregisterReceiverSafely(this)
                }
            }
        }
    }

    /**
     * 判断指定安装任务是否为“源 session 安装”。
     * @param installTrackId 任务 id
     * @return true 表示该任务为源 session 安装
     */
    @JvmStatic
    fun isSourceSessionInstall(installTrackId: String): Boolean =
        installTasks[installTrackId]?.isSourceSessionInstall ?: false

    /**
     * 触发服务端解析 APK 并缓存结果。
     * 结果可通过 `getParsedApkResult(installTrackId)` 获取。
     */
    @JvmStatic
    fun parsingApk(installTrackId: String) {
        ioCoroutineScope.launch(Dispatchers.IO) {
            val installer = getAppInstaller()
            val task = installTasks[installTrackId]
            task?.runParsingApk(installer) {
                // If the task was removed by releaseSource, cancelInstall or
                // unregisterInstallObserver while parsing ran, the result is dropped instead of
                // filling the cache again.
                if (installTasks.containsKey(installTrackId)) {
                    parsedApkResults[installTrackId] = it
                }
            }
        }
    }

    /**
     * 获取“解析 APK”结果（若已完成）。
     * @param installTrackId 任务 id
     * @return IconData 或 null（未完成/未触发）
     */
    @JvmStatic
    fun getParsedApkResult(installTrackId: String) = parsedApkResults[installTrackId]

    /**
     * 触发查询安装暂存（staging）信息。
     * @param installTrackId 任务 id
     */
    @JvmStatic
    fun queryInstallStaging(installTrackId: String) {
        ioCoroutineScope.launch(Dispatchers.IO) {
            val installer = getAppInstaller()
            val task = installTasks[installTrackId]
            task?.runInstallStaging(installer)
        }
    }

    /**
     * 查询卸载保留信息。
     * @param installTrackId 卸载任务 id
     */
    @JvmStatic
    fun queryUninstallRetainMsg(installTrackId: String) {
        ioCoroutineScope.launch(Dispatchers.IO) {
            val installer = getAppInstaller()
            val task = uninstallTasks[installTrackId]
            task?.getRetainInfo(installer)
        }
    }

    /**
     * 触发重新创建 session。
     * @param installTrackId 任务 id
     * @param apkDiffPath apk diff 文件路径
     */
    @JvmStatic
    fun reCreateSession(installTrackId: String, apkDiffPath: String?) {
        ioCoroutineScope.launch(Dispatchers.IO) {
            val installer = getAppInstaller()
            val task = installTasks[installTrackId]
            if (task != null && installer != null) {
                task.reCreateSession(apkDiffPath, installer)
            }
        }
    }

    /**
     * 设置安装结果回调。
     * @param installTrackId 任务 id
     * @param callback 结果回调
     */
    @JvmStatic
    fun setInstallResultCallback(installTrackId: String, callback: InstallResultCallback) {
        installTasks[installTrackId]?.setInstallResultCallback(callback)
    }

    /**
     * 以 LiveData 方式观察安装阶段变化。
     * @param installTrackId 任务 id
     * @param lifecycleOwner 生命周期持有者（如 Activity）
     * @param observer 回调（OperationResult）
     */
    @JvmStatic
    fun observeInstallState(
        installTrackId: String,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<OperationResult>
    ) {
        // LiveData.observe must run on the main thread, so this method must be called from it.
        installTasks[installTrackId]?.serviceProcessLiveData?.observe(lifecycleOwner, observer)
    }

    /**
     * 卸载的 LiveData 观察
     * @param installTrackId 任务 id
     * @param lifecycleOwner 生命周期持有者（如 Activity）
     * @param observer 回调（ActionResult）
     */
    @JvmStatic
    fun observeUninstallState(
        installTrackId: String,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<ActionResult>
    ) {
        uninstallTasks[installTrackId]?.resultLiveData?.observe(lifecycleOwner, observer)
    }

    /* ========== 安装流程对外开放 ========== */
    /**
     * 释放资源或取消安装后调用：
     *  - 移除解析结果与任务引用
     *  - [isCancelInstall] 为 true 时调用 trySendCancelAdb
     *  - 释放任务资源；无其他任务时解绑服务
     * @param installTrackId 任务 id
     * @param isCancelInstall true 表示取消安装；false 表示释放任务
     */
    @JvmStatic
    fun releaseSource(installTrackId: String, isCancelInstall: Boolean) {
        ioCoroutineScope.launch(Dispatchers.IO) {
            parsedApkResults.remove(installTrackId)
            // The task is removed from the map before it is released, so later calls and receiver
            // callbacks no longer reach it.
            val task = installTasks.remove(installTrackId)
            if (isCancelInstall) task?.trySendCancelAdb()
            task?.releaseTask(getAppInstaller())
            // True when neither map holds a task. Only then is the shared service binding
            // released.
            val hasResourceUse = installTasks.isEmpty() && uninstallTasks.isEmpty()
            if (hasResourceUse) {
                // The flag defaults to false. Without a commit result for this id the receivers
                // stay registered, so a result still in flight can be delivered.
                unbindInstallService(installSuccessFlags[installTrackId] ?: false)
            }
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered. The failure is swallowed
     * because the registered flag and the real registration can be reset from two places.
     */
    private fun Context.unregisterReceiverSafely(receiver: BroadcastReceiver) = runCatching {
        unregisterReceiver(receiver)
    }

    private fun Context.registerReceiverNotExported(receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a dynamically registered receiver must declare whether it is
            // exported. NOT_EXPORTED still receives the commit broadcast because the PendingIntent
            // is sent under this app's identity.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
    }

    /**
     * 通过 IAppInstaller 设置渠道的请求安装模式。
     * @param channelUid 渠道 uid
     * @param channelPkg 渠道包名
     * @param appOpMode 请求安装模式
     */
    @JvmStatic
    fun setChannelRequestMode(channelUid: Int, channelPkg: String, appOpMode: Int) {
        ioCoroutineScope.launch(Dispatchers.IO) {
            // Skipped when the service is not bound. Failures of the remote call are swallowed.
            getAppInstaller()?.runCatching {
                setRequestInstallMode(channelUid, channelPkg, appOpMode)
            }
        }
    }

    /**
     * 触发将「ECM 包源」通过接口通知 PMS记录。
     * @param installTrackId 任务 id
     */
    @JvmStatic
    fun setECMPkgSourceToPMS(installTrackId: String) {
        ioCoroutineScope.launch(Dispatchers.IO) {
            val installer = getAppInstaller()
            val task = installTasks[installTrackId]
            if (task != null && installer != null) {
                task.setECMPkgSourceToPMS()
            }
        }
    }

    /* ---------- 下面是 bindService 相关 ---------- */
    // 最多尝试 3 次绑定，每次超时 2 秒；仍未连接则置为 Binding。
    private suspend fun tryBindService() = withContext(Dispatchers.IO) {
        // A local copy gives a stable smart cast on the volatile field.
        val state = serviceState
        if (state is BindSuccess) {
            AppLog.info(TAG, "ServiceState has connected")
            return@withContext
        }
        // Binding here means three attempts already failed. getAppInstaller only retries from
        // Unbound or BindFailed, so no further bind happens until unbindInstallService resets the
        // state to Unbound.
        if (state is Binding) {
            AppLog.info(TAG, "ServiceState bind fail")
            return@withContext
        }

        var count = 1
        while (count < 4) {
            // On timeout the bindService coroutine is cancelled, and its cancellation handler
            // unbinds that attempt's connection. Three attempts of 2000 ms each give up after
            // about 6 s.
            withTimeoutOrNull(2000L) { bindService() }
            if (serviceState is BindSuccess) return@withContext
            AppLog.warn(TAG, "bindInstallService timeout No.$count")
            count++
        }

        serviceState = Binding
    }

    // 成功/失败都会调用 continuation.resume(...)，连接失败时 serviceState 置为 Binding。
    private suspend fun bindService(): Boolean = suspendCancellableCoroutine { continuation ->
        var hasBind = false
        val serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                // After a timeout or an earlier resume the continuation is no longer active. A
                // late or repeated connect on this connection is then ignored, and serviceState is
                // left alone.
                if (!continuation.isActive) return
                val result = runCatching {
                    val iAppInstaller = IAppInstaller.Stub.asInterface(service)
                    // The connection is kept so that unbindInstallService can unbind exactly this
                    // binding later.
                    serviceState = BindSuccess(iAppInstaller, this)
                }
                if (result.isSuccess) {
                    continuation.resume(true)
                } else {
                    serviceState = Binding
                    continuation.resume(false)
                }
                AppLog.warn(TAG, "onServiceConnected")
            }

            override fun onServiceDisconnected(name: ComponentName) {
                AppLog.warn(TAG, "onServiceDisconnected")
                // BindFailed makes the next getAppInstaller bind again from scratch.
                serviceState = BindFailed
                ToastHelper.showToast(AppUtil.getAppContext(), "服务断开！")
            }
        }
        try {
            val intent = Intent().apply {
                action = "com.android.packageinstaller.appinstaller.service"
                component = ComponentName(
                "com.android.packageinstaller",
                "com.android.packageinstaller.oplus.service.AppInstallerService"
            )
            }
            hasBind = AppUtil.getAppContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (err: Exception) {
            AppLog.warn(TAG, "bindService Exception: ${err.message}")
        }
        // Resume with false when bindService returned false or threw. No callback will arrive in
        // that case, and the caller would otherwise wait until the timeout.
        if (!hasBind) continuation.resume(false)
        // 当协程被取消，解绑之前连接的服务
        continuation.invokeOnCancellation {
            AppLog.warn(TAG, "invokeOnCancellation unbindService hasBind = $hasBind")
            if (hasBind) {
                AppUtil.getAppContext().unbindService(serviceConnection)
            }
        }
    }

    /**
     * 解绑 AppInstallerService，并释放接收器/服务状态。
     * @param isResetReceiver 是否注销安装/卸载接收器
     */
    private fun unbindInstallService(isResetReceiver: Boolean = true) {
        val ctx = AppUtil.getAppContext()
        val state = serviceState
        if (state is BindSuccess) {
            // Unbinding a connection the system already dropped can throw. The state is reset to
            // Unbound either way.
            state.connection?.let { connection -> runCatching { ctx.unbindService(connection) }.onFailure { AppLog.info(TAG, "unbindService error: ${it.message}") } }
        }
        // Unbound lets the next getAppInstaller bind again.
        serviceState = Unbound
        AppLog.info(TAG, "unbind AppInstallerService")
        if (isResetReceiver && installReceiverRegistered.compareAndSet(true, false)) {
            ctx.unregisterReceiverSafely(mInstallResultReceiver)
        }
        if (isResetReceiver && uninstallReceiverRegistered.compareAndSet(true, false)) {
            ctx.unregisterReceiverSafely(mUninstallResultReceiver)
        }
    }

    /* ---------- 下面是卸载相关 ---------- */
    /**
     * 触发卸载目标包名，并经 Commit Sender 回调结果。
     * @param installTrackId 任务 id
     * @param uninstallPkg 待卸载包名
     */
    @JvmStatic
    fun uninstallApp(installTrackId: String, uninstallPkg: String) {
        ioCoroutineScope.launch(Dispatchers.IO) {
            val installer = getAppInstaller()
            val sender = buildUninstallSender(installTrackId, uninstallPkg)
            val task = uninstallTasks[installTrackId]
            task?.runUninstallApp(installer, sender)
        }
    }

    /**
     * 解除卸载结果/任务观察者，并在需要时解绑服务与清理任务。
     * @param installTrackId 任务 id
     * @param lifecycleOwner 生命周期持有者
     * @param isRemoveUninstallResultFlow 是否移除任务实例
     * @param isUnbindService 是否在无其他任务时解绑服务
     * @param isResetReceiver 是否注销系统接收器
     */
    @JvmStatic
    fun unregisterUninstallObserver(
        installTrackId: String,
        lifecycleOwner: LifecycleOwner,
        isRemoveUninstallResultFlow: Boolean,
        isUnbindService: Boolean,
        isResetReceiver: Boolean
    ) {
        val task = uninstallTasks[installTrackId]
        // LiveData.removeObservers must run on the main thread, so the caller must be on it.
        // Removing the task and unbinding also run synchronously here.
        task?.resultLiveData?.removeObservers(lifecycleOwner)
        if (isRemoveUninstallResultFlow) {
            uninstallTasks.remove(installTrackId)
        }
        val hasResourceUse = installTasks.isEmpty() && uninstallTasks.isEmpty()
        if (isUnbindService && hasResourceUse) {
            unbindInstallService(isResetReceiver)
        }
    }

    /**
     * 解除安装结果/任务观察者，并在需要时解绑服务与清理任务。
     * @param installTrackId 任务 id
     * @param lifecycleOwner 生命周期持有者
     * @param releaseTask 是否移除并释放任务实例
     * @param unbindService 是否在无其他任务时解绑服务
     * @param finishAction 是否注销系统接收器
     */
    @JvmStatic
    fun unregisterInstallObserver(
        installTrackId: String,
        lifecycleOwner: LifecycleOwner,
        releaseTask: Boolean = false,
        unbindService: Boolean = false,
        finishAction: Boolean = true
    ) {
        val task = installTasks[installTrackId]
        task?.serviceProcessLiveData?.removeObservers(lifecycleOwner)
        // Releasing needs the installer, and getting it may suspend to bind, so this part runs on
        // IO.
        ioCoroutineScope.launch(Dispatchers.IO) {
            if (releaseTask) {
                parsedApkResults.remove(installTrackId)
                installTasks.remove(installTrackId)?.releaseTask(getAppInstaller())
            }
            val hasResourceUse = installTasks.isEmpty() && uninstallTasks.isEmpty()
            if (unbindService && hasResourceUse) {
                unbindInstallService(finishAction)
            }
        }
    }

    /**
     * 创建安装任务：同一 installTrackId 只创建一次。
     * @param sourceIntent 原始安装 Intent
     * @param installTrackId 任务 id（唯一）
     * @param isSourceSessionInstall 是否源 session 安装
     */
    @JvmStatic
    fun startInstallTask(sourceIntent: Intent, installTrackId: String, isSourceSessionInstall: Boolean) {
        // The first call for an id wins. Later calls keep the existing task and ignore the new
        // intent.
        if (installTasks[installTrackId] == null) {
            installTasks[installTrackId] = AppInstallTask(sourceIntent, installTrackId, isSourceSessionInstall)
        }
    }

    /**
     * Hands the parsed install on when the parsing page leaves: the page stops observing; with
     * [isOnlyTask] the caller (the platform installer) installs by itself, so the task is only
     * released, otherwise the install session is written now for the page that runs the install
     * ([isJumpGuideActivity]: the guide) to commit.
     * @param installTrackId 任务 id
     * @param owner the page leaving
     */
    @JvmStatic
    fun startInstall(installTrackId: String, owner: LifecycleOwner, isOnlyTask: Boolean, isJumpGuideActivity: Boolean) {
        AppLog.info(TAG, "startInstall $installTrackId isOnlyTask=$isOnlyTask isJumpGuideActivity=$isJumpGuideActivity")
        installTasks[installTrackId]?.serviceProcessLiveData?.removeObservers(owner)
        if (isOnlyTask) {
            releaseSource(installTrackId, false)
        } else {
            createSession(installTrackId)
        }
    }

    /**
     * The call-intercept page's hand-over: it stops observing and leaves the staged and parsed
     * task to the page it routes to, which finds it under the same id.
     * @param skipCheck the next page repeats no staging (the task keeps its results)
     * @param isIntercept the task was run by the intercept check
     * @param isNeedVerify the install needs the identity check
     */
    @JvmStatic
    fun installWithObserver(trackId: String, observeOwner: LifecycleOwner, skipCheck: Boolean, isIntercept: Boolean, isNeedVerify: Boolean) {
        AppLog.info(TAG, "installWithObserver $trackId skipCheck=$skipCheck isIntercept=$isIntercept isNeedVerify=$isNeedVerify")
        installTasks[trackId]?.serviceProcessLiveData?.removeObservers(observeOwner)
    }

    /**
     * 触发创建安装会话。
     * @param installTrackId 任务 id
     */
    @JvmStatic
    fun createSession(installTrackId: String) {
        ioCoroutineScope.launch(Dispatchers.IO) {
            val installer = getAppInstaller()
            val task = installTasks[installTrackId]
            task?.createSession(installer)
        }
    }

    // 构造卸载 commit 回调的 IntentSender，结果由动态注册的接收器接收。
    private fun buildUninstallSender(installTrackId: String, pkgName: String): IntentSender {
        val ctx = AppUtil.getAppContext()
        // compareAndSet registers the receiver once across concurrent callers. The flag goes back
        // to false when the receiver or unbindInstallService unregisters it, so the next sender
        // registers again.
        if (uninstallReceiverRegistered.compareAndSet(false, true)) {
            ctx.registerReceiverNotExported(
                mUninstallResultReceiver,
                IntentFilter("com.oplus.appdetail.ACTION_UNINSTALL_COMMIT")
            )
        }

        val intent = Intent("com.oplus.appdetail.ACTION_UNINSTALL_COMMIT").apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            setPackage(ctx.packageName)
            putExtra("install_track_id", installTrackId)
            putExtra("install_pkg_name", pkgName)
        }
        // Request code 1200 keeps this apart from the install sender. Extras are not part of
        // intent matching, so each uninstall gets its own request code and PendingIntent.
        val pendingIntent = PendingIntent.getBroadcast(
            ctx,
            1200 + installTrackId.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT.or(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_MUTABLE
                } else {
                    0
                }
            )
        )
        return pendingIntent.intentSender
    }

    /**
     * 创建卸载任务：同一 installTrackId 只创建一次。
     * @param sourceIntent 原始卸载 Intent
     * @param installTrackId 任务 id（唯一）
     */
    @JvmStatic
    fun startUninstallTask(sourceIntent: Intent, installTrackId: String) {
        // The first call for an id wins. Later calls keep the existing task and ignore the new
        // intent.
        if (uninstallTasks[installTrackId] == null) {
            uninstallTasks[installTrackId] = AppUninstallTask(sourceIntent, installTrackId)
        }
    }

    /**
     * 获取可用的 IAppInstaller（确保已绑定服务）。
     */
    private suspend fun getAppInstaller(): IAppInstaller? {
        val state = serviceState
        if (state is Unbound || state is BindFailed) {
            tryBindService()
        }
        // This is null when binding gave up. Some callers pass the null on to the task, while
        // reCreateSession and setECMPkgSourceToPMS skip the call.
        val iAppInstaller = (serviceState as? BindSuccess)?.installer
        AppLog.warn(TAG, "getIBinder serviceState=${serviceState::class.java.simpleName}, iAppInstaller null ?= ${iAppInstaller == null}")
        return (serviceState as? BindSuccess)?.installer
    }

    /**
     * 获取当前任务阶段。
     * @param installTrackId 任务 id
     * @return InstallTaskStage? 当前阶段
     */
    @JvmStatic
    fun getCurTaskStage(installTrackId: String) = installTasks[installTrackId]?.curTaskStage

    /**
     * 触发安装，结果通过 Commit Sender 回调。
     * @param installTrackId 任务 id
     * @param pkgName 待安装包名
     */
    @JvmStatic
    fun installApp(installTrackId: String, pkgName: String) {
        ioCoroutineScope.launch(Dispatchers.IO) {
            val installer = getAppInstaller()
            val task = installTasks[installTrackId]
            // The sender is built after the service lookup. It registers the receiver even when no
            // task exists for this id.
            val sender = buildInstallSender(installTrackId, pkgName)
            task?.runInstallApp(installer, sender)
        }
    }

    // 异步取消/清理，在 releaseTask 中释放任务资源。
    /**
     * 取消安装流程，解除观察者并清理安装任务；
     * @param installTrackId 任务 id
     * @param lifecycleOwner 生命周期持有者
     */
    @JvmStatic
    fun cancelInstall(installTrackId: String, lifecycleOwner: LifecycleOwner) {
        val liveTask = installTasks[installTrackId]
        liveTask?.serviceProcessLiveData?.removeObservers(lifecycleOwner)
        ioCoroutineScope.launch(Dispatchers.IO) {
            parsedApkResults.remove(installTrackId)
            val task = installTasks.remove(installTrackId)
            task?.trySendCancelAdb()
            task?.releaseTask(getAppInstaller())
            val hasResourceUse = installTasks.isEmpty() && uninstallTasks.isEmpty()
            if (hasResourceUse) {
                // Unlike releaseSource, cancelling always unregisters both receivers when no task
                // is left.
                unbindInstallService()
            }
        }
    }

    // 可选择弹 toast
    /**
     * 清理缓存与源 APK。
     * @param installTrackId 任务 id
     * @param toastMsg 可选提示
     * @param isApkClearSwitchOpen 是否开启清理开关
     * @param isInstallComplete 是否安装完成
     */
    @JvmStatic
    fun clearCacheAndSourceApk(
        installTrackId: String,
        toastMsg: String?,
        isApkClearSwitchOpen: Boolean,
        isInstallComplete: Boolean
    ) {
        ioCoroutineScope.launch(Dispatchers.IO) {
            val installer = getAppInstaller()
            val task = installTasks[installTrackId]
            task?.runClearCacheAndSourceApk(
                installer, toastMsg, isApkClearSwitchOpen, isInstallComplete
            )
        }
    }

    // 构造安装 commit 回调的 IntentSender，结果由动态注册的接收器接收。
    private fun buildInstallSender(installTrackId: String, installPackageName: String): IntentSender {
        val ctx = AppUtil.getAppContext()
        // compareAndSet registers the receiver once across concurrent callers. Both receivers are
        // registered before their senders are handed to the service, so the commit broadcast has a
        // listener.
        if (installReceiverRegistered.compareAndSet(false, true)) {
            ctx.registerReceiverNotExported(
                mInstallResultReceiver,
                IntentFilter("com.oplus.appdetail.ACTION_INSTALL_COMMIT")
            )
        }

        val intent = Intent("com.oplus.appdetail.ACTION_INSTALL_COMMIT").apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            setPackage(ctx.packageName)
            putExtra("install_track_id", installTrackId)
            putExtra("install_pkg_name", installPackageName)
        }
        // Extras are not part of intent matching: with one request code (1100) every install
        // commit shared one PendingIntent and FLAG_UPDATE_CURRENT gave a running install the track
        // id of the next one, so each install gets its own request code.
        val pendingIntent = PendingIntent.getBroadcast(
            ctx,
            1100 + installTrackId.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT.or(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_MUTABLE
                } else {
                    0
                }
            )
        )
        return pendingIntent.intentSender
    }

}
