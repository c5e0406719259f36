/*
 * Decides, once a risk result is available, which warning dialog to show before installing an app,
 * and which install path follows. Callers invoke requestSpecialRisk, which stores two flags. It
 * then either asks SpecialRiskViewModel for a result, or shows loading and acts without one after
 * a 500 ms pause; handleBundleRisk uses the same delayed pattern for one bundled-download risk.
 * The init block observes the view model and routes each state through a fixed priority:
 * fraud-name input first, then the special-risk dialogs, then the new-risk or normal dialog. Every
 * dialog ends in a middle- or low-risk action that either asks the verifier to verify or installs
 * directly.
 */
package com.oplus.appdetail.modelv2.guide.helper

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.heytap.cdo.security.domain.pellenix.RiskDto
import com.oplus.appdetail.model.approveinstall.ApproveInstallManager
import com.oplus.appdetail.model.guide.repository.netrequest.AppInStoreFound
import com.oplus.appdetail.model.guide.repository.netrequest.AppInStoreLoading
import com.oplus.appdetail.model.guide.repository.netrequest.AppInStoreNotFound
import com.oplus.appdetail.model.guide.repository.netrequest.AppInStoreState
import com.oplus.appdetail.model.guide.repository.riskScan.RiskScanUtil
import com.oplus.appdetail.model.guide.risk.control.BundledRiskManager
import com.oplus.appdetail.modelv2.guide.viewmodel.SpecialRiskViewModel
import com.oplus.appdetail.modelv2.helper.DialogStatHelper
import com.oplus.appdetail.modelv2.helper.InstallHelper
import com.oplus.appdetail.modelv2.netrequest.SpecialRiskFailed
import com.oplus.appdetail.modelv2.netrequest.SpecialRiskLoading
import com.oplus.appdetail.modelv2.netrequest.SpecialRiskState
import com.oplus.appdetail.modelv2.netrequest.SpecialRiskSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logger.LogUtil
import policy.InstallPolicy
import app.detail.util.StatUtil

// 提供统一的特殊风险检测和处理流程
// 术语说明：
// - specialRisk: 来自特殊风险服务
// - middleRisk: 中风险
// - newRiskDialog: 新风险提示弹窗
// - fraudRisk: 欺诈风险
class SpecialRiskManager(
    private val guideDataFetcher: GuideDataFetcher,
    private val guideFragment: Fragment,
    private val isMiddleRiskLevel: Boolean = false  // 是否为中风险按钮，影响开始验证时的行为
) {
    private val logTag = "SpecialRiskManager"

    /**
     * Created on the first handleBundleRisk call that finds a matching risk entry, then reused;
     * while it stays null the delayed dispatch does nothing.
     */
    private var bundledRiskManager: BundledRiskManager? = null

    // 风险处理状态
    private var specialRiskEnabled = false  // 是否启用特殊风险处理
    /**
     * Both flags are overwritten by each requestSpecialRisk call and read later inside the
     * observers, so they must be set before a result is delivered.
     */
    private var fraudRiskCheckEnabled = false  // 是否启用欺诈风险检测

    // 特殊风险服务中对应的数据值
    private val riskConfigId = "1"
    /**
     * Compared as strings: riskConfigId against RiskDto.hitRiskConfig, newRiskDialogValue against
     * the extMap entry under the key newRiskDialog.
     */
    private val newRiskDialogValue = "1"
    /**
     * Length of the pause shown with loading in the paths that make no request, before the work
     * switches to the main thread.
     */
    private val loadingDelayMillis = 500L

    // ViewModel
    private val viewModel: SpecialRiskViewModel = ViewModelProvider(guideFragment)
        .get(SpecialRiskViewModel::class.java)

    // 风险事件处理器
    private val riskActionHandler = RiskActionHandler(guideDataFetcher, guideFragment, isMiddleRiskLevel)

    // 欺诈风险相关数据
    private var inputAppName = ""
    /**
     * Written by checkAppNameMatch just before a store lookup starts, and read back in
     * handleAppInStoreResult, which needs the typed name and the label that led to the lookup.
     */
    private var fraudRiskLabel = ""

    /**
     * Observers are tied to the fragment as LifecycleOwner, so states are delivered only while it
     * is at least started and stop when it is destroyed.
     */
    init {
        // 监听应用商店检测结果
        viewModel.appInStore.observe(guideFragment) { state: AppInStoreState ->
            LogUtil.i(logTag, "appNameMatchState: $state")
            handleAppInStoreResult(state)
        }

        // 监听特殊风险检测结果
        viewModel.specialRisk.observe(guideFragment) { state: SpecialRiskState ->
            LogUtil.i(logTag, "specialRiskState: $state")
            // For a success whose hitRiskConfig is "1", the checks below run in order and the
            // first that applies wins: fraud labels present with the fraud check on, then
            // specialRiskEnabled, then the extMap flag. For example, with the fraud check on and
            // labels found, only the name input is shown, even if specialRiskEnabled is true.
            when (state) {
                is SpecialRiskLoading -> {
                    riskActionHandler.showLoading()
                }

                is SpecialRiskSuccess -> {
                    dispatchAction {
                        val riskDto = state.riskFineResult

                        // Only a result whose hitRiskConfig equals riskConfigId enters the
                        // dialog chain below; any other value skips every dialog and goes straight
                        // to installByRiskLevel.
                        if (riskDto.hitRiskConfig == riskConfigId) {
                            // 可能需要处理的欺诈风险
                            if (fraudRiskCheckEnabled) {
                                val riskList = guideDataFetcher.getRiskList()
                                val fraudLabels = RiskScanUtil.extractFraudLabels(
                                    riskList
                                )
                                // Only the first extracted label is used, both for the prompt and
                                // for the later name check; an empty list falls through to the
                                // dialogs below.
                                if (fraudLabels.isNotEmpty()) {
                                    riskActionHandler.showFraudRiskInput(
                                        fraudLabels.first()
                                    ) { inputName -> checkAppNameMatch(inputName, fraudLabels.first()) }
                                    return@dispatchAction
                                }
                            }

                            if (specialRiskEnabled) {
                                // A result that carries resourceDto gets the resource dialog,
                                // which also receives the RiskDto; otherwise the generic risk
                                // dialog is shown with the same two actions.
                                if (riskDto.resourceDto != null) {
                                    riskActionHandler.showResourceRisk(
                                        isMiddleRiskLevel,
                                        riskDto,
                                        createMiddleRiskAction(),
                                        createLowRiskAction(),
                                    )
                                } else {
                                    riskActionHandler.showRiskDialog(
                                        isMiddleRiskLevel,
                                        createMiddleRiskAction(),
                                        createLowRiskAction(),
                                    )
                                }
                                // Returning here keeps the new-risk or normal dialog below from
                                // also being shown.
                                return@dispatchAction
                            }

                            // Reached only when specialRiskEnabled is false; isMiddleRiskLevel
                            // picks which action the dialog ends in.
                            if (matchesNewRiskDialog(riskDto.extMap)) {
                                riskActionHandler.showNewRiskDialog(
                                    if (isMiddleRiskLevel) createMiddleRiskAction() else createLowRiskAction()
                                )
                            } else {
                                riskActionHandler.showNormalRiskDialog(
                                    if (isMiddleRiskLevel) createMiddleRiskAction() else createLowRiskAction()
                                )
                            }
                        } else {
                            // At middle level this shows the middle-risk dialog; at low level it
                            // runs the low-risk action with no dialog.
                            installByRiskLevel()
                        }
                    }
                }

                is SpecialRiskFailed -> {
                    // On failure there is no RiskDto to test, so the same fraud and special-risk
                    // checks run, and if neither applies the new-risk dialog is shown rather than
                    // the normal one.
                    dispatchAction {
                        // 可能需要处理的欺诈风险
                        if (fraudRiskCheckEnabled) {
                            val riskList = guideDataFetcher.getRiskList()
                            val fraudLabels = RiskScanUtil.extractFraudLabels(riskList)
                            if (fraudLabels.isNotEmpty()) {
                                riskActionHandler.showFraudRiskInput(
                                    fraudLabels.first()
                                ) { inputName -> checkAppNameMatch(inputName, fraudLabels.first()) }
                                return@dispatchAction
                            }
                        }

                        // With no result, no resourceDto is available, so only the generic risk
                        // dialog can be chosen here.
                        if (specialRiskEnabled) {
                            riskActionHandler.showRiskDialog(
                                isMiddleRiskLevel,
                                createMiddleRiskAction(),
                                createLowRiskAction(),
                            )
                            return@dispatchAction
                        }

                        riskActionHandler.showNewRiskDialog(
                            if (isMiddleRiskLevel) createMiddleRiskAction() else createLowRiskAction()
                        )
                    }
                }
            }
        }
    }

    /**
     * 检查扩展Map中是否包含新风险弹窗标识
     * @param extMap 扩展信息Map
     * @return 是否为新风险弹窗
     */
    private fun matchesNewRiskDialog(extMap: Map<*, *>?): Boolean {
        // A missing map, missing key or null value all become the empty string and never match;
        // other values are compared in toString form, so an Int 1 gives "1" and matches.
        return (extMap?.get("newRiskDialog")?.toString() ?: "") == newRiskDialogValue
    }

    /**
     * 创建安装动作
     */
    private fun createStartVerifyAction(): (() -> Unit) = {
        (if (isMiddleRiskLevel) createMiddleRiskAction() else createLowRiskAction()).invoke()
    }

    // 检查用户输入的应用名称与当前应用名称是否匹配
    private fun checkAppNameMatch(
        inputName: String,
        fraudLabel: String,
    ) {
        // A null appName becomes the empty string, so an empty input counts as a match against it.
        val appInfo = guideDataFetcher.appInfo
        val appName: String = appInfo.appName ?: ""
        // The action is built before the comparison but runs only on an exact, case-sensitive
        // match; for example, typing "Foo" against the app name "foo" goes to the store lookup.
        val startVerifyAction = if (isMiddleRiskLevel) createMiddleRiskAction() else createLowRiskAction()
        // 记录欺诈风险输入状态
        this.inputAppName = inputName
        this.fraudRiskLabel = fraudLabel

        if (inputName == appName) {
            // 匹配成功，上报统计后继续安装流程
            val mapStat = HashMap<String, String>()
            // The report carries the fetcher's stat entries plus dialog_type, and only then does
            // installation continue through the verify or install action.
            mapStat.putAll(StatUtil.copyStatMap(guideDataFetcher.statMap))
            mapStat["dialog_type"] = "fraud_risk_dialog"
            DialogStatHelper.report(mapStat, guideDataFetcher.appInfo.extJumpTag)

            startVerifyAction.invoke()
        } else {
            // A mismatch does not end the flow: the lookup result comes back through the
            // appInStore observer into handleAppInStoreResult.
            viewModel.checkAppInStore(inputName)
        }
    }

    private fun dispatchAction(action: () -> Unit) {
        riskActionHandler.runAction(action)
    }

    /**
     * 创建低风险操作
     */
    private fun createLowRiskAction(): () -> Unit = {
        val approveInstalled = ApproveInstallManager.isApproveInstalled(guideDataFetcher.appInfo.pkg)
        if (InstallPolicy.shouldVerify(
                guideDataFetcher.pageInfo,
                guideDataFetcher.appInfo,
                approveInstalled
            )
        ) {
            // When InstallPolicy asks for verification, the verifier is called with 1, the jump
            // tag and the stat map; a null verifier makes this action do nothing.
            guideDataFetcher.verifier?.let { verifier ->
                verifier.verify(
                    1,
                    guideDataFetcher.appInfo.extJumpTag,
                    guideDataFetcher.statMap
                )
            }
        } else {
            // requireActivity throws if the fragment is no longer attached when the action finally
            // runs.
            val activity = guideFragment.requireActivity()
            InstallHelper.install(activity, guideDataFetcher)
        }
    }

    /**
     * 创建中风险操作
     */
    private fun createMiddleRiskAction(): () -> Unit = {
        if (ApproveInstallManager.isApproveInstalled(guideDataFetcher.appInfo.pkg)) {
            // The check runs the other way from the low-risk action: an approve-installed package
            // installs directly, and any other package goes to the verifier, with no InstallPolicy
            // check.
            val activity = guideFragment.requireActivity()
            InstallHelper.install(activity, guideDataFetcher)
        } else {
            guideDataFetcher.verifier?.let { verifier ->
                verifier.verify(
                    1,
                    guideDataFetcher.appInfo.extJumpTag,
                    guideDataFetcher.statMap
                )
            }
        }
    }

    /**
     * 处理应用商店检测结果
     */
    private fun handleAppInStoreResult(state: AppInStoreState) {
        val appInfo = guideDataFetcher.appInfo
        val appName: String = appInfo.appName ?: ""

        when (state) {
            // 正在检测
            is AppInStoreLoading -> {
                riskActionHandler.showLoading()
            }

            // 商店应用
            is AppInStoreFound -> {
                riskActionHandler.runAction {
                    // Shows the matched store entry alongside the current app name and the name
                    // the user typed.
                    riskActionHandler.showAppInStore(state.storeAppInfo, appName, inputAppName)
                }
            }

            // 非商店应用
            is AppInStoreNotFound -> {
                // With no store match, the fraud-risk screen gets the saved label, the app name
                // and the typed name.
                riskActionHandler.runAction { riskActionHandler.showFraudRisk(fraudRiskLabel, appName, inputAppName) }
            }
        }
    }

    private fun installByRiskLevel() {
        if (isMiddleRiskLevel) {
            // Shared by a non-matching hitRiskConfig and by the no-request path of
            // requestSpecialRisk.
            riskActionHandler.showMiddleRisk()
        } else {
            createLowRiskAction().invoke()
        }
    }

    /**
     * 请求特殊风险检测
     * @param immediate 是否立即请求检测（传 false 则展示加载并在短暂延迟后直接处理）
     * @param specialRiskEnabled 是否处理特殊风险
     * @param dynamicFraudRiskCheckEnabled 是否检查欺诈风险
     */
    fun requestSpecialRisk(
        immediate: Boolean = false,
        specialRiskEnabled: Boolean = false,
        dynamicFraudRiskCheckEnabled: Boolean = false
    ) {
        // Stored before any branch, so later observer callbacks see the settings from this call.
        this.specialRiskEnabled = specialRiskEnabled
        this.fraudRiskCheckEnabled = dynamicFraudRiskCheckEnabled

        if (specialRiskEnabled) {
            val packageName = guideDataFetcher.getOfficialPackageName()
            LogUtil.d(logTag, "reqSpecialRisk, officialPackageName: $packageName")
            // An empty official package name skips the request; after the delay the generic risk
            // dialog is shown directly, without the fraud-label check.
            if (packageName.isNotEmpty()) {
                viewModel.reqSpecialRisk(guideDataFetcher)
            } else {
                val noReqStartLoadingTime = System.currentTimeMillis()
                riskActionHandler.showLoading()

                // The delay runs on Dispatchers.Default within the view lifecycle scope, so it is
                // cancelled if the view is destroyed; dialog work then switches back to Main.
                guideFragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                    delay(loadingDelayMillis)
                    withContext(Dispatchers.Main) {
                        dispatchAction {
                            val dismissTime = System.currentTimeMillis()
                            // Logs how long loading actually stayed; for example, a start of 1000
                            // and a dismiss of 1520 give 520, which is at least the 500 ms delay.
                            LogUtil.i(
                                logTag,
                                """
                                noReqStartLoadingTime: $noReqStartLoadingTime,
                                dismissTime: $dismissTime,
                                noReqLoadingTime: ${dismissTime - noReqStartLoadingTime},
                            """.trimIndent()
                            )
                            riskActionHandler.showRiskDialog(
                                isMiddleRiskLevel,
                                createMiddleRiskAction(),
                                createLowRiskAction(),
                            )
                        }
                    }
                }
            }
            return
        }

        // 非特殊风险处理
        if (immediate) {
            // With immediate true the request is made even though specialRiskEnabled is false, so
            // its result can only reach the fraud branch or the new-risk and normal dialogs.
            viewModel.reqSpecialRisk(guideDataFetcher)
        } else {
            // Otherwise nothing is requested, and installByRiskLevel runs after the delay.
            val noReqStartLoadingTime = System.currentTimeMillis()
            riskActionHandler.showLoading()
            guideFragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                delay(loadingDelayMillis)
                withContext(Dispatchers.Main) {
                    dispatchAction {
                        val dismissTime = System.currentTimeMillis()
                        LogUtil.i(
                            logTag, """
                            noReqStartLoadingTime: $noReqStartLoadingTime,
                            dismissTime: $dismissTime,
                            noReqLoadingTime: ${dismissTime - noReqStartLoadingTime},
                        """.trimIndent()
                        )
                        // No request is made here; the result is the same as a hitRiskConfig
                        // that does not match.
                        installByRiskLevel()
                    }
                }
            }
        }
    }

    /**
     * 处理捆绑推广风险（Android.Riskware.Gray.Bundleddownload.A）
     */
    fun handleBundleRisk() {
        // The lookup runs only while no manager exists; a missing guide result, list or matching
        // id leaves it null, and the lookup is repeated on the next call.
        if (bundledRiskManager == null) {
            val riskDto = guideDataFetcher.getGuideResult()?.riskDtoList?.find {
                it.id == "Android.Riskware.Gray.Bundleddownload.A"
            }
            if (riskDto is RiskDto) {
                bundledRiskManager = BundledRiskManager(guideDataFetcher, riskDto, guideFragment)
            }
        }

        // Loading is shown even when no manager was created.
        riskActionHandler.showLoading()
        guideFragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            delay(loadingDelayMillis)
            withContext(Dispatchers.Main) {
                dispatchAction {
                    // No default pending action is given; the action passed for the blocking case
                    // is the middle- or low-risk action chosen by isMiddleRiskLevel.
                    bundledRiskManager?.dispatch(
                        defaultPendingAction = null,
                        blockInstallWhenTriggeredPendingAction = createStartVerifyAction()
                    )
                }
            }
        }
    }
}
