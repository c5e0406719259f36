/*
 * Runs a guide screen for an install that may need minors verification. On view creation it takes
 * view models scoped to the activity, merges the network guide state with the risk-scan state into
 * one live data, wires the data source and button handlers to it, then asks the network view model
 * for data. The merged state then drives the screen: Loading shows a spinner, Ready binds the
 * header and starts the risk scan, and ScanResult shows the scan outcome and builds the bottom
 * buttons from the scene state. Cancel and back press both go through the same cancel-and-stat
 * helper and report stats.
 */
package com.oplus.appdetail.modelv2.guide.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModelProvider
import app.binding.GuideActivityBindingBase
import app.common.util.AppLog
import app.detail.util.BrandUtils
import app.detail.util.UiUtil
import enhance.EnhanceGuideState
import guidestate.GuideFetchState
import app.guide.GuidePageUtil
import app.scene.ButtonItem
import app.scene.CheckBoxConfig
import app.scene.SceneState
import app.stat.GuideStatReporter
import app.ui.base.KeyFragment
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.base.view.setHorizontalPadding
import com.oplus.appdetail.model.approveinstall.ApproveInstallManager
import com.oplus.appdetail.model.entrance.ChannelWhiteListHelper
import com.oplus.appdetail.model.guide.viewModel.GuideShareViewModel
import com.oplus.appdetail.model.patch.PatchTaskViewModel
import com.oplus.appdetail.modelv2.guide.helper.CombineEnhanceLiveData
import com.oplus.appdetail.modelv2.guide.helper.EnhanceUiBindHelper
import com.oplus.appdetail.modelv2.guide.helper.GuideDataFetcherImpl
import com.oplus.appdetail.modelv2.guide.helper.GuideDataSource
import com.oplus.appdetail.modelv2.guide.listener.GuideCheckBoxHandler
import com.oplus.appdetail.modelv2.guide.listener.MarketBtnClickListener
import com.oplus.appdetail.modelv2.guide.viewmodel.GuideNetViewModel
import com.oplus.appdetail.modelv2.guide.viewmodel.RiskScanViewModel
import com.oplus.appdetail.modelv2.helper.ActivityNavigationHelper
import com.oplus.appdetail.modelv2.verify.IMinorsInstallProcess
import com.oplus.appdetail.modelv2.verify.MinorsVerifyPresenter
import torvalix.ExtJumpHelper

/**
 * Every lateinit field is set in onCreateView or onViewCreated, so none may be read before the
 * view exists; refreshUi guards only viewBinding.
 */
class BasicMinorsFragment : KeyFragment() {

    private lateinit var viewBinding: GuideActivityBindingBase
    private lateinit var guideNetViewModel: GuideNetViewModel
    private lateinit var guideShareViewModel: GuideShareViewModel
    private lateinit var riskScanViewModel: RiskScanViewModel
    private lateinit var patchTaskViewModel: PatchTaskViewModel
    private lateinit var guideDataFetcher: GuideDataSource
    private lateinit var enhanceUiBindHelper: EnhanceUiBindHelper
    private lateinit var enhanceGuideState: MediatorLiveData<EnhanceGuideState>
    private lateinit var installClickPresenter: GuideCheckBoxHandler
    /**
     * Created at construction because it is handed to GuideDataFetcherImpl in onViewCreated; its
     * install callback opens the minors dialog, which needs an attached activity.
     */
    private val verifyPresenter = MinorsVerifyPresenter(object : IMinorsInstallProcess {
        override fun install() {
            startVerification()
        }
    })

    private fun createCancelButton(): ButtonItem {
        return ButtonItem.SimpleButton(
            getString(R.string.ad_cancel_install)
        ) {
            onCancelInstallClick(it)
        }
    }

    /**
     * isPrimary is false when the risk checkbox is shown, and clicks go to installClickPresenter
     * so they share its checkbox state.
     */
    private fun createContinueButton(isPrimary: Boolean): ButtonItem {
        return ButtonItem.CheckableButton(
            text = AppUtil.getAppContext().getString(R.string.ad_continue_install),
            clickListener = installClickPresenter.clickListener,
            isPrimary = isPrimary
        )
    }

    private fun createWelfareButton(): ButtonItem {
        // Throws NullPointerException when no guide result is loaded; buildActionButtons checks
        // for null before calling this.
        val guideResult = guideDataFetcher.getGuideResult()!!
        val jumpParam = guideDataFetcher.getJumpParam()
        val buttonInfo =
            GuidePageUtil.getMarketButtonInfo(guideResult, jumpParam?.appVerCode)
        return ButtonItem.LabeledButton(
            text = buttonInfo.btnText,
            clickListener = MarketBtnClickListener(guideDataFetcher),
            tipsLabel = guideResult.welfareLabel,
            adapterTxtSize = buttonInfo.adapterTxtSize
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Activity scope means these instances are shared with the hosting activity and outlive
        // this fragment's view.
        guideShareViewModel = ViewModelProvider(requireActivity())
            .get(GuideShareViewModel::class.java)
        guideNetViewModel = ViewModelProvider(requireActivity())
            .get(GuideNetViewModel::class.java)
        riskScanViewModel = ViewModelProvider(requireActivity())
            .get(RiskScanViewModel::class.java)
        patchTaskViewModel = ViewModelProvider(requireActivity())
            .get(PatchTaskViewModel::class.java)
        // The merge must happen before the data fetcher and the UI bind helper are built, since
        // both take the merged live data.
        enhanceGuideState = CombineEnhanceLiveData.combine(
            guideNetViewModel.state,
            riskScanViewModel.scanStateLiveData
        )

        guideDataFetcher = GuideDataFetcherImpl(
            guideShareViewModel, guideNetViewModel, riskScanViewModel,
            enhanceGuideState, verifyPresenter, key2
        )
        installClickPresenter = GuideCheckBoxHandler(guideDataFetcher)

        // Observers are registered before requestData so they are in place before the request
        // starts.
        observeViewModels()
        enhanceUiBindHelper = EnhanceUiBindHelper(
            this, guideDataFetcher,
            enhanceGuideState
        )
        guideNetViewModel.requestData(guideShareViewModel.extJumpParam)
    }

    private fun observeViewModels() {
        // Any emission triggers navigation; the emitted value itself is not used.
        guideShareViewModel.indexLiveData.observe(viewLifecycleOwner) {
            ActivityNavigationHelper.jumpInstallFinishOrGuide(requireActivity(), guideDataFetcher)
        }

        enhanceGuideState.observe(viewLifecycleOwner) { state ->
            AppLog.debug(TAG, "EnhanceGuideState onChange: " + state::class.java.simpleName)
            when (state) {
                is EnhanceGuideState.Loading -> viewBinding.loadingView.showLoading()
                is EnhanceGuideState.Ready -> showGuideResult()
                is EnhanceGuideState.ScanResult -> {
                    viewBinding.safeScanContent.showScanResult(false, guideDataFetcher)
                    refreshBottomView()
                    riskScanViewModel.reportScanResult(
                        guideDataFetcher.getGuideResult(),
                        guideShareViewModel.extJumpParam.extJumpTag
                    )
                }

                else -> {
                    // do nothing
                }
            }
        }
    }

    private fun showGuideResult() {
        val guideResult = guideDataFetcher.getGuideResult()
        val jumpParam = guideDataFetcher.getJumpParam()
        guideShareViewModel.parseAndStatChannel(guideResult)
        // The !! makes Ready depend on a loaded guide result; a null result throws here.
        PatchTaskViewModel.start(requireActivity(), guideResult!!)

        // Approval state is set up here so that the later isApproveApp checks in refreshBottomView
        // see it for the same package.
        ApproveInstallManager.initApproveInstall(
            guideResult, jumpParam.isFullDecouple,
            jumpParam.pkg
        )

        viewBinding.loadingView.hideLoading()
        enhanceUiBindHelper.bindToolbar(viewBinding.toolbar)
        viewBinding.headerAppInfo.visibility = View.VISIBLE
        viewBinding.headerAppInfo.bindExtJumpInfo(guideShareViewModel.extJumpParam)
        viewBinding.safeScanContent.showInstallScanView()

        // Registered before startScan so scan items emitted by the scan reach the view; it is tied
        // to the view lifecycle.
        riskScanViewModel.scanItemLiveData.observe(viewLifecycleOwner) { scanItem ->
            viewBinding.safeScanContent.showNextScanItem(scanItem)
        }
        riskScanViewModel.startScan(
            guideDataFetcher.getJumpParam(),
            guideDataFetcher.getGuideResult(),
            patchTaskViewModel.getTimeoutMillis()
        )
    }

    private fun startVerification() {
        verifyPresenter.showMinorsInstallDialog(requireActivity())
    }

    private fun refreshBottomView() {
        // For example, DangerScene gives a pre-checked checkbox and a non-primary continue button,
        // then falls to the else branch. AlertScene gives only cancel. ErrorScene uses
        // buildActionButtons.
        val sceneState = guideDataFetcher.getStrategy()
        val isApprove = ApproveInstallManager.isApproveApp(guideDataFetcher.getJumpParam().pkg)
        val isVerifiable = sceneState is SceneState.DangerScene ||
                sceneState is SceneState.BlockedScene
        var checkBoxConfig: CheckBoxConfig? = null
        if (isVerifiable) {
            checkBoxConfig = CheckBoxConfig(
                isChecked = true,
                touchListener = installClickPresenter.touchListener,
                checkListener = installClickPresenter.checkedChangeListener,
            )
            // Marked confirmed because the checkbox starts checked, keeping the handler's state in
            // step with what is shown.
            installClickPresenter.riskConfirmed = true
            GuideStatReporter.reportAwareRiskCard(
                guideDataFetcher.getPackageName(),
                guideDataFetcher.getJumpParam().extJumpTag
            )
        }
        val buttonListData: List<ButtonItem> = when (sceneState) {
            is SceneState.AlertScene -> {
                listOf(
                    createCancelButton()
                )
            }

            is SceneState.ErrorScene -> {
                buildActionButtons()
            }

            else -> {
                val res = guideDataFetcher.getGuideResult()
                // When the scan result hides the market button, the list is continue then cancel;
                // otherwise a welfare button sits between them.
                if (GuidePageUtil.scanResultHidesMarketButton(
                        res,
                        guideDataFetcher.getJumpParam(),
                        sceneState,
                        isApprove
                    )
                ) {
                    listOf(
                        createContinueButton(!isVerifiable),
                        createCancelButton()
                    )
                } else {
                    listOf(
                        createContinueButton(!isVerifiable),
                        createWelfareButton(),
                        createCancelButton()
                    )
                }
            }
        }
        // A mutable copy is passed, so the bottom view gets its own list rather than the one
        // checked below.
        viewBinding.bottomView.bindButtons(
            buttonListData.toMutableList(),
            checkBoxConfig,
            true
        )

        // Among the buttons built here, only the welfare button is a LabeledButton, so ad exposure
        // is reported only when it is shown.
        if (buttonListData.any { it is ButtonItem.LabeledButton }) {
            GuideStatReporter.reportGuideAdExpose(
                ExtJumpHelper.extractExtJumpTag(guideDataFetcher.getJumpParam()),
                guideDataFetcher.getGuideResult()?.guideContent
            )
        }
    }

    /**
     * Cancel is always first. A welfare button is added only when all of these hold: the channel
     * is not whitelisted, the status value is not a GuideFetchState, the package is not an
     * approval app, a result exists, and the market button is not hidden.
     */
    private fun buildActionButtons(): List<ButtonItem> {
        val buttons = mutableListOf<ButtonItem>()
        buttons.add(createCancelButton())
        val fetchState = guideDataFetcher.getStatusLiveData().value is GuideFetchState
        val isApprove = ApproveInstallManager.isApproveApp(guideDataFetcher.getJumpParam().pkg)
        // 渠道or审批应用，错误弹窗下只保留取消按钮；否则保留福利入口
        if (!ChannelWhiteListHelper.getChannelStatus(guideDataFetcher.getJumpParam().channelPkg)
            && !fetchState && !isApprove
        ) {
            val res = guideDataFetcher.getGuideResult()
            if (res != null && !GuidePageUtil.isHideMarketButton(res)) {
                buttons.add(createWelfareButton())
            }
        }
        return buttons
    }

    /**
     * Reports event 1004 with the jump tag and key2, then cancels the install.
     */
    private fun onCancelInstallClick(view: View) {
        val tag = ExtJumpHelper.extractExtJumpTag(guideShareViewModel.extJumpParam)
        GuideStatReporter.reportCommonEvent(
            "1004",
            tag, key2, null
        );
        ExtJumpHelper.cancelInstallAndStat(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        viewBinding =
            DataBindingUtil.inflate(
                inflater,
                2131493072, container, false
            )
        return viewBinding.root
    }

    override fun onResume() {
        super.onResume()
        // Reports on every resume using the current merged state, which is null until the first
        // emission.
        riskScanViewModel.reportExtJumpResult(
            enhanceGuideState.value,
            guideShareViewModel.extJumpParam.extJumpTag
        )
    }

    /**
     * Always consumes the back press by returning true. It cancels the install, reports the scan
     * summary, and also reports failure 207 when the helper returns a non-empty message.
     */
    override fun interceptBackPress(): Boolean {
        val extraMessage = ExtJumpHelper.cancelInstallAndStat(requireActivity())
        val tag = ExtJumpHelper.extractExtJumpTag(guideShareViewModel.extJumpParam)
        GuideStatReporter.reportScanSummary(tag, key2)
        if (!extraMessage.isNullOrEmpty()) {
            GuideStatReporter.reportFailure(
                "207",
                tag,
                key2,
                extraMessage
            )
        }
        return true
    }

    /**
     * refreshUi can run before onCreateView, so it returns early until the binding exists.
     */
    override fun refreshUi() {
        if (!::viewBinding.isInitialized) {
            return
        }
        val gridOffsetPx = UiUtil.getBottomGridOffset(context)
        viewBinding.headerAppInfo.setHorizontalPadding(gridOffsetPx)
        viewBinding.safeScanContent.setHorizontalPadding(gridOffsetPx)
        // On phones the bottom view adds a margin to the grid offset, so an offset of 24px with a
        // 16px margin gives 40px. Fold devices and tablets use the offset alone.
        if (!BrandUtils.isFoldDeviceOrTablet()) {
            viewBinding.bottomView.setHorizontalPadding(
                gridOffsetPx + resources.getDimensionPixelOffset(R.dimen.guide_bottom_button_margin)
            )
        } else {
            viewBinding.bottomView.setHorizontalPadding(gridOffsetPx)
        }
        (viewBinding.toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
            UiUtil.getStatusBarHeight(activity)
    }

    companion object {
        private const val TAG = "BasicMinorsFragment"
    }
}
