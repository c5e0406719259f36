/*
 * Loads the guide page state and exposes it through guideLiveData. loadData first posts
 * LoadingState and writes the safeguard fields into extJumpParam. It then refreshes the network
 * state and starts the experiment config lookup in parallel before collecting the guide flow. For
 * each emitted state it saves channel and super-mode config and initialises the permission lists.
 * It then waits for the experiment config and only after that publishes the state.
 * updateExtJumpParam must finish before the request parameter is built, and onCleared stops the
 * network repository's listening.
 */
package com.oplus.appdetail.model.guide.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.heytap.cdo.security.domain.expgray.ConfigResult
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.entrance.ChannelConfigSp
import com.oplus.appdetail.model.experiment.ExperimentManager
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.guide.repository.netrequest.GuideRepository
import com.oplus.appdetail.model.guide.repository.netrequest.GuideRequestParamHelper
import com.oplus.appdetail.model.guide.repository.netrequest.NetWorkRepository
import com.oplus.appdetail.modelv2.helper.ShareDataManager
import guidestate.GuideState
import guidestate.HasGuide
import guidestate.LoadingState
import guidestate.NoGuide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.common.util.AppLog
import app.safeguard.SafeguardSwitchManager
import app.stat.CdoStatManager
import app.stat.GuideStatReporter
import app.detail.util.AppPermissionUtil
import app.detail.util.PreferenceHelper2

/**
 * GuideViewModel - 引导页 ViewModel
 *
 * 设计知识点:
 * - ViewModel 生命周期感知 (旋转屏幕不丢失数据)
 * - LiveData 响应式更新 (状态变化自动通知 UI)
 * - 协程结构化并发 (async/await 并行加载实验配置)
 * - Repository 模式 (ViewModel 通过 Repository 获取数据)
 */
class GuideViewModel(extJumpParam: ExtJumpParam) : ViewModel() {

    companion object {
        private const val TAG = "GuideViewModel"
    }

    /**
     * Written on every collected guide state from the experiment lookup; null until the first
     * state arrives, or when both the cache and the request give nothing.
     */
    var configResult: ConfigResult? = null
    var extJumpParam: ExtJumpParam = extJumpParam
        private set
    /**
     * Initialised from the same constructor argument as extJumpParam, so all three properties
     * point to one object and see the in-place changes made by updateExtJumpParam.
     */
    private val originalExtJumpParam: ExtJumpParam = extJumpParam
    private val sourceExtJumpParam: ExtJumpParam = extJumpParam

    /** 引导数据 LiveData - UI 通过此属性感知状态变化 */
    var guideLiveData = MutableLiveData<GuideState>()
        private set
    val netWorkRepo: NetWorkRepository by lazy { NetWorkRepository() }
    var isSafeGuardSwitch: Boolean = false
    val extJumpTag: String get() = originalExtJumpParam.extJumpTag

    /**
     * 从 GuideState 中提取 GuideResult，并保存配置到本地存储
     *
     * - 当 GuideState 是 HasGuide 或 NoGuide 时，取 guideResult，其他状态为 null
     * - 全解耦模式下保存渠道配置
     * - 上报 superGuardTest，值为 "1" 时打开超级模式功能开关
     * - 在 IO 线程执行
     */
    private suspend fun saveConfigFromGuideResult(state: GuideState) = withContext(Dispatchers.IO) {
        // 步骤1：从状态中提取 GuideResult
        val guideResult: GuideResult? = when (state) {
            is HasGuide -> state.guideResult
            is NoGuide -> state.guideResult
            else -> null
        }

        // 步骤2：全解耦模式保存渠道配置
        if (guideResult != null && extJumpParam.isFullDecouple) {
            // Runs only when a guide result exists and the jump is fully decoupled; the white list
            // is stored under the channel package.
            ChannelConfigSp.updateWhiteList(
                extJumpParam.channelPkg,
                guideResult.guideConfig.channelRiskBarrage
            )
        }

        // 步骤3：保存超级安全守护功能开关状态
        val superGuardTestStr = guideResult?.superGuardTest
        AppLog.debug(TAG, "superGuardTest = $superGuardTestStr")
        // Called for every state, including ones without a guide result, in which case the value
        // passed is null.
        GuideStatReporter.reportHashHit(superGuardTestStr)
        // Only the exact string "1" turns the switch on; nothing here turns it off again, so the
        // stored value can only move from unset to true.
        if (superGuardTestStr == "1") {
            PreferenceHelper2.setBoolean(AppUtil.getAppContext(), "appdetail_super_mode_func_switch", true)
        }
    }

    /**
     * 加载引导数据 - 核心方法
     *
     * - 在 viewModelScope 中启动协程，ViewModel 销毁时自动取消
     * - 先发出 LoadingState，再更新跳转参数和网络状态
     * - async 并行加载实验配置
     * - collect 引导数据 Flow：每个状态先保存配置、初始化权限，再等待实验配置并通知 UI
     */
    fun loadData(): Job {
        return viewModelScope.launch {// 关联到 ViewModel 生命周期，ViewModel 销毁时自动取消协程，官方提供的CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
            // Set on the main dispatcher before any IO work, so the UI shows loading first.
            guideLiveData.value = LoadingState
            // Must run before transferToRequestParam below, because it writes safeGuardSwitch,
            // notifyBatch and notifyTime into extJumpParam.
            updateExtJumpParam()

            netWorkRepo.updateNetWorkState()
            // 并发获取实验配置。如果有 installTrackId 优先从缓存取，否则请求实验配置
            val experimentDeferred = async(Dispatchers.IO) {
                val installTrackId = extJumpParam.installTrackId
                // A null or empty id both fall through to the network request.
                if (installTrackId?.isNotEmpty() == true) {
                    val cachedConfigResult = ShareDataManager.getConfigResult(installTrackId)
                    // The cached entry is read once and then cleared, so a later load with the
                    // same id does not find it there.
                    ShareDataManager.clearCache(installTrackId)
                    cachedConfigResult
                } else {
                    // A failed request becomes a null config instead of an exception.
                    ExperimentManager.requestPortalExperiments().getOrNull()
                }
            }

            val guideRepository = GuideRepository()
            val requestParam = GuideRequestParamHelper.transferToRequestParam(extJumpParam)
            guideRepository
                .loadDataFlow(
                    extJumpParam = requestParam,
                    isNetworkAvailable = netWorkRepo.isNetworkAvailable()
                )
                .collect { state ->
                    // 先保存引导结果中的配置
                    saveConfigFromGuideResult(state)

                    // Server-provided permission lists win if either list is non-empty; otherwise
                    // the app's declared permissions are used.
                    withContext(Dispatchers.IO) {
                        val newPermiss: List<String>?
                        val newSensitivePermiss: List<String>?
                        if (state is HasGuide || state is NoGuide) {
                            // The cast cannot fail here because the enclosing check already limits
                            // state to HasGuide or NoGuide.
                            val guideResult = if (state is HasGuide) state.guideResult else (state as NoGuide).guideResult
                            newPermiss = guideResult.guideContent.newPermiss
                            newSensitivePermiss = guideResult.guideContent.newSensitivePermiss
                            if (!newPermiss.isNullOrEmpty() || !newSensitivePermiss.isNullOrEmpty()) {
                                AppPermissionUtil.initFromService(newPermiss, newSensitivePermiss)
                            } else {
                                AppPermissionUtil.initPermissionLists(extJumpParam.appRequirePermissions,)
                            }
                        } else {
                            // 其他状态按应用声明的权限初始化
                            AppPermissionUtil.initPermissionLists(extJumpParam.appRequirePermissions,)
                        }
                    }

                    // The first emission suspends until the experiment lookup completes; later
                    // emissions get the finished result immediately.
                    configResult = experimentDeferred.await()
                    // Posted with value rather than postValue, which works because collect resumes
                    // on the launch's main dispatcher after each withContext.
                    guideLiveData.value = state
                }
        }
    }

    /**
     *  更新 ExtJumpParam 中的安全守护相关参数
     *
     *  SP 的读写在 IO 线程执行；读取失败时只记录日志
     */
    suspend fun updateExtJumpParam() = withContext(Dispatchers.IO) {
        try {
            val context = AppUtil.getAppContext()
            // If anything throws before this assignment, isSafeGuardSwitch keeps its previous
            // value, false on the first call.
            isSafeGuardSwitch = SafeguardSwitchManager.isSafeguardOn()
            AppLog.debug(TAG, "onCreate mSafe_guard_switch: $isSafeGuardSwitch")
            val safeGuardSwitch = if (isSafeGuardSwitch) "1" else "0"
            // 更新该 tag 的公共埋点参数
            CdoStatManager.updateCommonStatMapByTag(
                extJumpTag, mapOf(
                    "safe_guard_switch" to safeGuardSwitch
                )
            )
            // Mutates the shared parameter object in place rather than replacing it.
            extJumpParam.apply {
                this.safeGuardSwitch = safeGuardSwitch
                // Both notify values default to an empty string when nothing is stored.
                notifyBatch = PreferenceHelper2.getString(context,"appdetail_key_safe_guard_notify_batch", "")
                notifyTime = PreferenceHelper2.getString(context,"appdetail_key_safe_guard_notify_time", "")
            }
        } catch (e: java.lang.Exception) {
            // Failures are only logged, so fields written before the exception keep their new
            // values and the rest stay unchanged.
            AppLog.debug(TAG, "onCreate get safeGuard params from sp error : ${e.message}")
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the network repository's listening when the ViewModel is cleared.
        netWorkRepo.stopListening()
    }
}
