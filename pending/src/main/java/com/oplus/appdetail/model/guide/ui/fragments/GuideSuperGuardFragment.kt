/*
 * Runs one screen of the install guide flow. onViewCreated takes the activity-scoped
 * GuideShareViewModel, builds a fragment-scoped GuideViewModel from its jumpParam, attaches
 * observers and calls loadGuideData. State events fill guideResult and reveal the toolbar, app
 * header, content and buttons. Navigation events show toasts, launch activities, run biometric
 * prompts and pass state to GuideStateHandler. A user choice is kept in pendingAction, carried
 * through verification or settings results, and applied by applyPendingAction, which switches the
 * shared view model to another guide fragment; lifecycle callbacks feed StatPageManager and
 * GuideStatReporter.
 */
package com.oplus.appdetail.model.guide.ui.fragments

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.constraintlayout.widget.ConstraintSet
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import binding.GuideSuperGuardBinding

import com.garberex.appcompat.snackbar.COUISnackBar
import com.heytap.cdo.security.domain.pellenix.GuideConfig
import com.heytap.cdo.security.domain.pellenix.GuideContent
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.base.activity.BackPressHandler
import com.oplus.appdetail.common.utils.FeatureUtils
import com.oplus.appdetail.common.utils.BrandUtils
import com.oplus.appdetail.common.utils.ActivityStackUtils
import com.oplus.appdetail.common.utils.ColorUtils
import com.oplus.appdetail.common.utils.TextLinkUtil
import com.oplus.appdetail.common.utils.SettingsFlagUtils
import com.oplus.appdetail.model.experiment.ExperimentHelper
import com.oplus.appdetail.model.guide.repository.identity.IdentityManager
import com.oplus.appdetail.model.guide.repository.netrequest.GuideNetRequest
import com.oplus.appdetail.model.guide.ui.GuideStateHandler
import com.oplus.appdetail.model.guide.ui.InstallGuideActivity
import com.oplus.appdetail.model.guide.ui.views.DrawableEndTextView
import com.oplus.appdetail.model.guide.viewModel.GuideShareViewModel
import com.oplus.appdetail.model.guide.viewModel.GuideViewModel
import com.oplus.appdetail.model.guide.viewModel.GuideViewModelFactory
import com.oplus.appdetail.model.patch.PatchTaskViewModel
import com.oplus.appdetail.model.setting.IdentityVerifyModeActivity
import com.oplus.appdetail.model.setting.SettingsActivity

import errorcode.ErrorCode

import guideevent.GuideActivityResultEvent
import guideevent.GuideBiometricEvent
import guideevent.GuideContentEvent
import guideevent.GuideEmptyEvent
import guideevent.GuideHideEvent
import guideevent.GuideLoadingEvent
import guideevent.GuideNavEvent
import guideevent.GuideRefreshEvent
import guideevent.GuideResultEvent
import guideevent.GuideStateEvent
import guideevent.GuideStateLoadingEvent
import guideevent.GuideStateVerifyEvent
import guideevent.GuideStatKeyHolder
import guideevent.GuideToastEvent

import guidehelper.GuideHelper

import jump.GuideJumpUtils

import log.LogUtil

import pagestat.StatPageManager

import repository.GuideRepository

import safeguard.FeatureSwitch
import safeguard.SafeGuardViewModel

import screen.ScreenWidthUtils

import app.stat.CdoStatManager as CommonStats
import app.stat.GuideStatReporter

import theme.ThemeUtils

import tips.TipsPopupWindow

/**
 * 超级保镖引导页面
 */
class GuideSuperGuardFragment : Fragment(), BackPressHandler {
    /**
     * Derived on each result or content event. With the feature on, a result event gives false
     * only for guidePageType 2 (a null config gives null != 2, so true), and a content event gives
     * true only for appOnline "1". With the feature off, or on an empty event, it is false.
     */
    private var guideEnabled = false
    /**
     * Set only by the state observer, so code that runs before data arrives (adjustLayoutWidth,
     * onResume) must check isInitialized first.
     */
    private lateinit var guideResult: GuideResult
    private lateinit var statPageKey: String
    private lateinit var viewBinding: GuideSuperGuardBinding
    private lateinit var guideViewModel: GuideViewModel
    private lateinit var guideShareViewModel: GuideShareViewModel

    private var tipPopup: TipsPopupWindow? = null
    private var snackBar: COUISnackBar? = null
    /**
     * Code of the action waiting to be applied, where -1 means none. It is set by the authorize
     * link (4), by a verify state event, or by a settings result (3 gives 2, 4 gives 3). It is
     * read by onActivityResult and reset to -1 by applyPendingAction.
     */
    private var pendingAction = -1

    private fun observeData() {
        // 引导页状态数据观察
        guideViewModel.guideStateData().observe(viewLifecycleOwner) { data ->
            if (data is GuideLoadingEvent) {
                // Observers are bound to viewLifecycleOwner, so they stop when the view is
                // destroyed and are added again by the next onViewCreated.
                viewBinding.loadingView.showLoading()
            } else if (data is GuideResultEvent) {
                if (FeatureUtils.isFeatureEnabled(context)) {
                    // Feature on and guidePageType 5 gives true; guidePageType 2 gives false.
                    guideEnabled = data.result.guideConfig?.guidePageType != 2
                } else {
                    guideEnabled = false
                }
                // guideResult must be assigned before showContentViews, because binding the
                // buttons, reporting exposure and the settings launch all read it.
                guideResult = data.result

                PatchTaskViewModel.startPatch(requireActivity(), guideResult)
                showContentViews()
            } else if (data is GuideContentEvent) {
                if (FeatureUtils.isFeatureEnabled(context)) {
                    // A null guideContent gives null == "1", which is false.
                    guideEnabled = data.result.guideContent?.appOnline == "1"
                } else {
                    guideEnabled = false
                }
                guideResult = data.result

                PatchTaskViewModel.startPatch(requireActivity(), guideResult)
                showContentViews()
            } else if (data is GuideEmptyEvent) {
                guideEnabled = false
                // No startPatch call here: the page is built from a new GuideResult with an empty
                // GuideContent and a GuideConfig whose guideMode follows isGuideMode ("1" or "0")
                // and whose guidePageType is 6, so the button and stat helpers still have a result
                // to read.
                guideResult = GuideResult()
                guideResult.guideContent = GuideContent()
                guideResult.guideConfig = GuideConfig().apply {
                    this.guideMode = if (guideViewModel.isGuideMode) {
                        "1"
                    } else {
                        "0"
                    }
                    this.guidePageType = 6
                }
                showContentViews()
            }
        }
        // 引导页功能执行行为观察
        guideViewModel.navigationData().observe(viewLifecycleOwner) { event ->
            if (event is GuideRefreshEvent) {
                // Refresh, hide and state-loading events all end by applying and clearing whatever
                // action is pending.
                applyPendingAction()
            } else if (event is GuideToastEvent) {
                if (event.code == ErrorCode.SHOW_TOAST) {
                    ToastUtil.getInstance(context).showQuickToast(event.message)
                }
            } else if (event is GuideHideEvent) {
                applyPendingAction()
            } else if (event is GuideNavEvent) {
                showIdentitySnackBar()
            } else if (event is GuideActivityResultEvent) {
                // Launching from the fragment sends the result back to this fragment's
                // onActivityResult with the event's request code.
                startActivityForResult(event.intent, event.requestCode)
            } else if (event is GuideBiometricEvent) {
                // The main-thread executor makes the prompt callbacks run on the UI thread.
                val executor = ContextCompat.getMainExecutor(requireContext())
                val biometricPrompt = BiometricPrompt(this, executor, event.callback)
                biometricPrompt.authenticate(event.promptInfo)
            } else {
                if (event is GuideStateEvent) {
                    if (event is GuideStateLoadingEvent) {
                        applyPendingAction()
                    } else if (event is GuideStateVerifyEvent) {
                        // The action is stored before saveVerifyMode so it is still there when a
                        // later refresh, hide or verification result consumes it.
                        pendingAction = event.action
                        guideViewModel.saveVerifyMode(pendingAction, statPageKey, "verify_mode_password")
                    }
                    // Every GuideStateEvent reaches the handler, including the loading and verify
                    // kinds after their own branch has run.
                    GuideStateHandler.handleState(activity, event)
                }
            }
        }
    }

    private fun adjustLayoutWidth() {
        // guideResult is still unset when screenAdapter runs from onViewCreated, so this guard
        // skips the change until data has loaded.
        if (::guideResult.isInitialized && GuideHelper.isSingleButtonMode(guideResult)) {
            if (GuideHelper.isSingleButtonMode(guideResult)) {
                viewBinding.btnConfirm.visibility = View.GONE
                viewBinding.tvWelfareLabel.visibility = View.GONE
                viewBinding.btnCancel.layoutParams.width = ColorUtils.getSingleButtonWidth(requireActivity())
                val set = ConstraintSet()
                set.clone(viewBinding.buttonLayout)
                val id = viewBinding.btnCancel.id
                // ConstraintSet defines sides 6 and 7 as START and END. Tying both sides of the
                // cancel button to the parent with zero margin centres it in buttonLayout once
                // confirm is gone.
                set.connect(id, 6, ConstraintSet.PARENT_ID, 6, 0)
                set.connect(id, 7, ConstraintSet.PARENT_ID, 7, 0)
                set.applyTo(viewBinding.buttonLayout)
            }
        }
    }

    private fun bindContentData() {
        viewBinding.headerAppInfo.also {
            // The non-null assertion holds because onViewCreated returns early, and never reaches
            // observeData, when jumpParam is null.
            it.bindData(guideShareViewModel.jumpParam!!, true)
            it.setPermissionClickListener { token ->
                GuideHelper.onPermissionClick(requireActivity(), statPageKey, guideViewModel.jumpParam, token)
            }
        }
        val highlightText = getString(R.string.install_permit_forbidden_snackbar_btn)
        val hintText = getString(R.string.super_guard_authorize_desc, highlightText)
        // The lambda given to buildLinkText sets pendingAction to 4 and saves the verify mode. The
        // action is applied only later, by applyPendingAction, once a refresh, hide or
        // state-loading event arrives.
        val spanText = TextLinkUtil.buildLinkText(hintText, highlightText) {
            pendingAction = 4
            guideViewModel.saveVerifyMode(pendingAction, statPageKey, "")
            GuideStatReporter.onEvent("authorize_this_installation_click", null)
        }
        viewBinding.tvAuthorizeDesc.let {
            it.text = spanText
            it.highlightColor = 0
            // Without LinkMovementMethod the clickable span in the text would not receive taps.
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        viewBinding.tvSuperMode.let {
            // In the exp build only plain text is shown, with no tail icon and no click.
            if (BrandUtils.isExpVersion()) {
                it.setText(R.string.safeguard_super_mode)
            } else {
                it.setTailDrawable(
                    ResourcesCompat.getDrawable(
                        it.resources,
                        R.drawable.ic_guide_send_icon,
                        it.context.theme
                    )
                )
                it.setContentText(getString(R.string.safeguard_super_mode))
                it.setDrawableClickListener(object : DrawableEndTextView.DrawableClickListener {
                    override fun onDrawableClick() {
                        GuideHelper.jumpToH5(it.context)
                        // Copies the common stat map for the current tag into a new map before
                        // reporting jump_h5.
                        val params = hashMapOf<String, String>().also { map ->
                            map.putAll(CommonStats.getCommonStatMapByTag(GuideStatKeyHolder.getStatTag()))
                        }
                        GuideStatReporter.onEvent("jump_h5", params)
                    }
                })
            }
        }
    }

    private fun applyPendingAction() {
        if (pendingAction == 4) {
            // Action 4 only switches fragments. Action 2 shows a toast, sets switch mode 0,
            // reports the install track and opens ScanningGuide. Action 3 shows a toast, sets
            // switch mode 1 and opens ScanningGuide.
            guideShareViewModel.switchTo(GuideFragmentType.SuperGuardAuthorized)
        } else if (pendingAction == 2) {
            ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(R.string.guide_setting_success)
            FeatureSwitch.setSwitchMode(0)
            GuideNetRequest.reportInstallTrack(guideViewModel.jumpParam.installTrackId)
            guideShareViewModel.switchTo(GuideFragmentType.ScanningGuide)
        } else if (pendingAction == 3) {
            ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(R.string.app_detail_guide_transfer_success)
            FeatureSwitch.setSwitchMode(1)
            guideShareViewModel.switchTo(GuideFragmentType.ScanningGuide)
        }
        // The reset runs for every value, so a later refresh or hide does not repeat the switch,
        // and unknown codes are simply dropped.
        pendingAction = -1
    }

    private fun showContentViews() {
        // bindContentData runs first because it needs jumpParam and sets up the authorize link
        // before the sections become visible.
        bindContentData()
        viewBinding.apply {
            loadingView.hideLoading()
            setupToolbar()
            initBottomButtons()
            toolbar.visibility = View.VISIBLE
            headerAppInfo.visibility = View.VISIBLE
            contentLayout.visibility = View.VISIBLE
            buttonLayout.visibility = View.VISIBLE
        }
        // The tooltip needs all three conditions. showToolTip stores the flag once the tip is
        // shown, so later content events skip it.
        if (SafeGuardViewModel.enableToolTips &&
            !SettingsFlagUtils.getBoolean(context, "appdetail_key_safe_guard_tool_tips_show") &&
            FeatureUtils.isFeatureEnabled(context)) {
            showToolTip()
        }
        // Exposure is reported on every content display, together with the shared view model's
        // exposure count.
        GuideStatReporter.reportPageExposure(this, guideResult, guideViewModel.jumpParam, guideShareViewModel.pageExposureCount())
    }

    private fun setupToolbar() {
        viewBinding.toolbar.let {
            it.setNavigationOnClickListener {
                // The navigation icon does the same as system back, then also reports click 1013.
                onBackPressed()
                val tag = GuideJumpUtils.getStatTag(guideViewModel.jumpParam)
                GuideStatReporter.reportClick("1013", tag, statPageKey, null)
            }
            it.menu.findItem(R.id.iconSettings)?.let { menuItem ->
                menuItem.setOnMenuItemClickListener { _ ->
                    val isGuideActivity = ActivityStackUtils.isTopActivity(InstallGuideActivity::class.java)
                    if (!isGuideActivity) {
                        LogUtil.w("GuideSuperGuardFragment",
                            "GuideActivity is not in top, skip iconSettings click")
                        // Returning false leaves the menu click unconsumed when
                        // InstallGuideActivity is not the top activity.
                        return@setOnMenuItemClickListener false
                    }
                    val tag = GuideJumpUtils.getStatTag(guideViewModel.jumpParam)
                    GuideStatReporter.reportClick("1016", tag, statPageKey, null)
                    val intent = Intent(it.context, SettingsActivity::class.java)
                    intent.putExtra("key_has_high_level_risk", false)
                    // A null guideConfig sends page type 0 and guide mode false; guide mode is
                    // true only for the string "1".
                    intent.putExtra("key_guide_page_type", guideResult.guideConfig?.guidePageType ?: 0)
                    intent.putExtra("key_guide_mode", guideResult.guideConfig?.guideMode == "1")
                    // Request code 200 matches the settings branch in onActivityResult.
                    ActivityStackUtils.safeStartActivityForResult(this, intent, 200)
                    true
                }
            }
        }
    }

    private fun showToolTip() {
        // The anchor is looked up in the activity's view tree; if the settings icon is absent, no
        // tip is shown and the flag stays unset.
        val view = requireActivity().findViewById<View>(R.id.iconSettings) ?: return
        // The popup is created on first use and reused afterwards, and it is not shown again while
        // already showing.
        if (tipPopup == null) {
            tipPopup = TipsPopupWindow(requireActivity())
        }
        if (!tipPopup?.isShowing!!) {
            tipPopup?.setDismissOnTouchOutside(false)
            // The upgrade text is used only when the new-style experiment is on and switch mode is
            // 3.
            if (ExperimentHelper.showNewSuperStyle() && FeatureSwitch.getSwitchMode() == 3) {
                tipPopup?.setContent(requireContext().getString(R.string.upgrade_guide_safe_guard_tip))
            } else {
                tipPopup?.setContent(requireContext().getString(R.string.app_detail_guide_pop_tip))
            }
            tipPopup?.showWithDirection(view, 4, true, ColorUtils.dp2px(requireActivity(), 10f), 0)
            SettingsFlagUtils.putBoolean(AppUtil.getAppContext(), "appdetail_key_safe_guard_tool_tips_show", true)
        }
    }

    private fun showIdentitySnackBar() {
        snackBar?.j()

        val anchorView = viewBinding.root
        val bar = COUISnackBar.x(anchorView, getString(R.string.guide_identity_verify_failed), 5000)
        val barView = bar.parent
        if (barView is ViewGroup) {
            // Lets the bar's parent draw children past its own bounds.
            barView.clipChildren = false
        }
        bar.y(R.string.guide_re_install) {
            startActivity(Intent(bar.context, IdentityVerifyModeActivity::class.java))
        }
        bar.A()
        // The bar is kept so the next call to this method reaches the previous bar before building
        // a new one.
        snackBar = bar
    }

    private fun initBottomButtons() {
        val isDark = ThemeUtils.isNightMode(context)
        // One button configuration, from guideResult and jumpParam, sets both the confirm text and
        // whether both buttons get adjusted styling.
        val item = GuideHelper.getButtonConfig(guideResult, guideViewModel.jumpParam)
        viewBinding.btnConfirm.let {
            it.text = item.buttonText()
            GuideHelper.applyButtonTheme(it, isDark)
            it.setOnClickListener { view ->
                GuideHelper.onConfirmClick(activity, guideResult, guideViewModel.jumpParam, statPageKey)
            }
        }
        viewBinding.btnCancel.let {
            GuideHelper.applyButtonTheme(it, isDark)
            it.setOnClickListener {
                val tag = GuideJumpUtils.getStatTag(guideViewModel.jumpParam)
                GuideStatReporter.reportClick("1004", tag, statPageKey, null)
                GuideJumpUtils.exitGuide(activity)
            }
        }
        if (item.needAdjustStyle()) {
            ColorUtils.adjustButtonStyle(viewBinding.btnConfirm)
            ColorUtils.adjustButtonStyle(viewBinding.btnCancel)
        }
        // The welfare label becomes visible only when it is non-empty. adjustLayoutWidth runs last
        // and hides it again in single-button mode.
        guideResult.welfareLabel.let {
            if (!it.isNullOrEmpty()) {
                viewBinding.tvWelfareLabel.visibility = View.VISIBLE
                viewBinding.tvWelfareLabel.text = guideResult.welfareLabel
            }
        }
        adjustLayoutWidth()
    }

    private fun screenAdapter() {
        // onConfigurationChanged can arrive before onCreateView has set viewBinding, so this
        // returns early then.
        if (!::viewBinding.isInitialized) {
            return
        }

        val padding = ColorUtils.getContentPadding(context)
        viewBinding.mainLayout.setPaddingRelative(padding, viewBinding.mainLayout.paddingTop, padding, viewBinding.mainLayout.paddingBottom)
        adjustLayoutWidth()
        viewBinding.headerAppInfo.updatePermissions(guideViewModel.jumpParam.appRequirePermissions, true)
        // Small screens align the authorize text to the start; wider screens centre it.
        val gravity = if (ScreenWidthUtils.isSmallScreen(resources.configuration.screenWidthDp)) {
            Gravity.START
        } else {
            Gravity.CENTER_HORIZONTAL
        }
        (viewBinding.tvAuthorizeDesc.layoutParams as? LinearLayout.LayoutParams)?.gravity = gravity
        (viewBinding.toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
            ColorUtils.getStatusBarHeight(activity)
    }

    /**
     * Always returns true, so the back press is consumed here and exitGuide decides how the guide
     * closes.
     */
    override fun onBackPressed(): Boolean {
        val pageName = StatPageManager.getInstance().getKey(this)
        val hasIdentityRisk = GuideJumpUtils.exitGuide(requireActivity())
        val tag = GuideJumpUtils.getStatTag(guideViewModel.jumpParam)
        GuideStatReporter.reportBack(tag, pageName)
        // Action 207 is reported only when exitGuide returns a non-empty string, which is passed
        // on as the report value.
        if (!hasIdentityRisk.isNullOrEmpty()) {
            GuideStatReporter.reportAction("207", tag, pageName, hasIdentityRisk)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The verification result is handed on with the current pendingAction, which the view
        // model uses to continue the chosen action.
        if (requestCode == 100) {
            guideViewModel.onVerifyResult(
                resultCode,
                pendingAction,
                statPageKey
            )
        } else if (requestCode == 200 && data != null) {
            // A missing extra reads as -1 and matches no branch, so nothing is pending and no
            // setting result is sent.
            val setResult = data.getIntExtra("key_result", -1)
            when (setResult) {
                3 -> {
                    pendingAction = 2
                    guideViewModel.onSettingResult(pendingAction, statPageKey)
                }
                4 -> {
                    pendingAction = 3
                    guideViewModel.onSettingResult(pendingAction, statPageKey)
                }
            }
        }
        LogUtil.i("GuideSuperGuardFragment", "resultCode = $resultCode, requestCode = $requestCode")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        screenAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_guide_super_guard, container, false)
        return viewBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        StatPageManager.getInstance().onPageDestroy(this)
    }

    override fun onPause() {
        super.onPause()
        StatPageManager.getInstance().onPagePause(this)
    }

    override fun onResume() {
        super.onResume()

        // The shared view model is unset when onViewCreated returned early for a null jumpParam,
        // so the switch updates are skipped then.
        if (::guideShareViewModel.isInitialized) {
            if (FeatureSwitch.getSwitchMode() == 0) {
                GuideNetRequest.reportInstallTrack(guideViewModel.jumpParam.installTrackId)
            }
            guideShareViewModel.updateSwitchState(FeatureSwitch.getSwitchMode(), GuideFragmentType.SuperGuardGuide)
        }

        // Exposure counting and the page-resume stat start only after the first result has loaded.
        // Each later resume raises the count and writes it into the common stat map under the
        // page's stat tag.
        if (::guideResult.isInitialized) {
            guideShareViewModel.onPageExposure()

            val clickMap = hashMapOf<String, String>()
            clickMap["page_exposure_count"] = (guideShareViewModel.pageExposureCount()).toString()
            CommonStats.updateCommonStatMapByTag(GuideJumpUtils.getStatTag(guideViewModel.jumpParam), clickMap)

            StatPageManager.getInstance().onPageResume(this)
        }

        // The identity state is refreshed on every resume, including when data has not loaded yet.
        IdentityManager.refreshState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The stat key is read before the null check, so it is set even when the guide is finished
        // right away.
        statPageKey = StatPageManager.getInstance().getKey(this)

        val shareViewModel = ViewModelProvider(requireActivity()).get(GuideShareViewModel::class.java)
        // Without a jump parameter the guide is closed and no view model, observer or load is set
        // up.
        if (shareViewModel.jumpParam == null) {
            GuideJumpUtils.finishGuide(requireActivity())
            return
        }
        guideShareViewModel = shareViewModel

        val factory = GuideViewModelFactory(guideShareViewModel.jumpParam!!)
        guideViewModel = ViewModelProvider(this, factory).get(GuideViewModel::class.java)

        guideViewModel.setFromSuperGuard(true)
        // The repository callback and the identity listener are registered before any loading, so
        // their results flow into this fragment's view model.
        GuideRepository.getInstance().setCallback(guideViewModel.repositoryCallback())

        IdentityManager.getInstance().setVerifyListener(guideViewModel.identityListener())
        // screenAdapter runs before data arrives; adjustLayoutWidth inside it is skipped until
        // guideResult exists.
        screenAdapter()
        observeData()
        // Observers are attached before loading starts, so the loading and result events reach
        // them.
        guideViewModel.loadGuideData()

    }

}
