/*
 * Drives an install-guide page that fetches guide data, runs a risk scan and then offers a
 * safeguard recommendation panel. The guide request state from GuideNetViewModel and the scan
 * state from RiskScanViewModel are merged into one MediatorLiveData, and a single observer moves
 * the page through its phases. Loading shows a spinner. Ready binds the header and content and
 * decides whether to scan. Scanning starts the scan and streams scan items, and ScanResult records
 * risks or shows the card before trying to open the panel. The depthScanEnabled flag is read from
 * SafeguardSwitchManager and re-read on every resume and panel dismissal, and it steers each
 * branch. onViewCreated must build the view models, the merged state and the fetcher before the
 * data request is sent.
 */
package com.oplus.appdetail.modelv2.guide.fragment

import com.oplus.appdetail.modelv2.guide.helper.*
import ad.AdManager
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModelProvider
import app.ui.base.KeyFragment
import app.binding.GuideStubBindingBase
import com.oplus.appdetail.R
import com.oplus.appdetail.base.view.setHorizontalPadding
import com.oplus.appdetail.model.approveinstall.ApproveInstallManager
import com.oplus.appdetail.model.entrance.ChannelWhiteListHelper
import com.oplus.appdetail.model.guide.viewModel.GuideShareViewModel
import com.oplus.appdetail.model.patch.PatchTaskViewModel
import com.oplus.appdetail.modelv2.guide.cache.DepthScanRecordManager
import com.oplus.appdetail.modelv2.guide.helper.CombineEnhanceLiveData
import com.oplus.appdetail.modelv2.guide.helper.EnhanceUiBindHelper
import com.oplus.appdetail.modelv2.guide.helper.GuideDataFetcher
import com.oplus.appdetail.modelv2.guide.helper.GuideDataFetcherImpl
import com.oplus.appdetail.modelv2.guide.presenter.EnhanceRecommendPresenter
import com.oplus.appdetail.modelv2.guide.viewmodel.GuideNetViewModel
import com.oplus.appdetail.modelv2.guide.viewmodel.RiskScanViewModel
import com.oplus.appdetail.modelv2.helper.ActivityNavigationHelper
import com.oplus.appdetail.modelv2.helper.EasyModeHelper
import com.oplus.appdetail.modelv2.helper.GuideResultHelper
import com.oplus.appdetail.modelv2.verify.IdentityVerifyPresenter
import com.oplus.appdetail.modelv2.verify.IVerifyResultProcessor
import id.AuthenticateEvent
import id.CancelEvent
import id.SuccessAction
import app.dialog.RiskDialog
import enhance.EnhanceGuideState
import torvalix.ExtJumpHelper
import app.common.util.AppLog
import app.safeguard.SafeguardSwitchManager
import app.stat.GuideStatReporter
import app.scene.risks
import app.detail.util.BrandUtils
import app.detail.util.UiUtil

class EnhanceGuardFragment : KeyFragment() {
    
    /**
     * Declared before identityVerifyPresenter because property initializers run in declaration
     * order. Swapping them would hand the presenter a callback that is not yet assigned.
     */
    private val verifyCallback = VerifyCallback()
    private val identityVerifyPresenter = IdentityVerifyPresenter(this, verifyCallback)
    
    private lateinit var viewBinding: GuideStubBindingBase
    private lateinit var guideNetVM: GuideNetViewModel
    private lateinit var riskScanVM: RiskScanViewModel
    private lateinit var guideShareVM: GuideShareViewModel
    private lateinit var iGuideDataFetcher: GuideDataFetcher
    /**
     * The single page state. It is fed by guideNetVM.state and riskScanVM.scanStateLiveData
     * through CombineEnhanceLiveData, and is also set directly to Scanning by the click handlers
     * in handleScan and onSimplifyMode.
     */
    private lateinit var enhanceGuideState: MediatorLiveData<EnhanceGuideState>
    private lateinit var enhanceRecommendPresenter: EnhanceRecommendPresenter
    private lateinit var patchTaskVM: PatchTaskViewModel
    private lateinit var uiBindHelper: EnhanceUiBindHelper
    
    /**
     * Incremented by onVisibleAgain on each resume and each panel dismissal, and passed to the
     * page exposure report in onGuideReady.
     */
    private var visitCount = 0
    /**
     * Entering Scanning more than once would otherwise add another scanItem observer each time,
     * and every item would then be shown once per observer.
     */
    private var scanObserved = false
    /**
     * Snapshot of the strict safeguard switch. It chooses between the pre-scan gate, the scanning
     * animation and the recommend branch, and is refreshed in onGuideReady and onVisibleAgain.
     */
    private var depthScanEnabled = SafeguardSwitchManager.isSafeguardStrict()
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_enhance_guard, container, false)
        
        return viewBinding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val activity = requireActivity()
        
        // GuideShareViewModel and PatchTaskViewModel are scoped to the activity and shared with
        // it, while GuideNetViewModel and RiskScanViewModel live only as long as this fragment.
        guideShareVM = ViewModelProvider(activity)[GuideShareViewModel::class.java]
        guideNetVM = ViewModelProvider(this)[GuideNetViewModel::class.java]
        riskScanVM = ViewModelProvider(this)[RiskScanViewModel::class.java]
        patchTaskVM = ViewModelProvider(activity)[PatchTaskViewModel::class.java]
        
        // Built before the fetcher, the UI helper and the observer, because all three hold this
        // same instance.
        enhanceGuideState = CombineEnhanceLiveData.combine(
            guideLiveData = guideNetVM.state,
            scanLiveData = riskScanVM.scanStateLiveData
        )
        
        iGuideDataFetcher = GuideDataFetcherImpl(
            guideShareViewModel = guideShareVM,
            guideNetViewModel = guideNetVM,
            riskScanViewModel = riskScanVM,
            enhanceGuideState = enhanceGuideState,
            verifyInfo = identityVerifyPresenter,
            statPageKey = getKey2()
        )
        
        // A null channel name becomes an empty enter id.
        AdManager.getInstance().setEnterId(guideShareVM.extJumpParam.channelName ?: "")
        
        // LiveData dispatches only once the view lifecycle is started, so no callback reaches
        // onGuideReady before uiBindHelper and the presenter below are assigned.
        initDataObserver()
        
        uiBindHelper = EnhanceUiBindHelper(this, iGuideDataFetcher, enhanceGuideState)
        
        // The double-bang throws if the binding reports no ViewStub, so the presenter always
        // receives a real stub.
        val vsStub = viewBinding.stubLayout.viewStub!!
        val dialogDismissListener = createDismissListener()
        enhanceRecommendPresenter = EnhanceRecommendPresenter(
            vsCard = vsStub,
            iGuideDataFetcher = iGuideDataFetcher,
            baseFragment = this,
            panelDismissListener = dialogDismissListener
        )
        
        val extJumpParam = guideShareVM.extJumpParam
        val shuntIndex = guideShareVM.updateShuntIndex()
        // Sent last, so Loading and Ready arrive through the observer registered above.
        guideNetVM.requestData(extJumpParam, shuntIndex)
    }
    
    private fun initDataObserver() {
        enhanceGuideState.observe(viewLifecycleOwner) { state ->
            AppLog.debug(TAG, "EnhanceGuideState onChange: ${state.javaClass.simpleName}")
            // States other than the four handled here are ignored.
            when (state) {
                is EnhanceGuideState.Loading -> {
                    viewBinding.loadingView.showLoading()
                }
                
                is EnhanceGuideState.Ready -> onGuideReady()
                
                is EnhanceGuideState.Scanning -> onRiskScanning()
                
                is EnhanceGuideState.ScanResult -> {
                    startRecommendFlow()
                }
                
                else -> {}
            }
        }
    }
    
    private fun onGuideReady() {
        // Re-read here so that the scan gate and the recommend flow use the switch value current
        // at the time the data arrived.
        depthScanEnabled = SafeguardSwitchManager.isSafeguardStrict()
        val guideResult = iGuideDataFetcher.guideResult
        val jumpParam = iGuideDataFetcher.jumpParam
        
        GuideStatReporter.reportPageExposure(
            this,
            guideResult,
            jumpParam,
            visitCount
        )
        
        guideShareVM.parseAndStatChannel(guideResult)
        // Throws if the fetcher holds no guide result when Ready is emitted.
        PatchTaskViewModel.start(requireActivity(), guideResult!!)
        ApproveInstallManager.initApproveInstall(
            guideResult,
            jumpParam.isFullDecouple,
            jumpParam.pkg
        )
        
        viewBinding.loadingView.hideLoading()
        uiBindHelper.bindToolbar(viewBinding.toolbar)
        uiBindHelper.bindHeaderAppInfo(viewBinding.headerAppInfo)
        
        val riskDto = GuideResultHelper.findApkParsingError(guideResult)
        // An APK parsing error shows a RiskDialog whose exit action leads to interceptBackPress.
        // The early return skips content binding and scanning, so the page never reaches Scanning.
        if (riskDto != null) {
            RiskDialog(
                riskDto = riskDto,
                activity = requireActivity(),
                jumpTag = iGuideDataFetcher.jumpParam.channelPkg,
                extJumpTag = iGuideDataFetcher.jumpParam.extJumpTag,
                exitAction = createDismissAction()
            )
            return
        }
        
        uiBindHelper.bindGuideContent(viewBinding.bottomView)
        // Runs before handleScan. In easy mode handleScan returns early, so the continue button
        // set up by onSimplifyMode becomes the only path to Scanning.
        onSimplifyMode()
        
        handleScan()
    }
    
    /**
     * 简单模式下跳过扫描；满足增强防护条件时等待用户点击深度扫描，否则直接进入扫描
     */
    private fun handleScan() {
        if (EasyModeHelper.isEasyModeActive(requireContext(), iGuideDataFetcher.guideResult)) {
            AppLog.debug(TAG, "handleScan: simple_mode controlled, skip scanning.")
            return
        }
        val extJumpParam = iGuideDataFetcher.jumpParam
        val pkg = extJumpParam.pkg
        val channelPkg = extJumpParam.channelPkg
        val enhancedGuardWhite = iGuideDataFetcher.guideResult?.enhancedGuardWhite
        AppLog.debug(TAG, "handleScan:enhanceGuardWhite status is $enhancedGuardWhite.")
        // Example: strict switch on, pkg "a" and channelPkg "b", app not approved, channel not
        // whitelisted and enhancedGuardWhite null. All five checks pass, so the pre-scan view is
        // shown and Scanning waits for a click. If any check fails, for example enhancedGuardWhite
        // is "1", Scanning is set at once.
        if (depthScanEnabled && pkg != channelPkg && !ApproveInstallManager.isApproveApp(pkg)
            && !ChannelWhiteListHelper.getChannelStatus(channelPkg) && enhancedGuardWhite != "1"
        ) {
            viewBinding.safeScanContent.showPreScanView {
                // Setting the value on the main thread notifies the observer, which calls
                // onRiskScanning.
                enhanceGuideState.value = EnhanceGuideState.Scanning
                GuideStatReporter.reportCommonEvent(
                    "1053",
                    extJumpParam.extJumpTag,
                    getKey2(),
                    HashMap<String, String>().apply {
                        put("click_type", "click_depth_scan")
                    }
                )
            }
        } else {
            enhanceGuideState.value = EnhanceGuideState.Scanning
        }
    }
    
    /**
     * 开始推荐流程
     */
    private fun startRecommendFlow() {
        // The scan result is reported before the risks are recorded or the card is shown.
        riskScanVM.reportScanResult(iGuideDataFetcher.guideResult, iGuideDataFetcher.jumpParam.extJumpTag)
        val scene = iGuideDataFetcher.strategy
        
        // 根据深度扫描开关状态处理风险记录或卡片可见性
        if (depthScanEnabled) {
            DepthScanRecordManager.recordRisks(scene.risks)
        } else {
            enhanceRecommendPresenter.updateCardVisibility(true)
        }
        
        // The scan content is bound for the depth-scan or the plain layout, depending on the same
        // flag.
        uiBindHelper.bindScanContent(depthScanEnabled, viewBinding.bottomView, viewBinding.safeScanContent)
        
        // When strict mode is on, force is true. The listener passed here sends a dismissal back
        // through onVisibleAgain.
        enhanceRecommendPresenter.tryShowSafeGuardFragment(
            originateFromOpenButton = false,
            launchBy = "auto_open",
            dismissListener = createDismissListener(),
            force = depthScanEnabled
        )
    }

    private fun onRiskScanning() {
        // 显示扫描动画
        if (depthScanEnabled) {
            viewBinding.safeScanContent.showScanningView()
        } else {
            viewBinding.safeScanContent.showInstallScanView()
        }
        
        // 观察扫描项变化（只注册一次）
        if (!scanObserved) {
            riskScanVM.scanItemLiveData.observe(viewLifecycleOwner) { scanItem ->
                viewBinding.safeScanContent.showNextScanItem(scanItem)
            }
            scanObserved = true
        }
        
        // The scan time limit comes from the activity-scoped patch task view model.
        riskScanVM.startScan(
            extJumpParam = iGuideDataFetcher.jumpParam,
            guideResult = iGuideDataFetcher.guideResult,
            customLimitTime = patchTaskVM.getTimeoutMillis()
        )
    }
    
    private fun createDismissAction(): () -> Unit {
        // The lambda is returned and run later, when the dialog exits, so the attachment check
        // happens at that moment rather than when the lambda is created.
        return {
            if(isAdded && activity != null) {
                interceptBackPress()
            }
        }
    }
    
    private fun createDismissListener(): DialogInterface.OnDismissListener {
        return DialogInterface.OnDismissListener { onVisibleAgain() }
    }
    
    private fun onVisibleAgain() {
        visitCount++
        val nowStatus = SafeguardSwitchManager.isSafeguardStrict()
        // Example: the switch was off, the user turns it on in the panel, and the panel is
        // dismissed. stateChange is then true, and guideShareVM.refresh() runs. An unchanged
        // switch only updates the counters.
        val stateChange = nowStatus != depthScanEnabled
        depthScanEnabled = SafeguardSwitchManager.isSafeguardStrict()
        
        AppLog.debug(
            TAG,
            "handleFragmentOnVisible  stateChange=$stateChange}"
        )
        if (stateChange) {
            guideShareVM.refresh()
        }
    }
    
    private fun navigateOnVerify(verifyResult: Int) {
        // 仅在结果为 1 时跳转
        val activity = activity
        // Any code other than 1 leads to no navigation.
        if (verifyResult == 1) {
            if (isAdded && activity != null) {
                ActivityNavigationHelper.jumpInstallFinishOrGuide(activity, iGuideDataFetcher)
            } else {
                AppLog.warn(TAG, "Fragment not attached to activity, skip navigation")
            }
        }
        
    }

    fun onSimplifyMode(){
        val guideResult = iGuideDataFetcher.guideResult
        if (EasyModeHelper.isEasyModeActive(requireContext(), guideResult)) {
            // showButton is true only when easyModePlan equals "planB" ignoring case. A null plan
            // gives false.
            val showButton = guideResult?.easyModePlan.equals("planB", ignoreCase = true)
            val jumpParam = iGuideDataFetcher.jumpParam
            viewBinding.safeScanContent.showScanResultWithContinue(showButton) {
                enhanceGuideState.value = EnhanceGuideState.Scanning
                // 深度扫描点击上报
                GuideStatReporter.reportCommonEvent(
                    "1053",
                    jumpParam.extJumpTag,
                    getKey2(),
                    HashMap<String, String>().apply {
                        put("click_type", "click_depth_scan")
                    }
                )
            }
        }
    }
    
    /**
     * Always returns true, so the back press is consumed whether or not navigation happened. It
     * also serves as the RiskDialog exit path.
     */
    override fun interceptBackPress(): Boolean {
        val activity = activity
        if (isAdded && activity != null) {
            ActivityNavigationHelper.jumpCancelInstallActivity(
                activity,
                iGuideDataFetcher,
                getKey2()
            )
            GuideStatReporter.reportScanSummary(ExtJumpHelper.extractExtJumpTag(guideShareVM.extJumpParam), getKey2())
        } else {
            AppLog.warn(TAG, "Fragment not attached to activity, skip onBackPressed")
        }
        return true
    }

    /**
     * 刷新 UI 边距
     */
    override fun refreshUi() {
        // refreshUi may be called before onCreateView has assigned the binding, so it returns
        // early in that case.
        if (!::viewBinding.isInitialized) {
            return
        }
        
        // 获取新的边距
        val margin = UiUtil.getBottomGridOffset(context)
        
        // 更新主要内容的 padding
        viewBinding.headerAppInfo.setHorizontalPadding(margin)
        viewBinding.safeScanContent.setHorizontalPadding(margin)
        // Brands other than the special brand get an extra H_4 offset on the bottom view, on top
        // of the grid margin.
        if (!BrandUtils.isSpecialBrand()) {
            viewBinding.bottomView.setHorizontalPadding(margin + resources.getDimensionPixelOffset(R.dimen.H_4))
        } else {
            viewBinding.bottomView.setHorizontalPadding(margin)
        }
        
        // 更新 Toolbar 的顶部边距（适配状态栏）
        (viewBinding.toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            topMargin = UiUtil.getStatusBarHeight(activity)
        }
        
        // 更新卡片 presenter 的边距
        if (::enhanceRecommendPresenter.isInitialized) {
            enhanceRecommendPresenter.updateCardMargins()
        }
    }
    
    override fun onResume() {
        super.onResume()
        // The value can be null if neither source has emitted yet.
        val guideState = enhanceGuideState.value
        riskScanVM.reportExtJumpResult(guideState, guideShareVM.extJumpParam.extJumpTag)
        // Runs on every resume, so visitCount counts resumes as well as panel dismissals.
        onVisibleAgain()
    }
    
    /**
     * 身份验证结果回调
     */
    private inner class VerifyCallback : IVerifyResultProcessor {
        /**
         * 处理验证结果
         * 
         * @param authResultCode 验证结果，为 1 时跳转
         * @param verifyResult 验证结果事件类型
         * @return true 表示验证已处理，false 表示未处理
         */
        override fun processResult(authResultCode: Int, verifyResult: AuthenticateEvent): Boolean {
            // Success and cancel events both go to navigateOnVerify, where only code 1 navigates.
            // Other event types are left unhandled and return false.
            when (verifyResult) {
                is SuccessAction, is CancelEvent -> {
                    navigateOnVerify(authResultCode)
                    return true
                }
                else -> return false
            }
        }
    }

    companion object {
        private const val TAG = "EnhanceGuardFragment"
    }
}
