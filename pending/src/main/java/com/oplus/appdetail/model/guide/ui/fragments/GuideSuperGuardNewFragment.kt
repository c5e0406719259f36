/*
 * Runs the super-guard step of the install guide. It reads the jump parameters from the
 * activity-scoped GuideShareViewModel, builds a fragment-scoped GuideViewModel from them, and
 * draws the header, toolbar, protection counters and bottom buttons once a data event arrives. Two
 * LiveData streams drive the screen: dataState sets guideResult and redraws the content, while
 * uiState runs toasts, snack bars, biometric prompts, activity launches and state dispatch.
 * Verification works as a round trip through pendingAction: a link click or a settings result
 * stores an action code and asks the view model to verify, and a later show, hide or loading event
 * lets handlePendingAction switch fragment or mode and reset the code.
 */
package com.oplus.appdetail.model.guide.ui.fragments

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import binding.GuideSuperGuardNewBinding
import com.garberex.appcompat.snackbar.COUISnackBar
import com.garberex.appcompat.toolbar.COUIToolbar
import com.heytap.cdo.security.domain.pellenix.GuideConfig
import com.heytap.cdo.security.domain.pellenix.GuideContent
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.base.activity.BackPressInterceptor
import com.oplus.appdetail.common.utils.ActivityUtil
import com.oplus.appdetail.common.utils.BrandUtils
import com.oplus.appdetail.common.utils.ColorUtils
import com.oplus.appdetail.common.utils.FeatureUtils
import com.oplus.appdetail.common.utils.PreferenceUtil
import com.oplus.appdetail.common.utils.SuperGuidSelfStartUtil
import com.oplus.appdetail.common.utils.TextLinkUtil
import com.oplus.appdetail.model.experiment.ExperimentManager
import com.oplus.appdetail.model.guide.repository.identity.IdentityManager
import com.oplus.appdetail.model.guide.repository.netrequest.GuideNetRequest
import com.oplus.appdetail.model.guide.ui.GuideStateDispatcher
import com.oplus.appdetail.model.guide.ui.InstallGuideActivity
import com.oplus.appdetail.model.guide.ui.views.DrawableEndTextView
import com.oplus.appdetail.model.guide.viewModel.GuideShareViewModel
import com.oplus.appdetail.model.guide.viewModel.GuideViewModel
import com.oplus.appdetail.model.guide.viewModel.GuideViewModelFactory
import com.oplus.appdetail.model.patch.PatchTaskViewModel
import com.oplus.appdetail.model.safegrade.viewModel.SafeGuardPageContentViewModel
import com.oplus.appdetail.model.setting.IdentityVerifyModeActivity
import com.oplus.appdetail.model.setting.SettingsActivity
import config.ConfigCenter
import app.ui.DarkModeUtil
import guidehelper.GuideHelper
import guidemode.FeatureSwitch
import guidemode.SafeGuardViewModel
import guidestate.GuideActivityResultEvent
import guidestate.GuideBiometricEvent
import guidestate.GuideContentEvent
import guidestate.GuideEmptyEvent
import guidestate.GuideHideEvent
import guidestate.GuideLoadingEvent
import guidestate.GuideRefreshEvent
import guidestate.GuideResultEvent
import guidestate.GuideShowEvent
import guidestate.GuideStatKeyHolder
import guidestate.GuideStateEvent
import guidestate.GuideStateLoadingEvent
import guidestate.GuideStateVerifyEvent
import guidestate.GuideToastEvent
import guideutil.GuideUtil
import kotlinx.coroutines.launch
import logging.LogUtil
import pagekey.GuideKeyManager
import responsive.WindowSizeUtil
import app.stat.CdoStatManager as CommonStats
import app.stat.GuideStatReporter
import status.ErrorCode
import tooltips.TipsPopupWindow
import java.util.HashMap

class GuideSuperGuardNewFragment : Fragment(), BackPressInterceptor {
    /**
     * Set in onCreateView; screenAdapter checks isInitialized before touching it.
     */
    private lateinit var viewBinding: GuideSuperGuardNewBinding
    /**
     * Created in onViewCreated only when the shared view model holds jump parameters, so onResume
     * checks isInitialized before using it.
     */
    private lateinit var guideViewModel: GuideViewModel
    /**
     * Page key from GuideKeyManager, passed to each stat report and verify request made here.
     */
    private lateinit var statPageKey: String
    private lateinit var guideShareViewModel: GuideShareViewModel

    /**
     * Written from each data event: for a result it is true only when the feature is enabled and
     * the page type is not 2; for content, only when appOnline is "1"; an empty event clears it.
     */
    private var canJump = false
    /**
     * Unset until the first result, content or empty event arrives, which is why onResume and
     * updateFooterLayout test isInitialized first.
     */
    private lateinit var guideResult: GuideResult
    /**
     * Created lazily by showToolTips and reused, so a later call checks isShowing on the same
     * popup instead of opening a second one.
     */
    private var tipsPopup: TipsPopupWindow? = null
    /**
     * Kept so that showSnackBar can dismiss the previous bar before it shows a new one.
     */
    private var snackBar: COUISnackBar? = null
    /**
     * Action code waiting on verification: 4 comes from the authorization link, while 2 and 3 come
     * from settings results 3 and 4; -1 means nothing is pending.
     */
    private var pendingAction = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is inflated without attaching it to the container; the fragment returns the
        // binding root as its view.
        viewBinding = DataBindingUtil.inflate(inflater, R.layout.guide_super_guard_new, container, false)
        return viewBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases this fragment's entry in GuideKeyManager; onPause and onResume pause and resume
        // the same entry.
        GuideKeyManager.getInstance().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        GuideKeyManager.getInstance().pause(this)
    }

    override fun onResume() {
        super.onResume()
        // Skipped when onViewCreated left early because the jump parameters were missing.
        if (::guideViewModel.isInitialized) {
            // In mode 0 the install track is reported on every resume, and the current mode is
            // then pushed to the shared view model for this page type.
            if (FeatureSwitch.getMode() == 0) {
                GuideNetRequest.reportInstallTrack(guideViewModel.extJumpParam().installTrackId)
            }
            guideShareViewModel.updateMode(FeatureSwitch.getMode(), GuideFragmentType.SuperGuardGuide)
        }

        // Exposure is counted only after a result has been drawn; the incremented count goes into
        // the common stat map, under the jump-parameter tag, as a string.
        if (::guideResult.isInitialized) {
            guideShareViewModel.increaseExposureCount()
            val animationEventMap = hashMapOf<String, String>()
            animationEventMap["page_exposure_count"] = guideShareViewModel.exposureCount().toString()
            CommonStats.updateCommonStatMapByTag(GuideUtil.getStatTag(guideViewModel.extJumpParam()), animationEventMap)
            GuideKeyManager.getInstance().resume(this)
        }

        // Runs on every resume, even when the guide view model was never built.
        IdentityManager.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The key is fetched first because the stat and verify calls made later all carry it.
        statPageKey = GuideKeyManager.getInstance().getKey(this)
        // Scoped to the activity, so the jump parameters and mode are shared across the guide
        // fragments it switches between.
        guideShareViewModel = ViewModelProvider(requireActivity()).get(GuideShareViewModel::class.java)

        // With no jump parameters there is nothing to show, so the guide exits and guideViewModel
        // stays unset.
        if (guideShareViewModel.extJumpParam() == null) {
            GuideUtil.exitGuide(requireActivity())
            return
        }

        val extJumpParam = guideShareViewModel.extJumpParam()!!
        val  guideViewModelFactory = GuideViewModelFactory(extJumpParam)
        // Scoped to this fragment; the factory hands the jump parameters to the view model.
        guideViewModel = ViewModelProvider(this, guideViewModelFactory).get(GuideViewModel::class.java)
        guideViewModel.setSuperGuardPage(true)

        ConfigCenter.getInstance().init(guideViewModel.configParam())
        // The identity callback is registered on the singleton so that identity changes reach this
        // view model.
        val superGuardIdentify  = IdentityManager.getInstance()
        superGuardIdentify.register(guideViewModel.identityCallback())

        // screenAdapter reads guideViewModel.extJumpParam, so it must run after the view model is
        // created.
        screenAdapter()
        // The protection counters load on their own request, separate from the guide data.
        requestServerData()

        // The self-start count runs in the fragment's lifecycle scope, and its result fills the
        // intercept counter.
        lifecycleScope.launch {
            val interceptNum  = SuperGuidSelfStartUtil.countSelfStartRecords(requireActivity())
            showInterceptNum(interceptNum)
        }

        addDataObservers()
        guideViewModel.loadData()
    }

    private fun addDataObservers() {
        // Both observers use viewLifecycleOwner, so they stop once the view is destroyed.
        guideViewModel.dataState().observe(viewLifecycleOwner, Observer {
            when (it) {
                is GuideLoadingEvent -> {
                    viewBinding.loadingView.showLoading()
                }

                is GuideResultEvent -> {
                    // For a result event, jumping depends on the page type: any type except 2
                    // allows it while the feature is enabled.
                    canJump = if (FeatureUtils.isFeatureEnabled(context)) {
                        it.result.guideConfig?.guidePageType != 2
                    } else {
                        false
                    }
                    guideResult = it.result
                    // The patch check sees the new result before the content is drawn.
                    PatchTaskViewModel.checkPatch(requireActivity(),guideResult)
                    showContent()
                }

                is GuideContentEvent -> {
                    // Putting the literal "1" on the left keeps a null appOnline false.
                    canJump = if (FeatureUtils.isFeatureEnabled(context)) {
                        "1" == it.result.guideContent?.appOnline
                    } else {
                        false
                    }

                    guideResult = it.result
                    PatchTaskViewModel.checkPatch(requireActivity(),guideResult)
                    showContent()
                }

                is GuideEmptyEvent -> {
                    // Builds a placeholder result with empty content, page type 6 and guide mode
                    // "1" in super mode or "0" otherwise, so showContent and the buttons still
                    // have a guideResult to read.
                    canJump  = false;
                    guideResult = GuideResult()
                    guideResult.guideContent =  GuideContent()
                    guideResult.guideConfig = GuideConfig().apply {
                        guideMode = if (guideViewModel.isSuperMode()) "1" else "0"
                        guidePageType = 6
                    }

                    showContent()
                }
            }
        })

        guideViewModel.uiState().observe(viewLifecycleOwner, Observer {
            when (it) {
                is GuideShowEvent -> {
                    // Both show and hide events flush any pending verification action.
                    handlePendingAction()
                }

                is GuideToastEvent -> {
                    // Only the SHOW_TOAST code produces a toast; other codes are ignored.
                    if (it.code == ErrorCode.SHOW_TOAST ) {
                        ToastUtil.getInstance(context).showQuickToast(it.message)
                    }
                }

                is GuideHideEvent -> {
                    handlePendingAction()
                }

                is GuideRefreshEvent -> {
                    showSnackBar()
                }

                is GuideActivityResultEvent -> {
                    // The request code comes from the event; results come back in
                    // onActivityResult, which handles 100 and 200.
                    @Suppress("DEPRECATION")
                    startActivityForResult(it.intent, it.requestCode)
                }

                is GuideBiometricEvent  -> {
                    // The prompt is bound to this fragment and delivers the event's callback on
                    // the main executor.
                    val biometricPrompt = BiometricPrompt(this,ContextCompat.getMainExecutor(requireContext()),it.callback)
                    biometricPrompt.authenticate(it.promptInfo)
                }

                is GuideStateEvent -> {
                    // A loading event flushes the pending action, and a verify event stores its
                    // action and requests password-mode verification; every state event is then
                    // forwarded to GuideStateDispatcher.
                    when(it) {
                        is GuideStateLoadingEvent -> handlePendingAction()
                        is GuideStateVerifyEvent -> {
                            pendingAction = it.action
                            guideViewModel.requestVerify(pendingAction, statPageKey, "verify_mode_password")
                        }
                        else -> {}
                    }
                    GuideStateDispatcher.dispatch(activity, it)
                }
            }
        })
    }

    //noinspection ComplexMethod
    private fun showContent() {
        // The header is bound before the loading view hides; the toolbar and button listeners are
        // set again on each data event, and then all four sections are made visible.
        bindContentData()
        viewBinding.loadingView.hideLoading()

        initToolbar()
        initBottomButtons()

        viewBinding.toolbar.visibility = View.VISIBLE
        viewBinding.headerAppInfo.visibility = View.VISIBLE
        viewBinding.contentLayout.visibility = View.VISIBLE
        viewBinding.buttonContainer.visibility = View.VISIBLE

        // The tooltip is shown once: showToolTips sets this preference, so later calls to
        // showContent skip it.
        if (SafeGuardViewModel.isEnabled && !PreferenceUtil.getBoolean(context, "appdetail_key_safe_guard_tool_tips_show") && FeatureUtils.isFeatureEnabled(context)) {
            showToolTips()
        }

        // Exposure is reported with the shared count, which onResume increments.
        GuideStatReporter.reportPageExposure(this,guideResult, guideViewModel.extJumpParam(),guideShareViewModel.exposureCount())
    }

    private fun onPermissionClick(index: Int) {
        GuideHelper.onPermissionClick(requireActivity(), statPageKey, guideViewModel.extJumpParam(), index)
    }

    private fun onPrimaryButtonClick(view: View) {
        GuideHelper.onPrimaryClick(activity, guideResult, guideViewModel.extJumpParam(), statPageKey)
    }

    private fun onCancelClick(view: View) {
        // 点弹窗取消
        val cancelMap = GuideUtil.getStatTag(guideViewModel.extJumpParam())
        // Reports the cancel click as "1004" with the jump-parameter tags, then finishes the
        // guide.
        GuideStatReporter.reportClick("1004", cancelMap, statPageKey,null)
        GuideUtil.finishGuide(activity)
    }

    /**
     * Reapplies the layout for the current configuration; it is called from onViewCreated and
     * onConfigurationChanged.
     */
    private fun screenAdapter() {
        if (!::viewBinding.isInitialized) return
        val hrMargin = ColorUtils.getContentHorizontalPadding(context)
        viewBinding.scrollContent.setPaddingRelative(hrMargin, viewBinding.scrollContent.paddingTop, hrMargin, viewBinding.scrollContent.paddingBottom)
        // Has no effect until guideResult is set.
        updateFooterLayout()

        viewBinding.headerAppInfo.updatePermissions(guideViewModel.extJumpParam().appRequirePermissions, true)
        // On wide screens the auth description is aligned to the start; on narrower ones it is
        // centered.
        val splitColumn = WindowSizeUtil.isWideScreen(resources.configuration.screenWidthDp)
        val gravity: Int = if (splitColumn) {
            Gravity.START
        } else {
            Gravity.CENTER_HORIZONTAL
        }
        (viewBinding.authDescription.layoutParams as? LinearLayout.LayoutParams)?.gravity = gravity

        (viewBinding.toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =ColorUtils.getStatusBarHeight(activity)

    }

    private fun initToolbar() {
        viewBinding.toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        // The settings item is looked up with a safe call, so a menu without it gets no listener.
        viewBinding.toolbar.menu.findItem(R.id.iconSettings)
                ?.setOnMenuItemClickListener { item -> onMenuItemClick(viewBinding.toolbar, item) }
    }

    private fun onNavigationClick(view: View) {
        // The back arrow behaves like system back, which finishes the guide, and then reports
        // click "1013".
        onBackPressed()
        val iconCropMap = GuideUtil.getStatTag(guideViewModel.extJumpParam())
        GuideStatReporter.reportClick("1013", iconCropMap, statPageKey,null)
    }

    private fun onMenuItemClick(toolbar: COUIToolbar, item: MenuItem): Boolean {
        // Returning false leaves the click unconsumed when the install guide activity is not on
        // top.
        if (!ActivityUtil.isActivityOnTop(InstallGuideActivity::class.java)) {
            LogUtil.d(TAG, "GuideActivity is not in top, skip iconSettings click")
            return false
        }
        val menuMap = GuideUtil.getStatTag(guideViewModel.extJumpParam())
        GuideStatReporter.reportClick("1016", menuMap, statPageKey,null)
        // Settings opens with request code 200, and onActivityResult reads key_result from it; the
        // page type defaults to 0, and the mode flag is true only when guideMode is "1".
        val intent = Intent(toolbar.context, SettingsActivity::class.java)
        intent.putExtra("key_has_high_level_risk", false)
        intent.putExtra("key_guide_page_type", guideResult.guideConfig?.guidePageType?:0)
        intent.putExtra("key_guide_mode", guideResult.guideConfig?.guideMode == "1") //携带跳转参数
        ActivityUtil.startActivityForResult(this, intent, 200)
        return true
    }

    private fun showToolTips() {
        @Suppress("ResourceType")
        val view: View = requireActivity().findViewById<View>(R.id.iconSettings) ?: return
        if (tipsPopup == null) {
            tipsPopup = TipsPopupWindow(requireActivity())
        }
        tipsPopup?.let {
            if (!it.isShowing) {
                it.setDismissOnTouchOutside(false)
                // The new text appears only when the experiment enables the new style and the mode
                // is 3.
                if (ExperimentManager.showNewSuperStyle() && FeatureSwitch.getMode() == 3) {
                    it.setContent(requireContext().getString(R.string.text_safe_guard_tips_new))
                } else {
                    it.setContent(requireContext().getString(R.string.guide_tool_tips_text))
                }
                // Shown in direction 4 with a 10 dp offset; the preference is written straight
                // after, so the tooltip does not appear again.
                it.showWithDirection(view, 4, true, ColorUtils.dp2px(requireActivity(), 10f), 0)
                PreferenceUtil.putBoolean(AppUtil.getAppContext(), "appdetail_key_safe_guard_tool_tips_show", true)
            }
        }
    }

    private fun bindContentData() {
        viewBinding.headerAppInfo.bindData(guideShareViewModel.extJumpParam()!!, true)
        viewBinding.headerAppInfo.setPermissionClickListener { onPermissionClick(it) }
        val link = getString(2131820882)
        val linkDes = getString(2131821224, link)
        // Tapping the link sets pendingAction to 4 and requests verification with an empty mode
        // string; the show, hide or loading event that follows switches to the authorized
        // fragment.
        val permissionLinkContentBuilder  = TextLinkUtil.buildLinkText(linkDes, link) {
            pendingAction = 4
            guideViewModel.requestVerify(pendingAction, statPageKey,"")
            GuideStatReporter.reportEvent("authorize_this_installation_click", null)
        }
        viewBinding.authDescription.text = permissionLinkContentBuilder
        // LinkMovementMethod is what lets the clickable span receive taps; the transparent
        // highlight hides the pressed background.
        viewBinding.authDescription.setHighlightColor(Color.TRANSPARENT)
        viewBinding.authDescription.movementMethod = LinkMovementMethod.getInstance()

        val jumpSeeReport = viewBinding.superModeTitle
        // A simple title shows only text; otherwise a trailing arrow appears whose click opens the
        // report page.
        if (BrandUtils.useSimpleTitle()) {
            jumpSeeReport.setText(R.string.safeguard_super_mode)
        } else {
            jumpSeeReport.setTailDrawable(ResourcesCompat.getDrawable(jumpSeeReport.resources, R.drawable.ic_global_right_arrow, jumpSeeReport.context.theme))
            jumpSeeReport.setContentText(getString(R.string.safeguard_super_mode))
            jumpSeeReport.setDrawableClickListener(JumpH5ClickListener(jumpSeeReport))
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The padding, gravity and toolbar margin are recomputed for the new configuration.
        screenAdapter()
    }

    private fun onSnackBarAction(bar: COUISnackBar) {
        // The snack bar action opens the identity verify mode settings.
        startActivity(Intent(bar.context, IdentityVerifyModeActivity::class.java))
    }

    private fun showSnackBar() {
        snackBar?.dismiss()

        // Shows for 5000 ms; turning off clipping on the parent lets the bar draw outside its
        // bounds.
        snackBar = COUISnackBar.make(viewBinding.root, getString(R.string.guide_tool_snack_bar_getting_info), 5000).apply {
            (this.parent as? ViewGroup)?.setClipChildren(false)
            setOnAction(R.string.guide_tool_snack_bar_action) { onSnackBarAction(this) }
            show()
        }
    }

    private fun handlePendingAction() {
        // Action 4 switches to the authorized fragment. Action 2 shows the refusal toast, sets
        // mode 0, reports the install track and opens the scanning guide. Action 3 shows the
        // success toast, sets mode 1 and opens the scanning guide. Any other value does nothing.
        when(pendingAction) {
            4 -> guideShareViewModel.switchFragment(GuideFragmentType.SuperGuardAuthorized)
            2 -> {
                ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(R.string.verify_refuse_tip_toast)
                FeatureSwitch.setMode(0)
                GuideNetRequest.reportInstallTrack(guideViewModel.extJumpParam().installTrackId)
                guideShareViewModel.switchFragment(GuideFragmentType.ScanningGuide)
            }

            3 -> {
                ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(R.string.verify_ok_tip)
                FeatureSwitch.setMode(1)
                guideShareViewModel.switchFragment(GuideFragmentType.ScanningGuide)
            }
        }
        // Resetting to -1 on every call keeps a later show or hide event from repeating the same
        // action.
        pendingAction = -1
    }

    private fun requestServerData() {
        // Uses a fragment-scoped content view model whose list supplies the risk and
        // malicious-jump counters.
        val protectViewModel: SafeGuardPageContentViewModel = ViewModelProvider(this).get(SafeGuardPageContentViewModel::class.java)
        protectViewModel.contentList().observe(viewLifecycleOwner, Observer { data ->
            LogUtil.d(TAG, "onResponse: $data")
            viewBinding.loadingView.hideLoading()
            // With data, the risk count is cached in preferences before it is shown; without data,
            // the malicious-jump row shows its empty state and the risk row falls back to the
            // cached value, or 0.
            if (data != null) {
                PreferenceUtil.putInt(AppUtil.getAppContext(), "appdetail_key_scan_risk_install", data.scanRiskInstall)
                showRiskNum(data.scanRiskInstall)
                showMaliciousJumpNum(data.blockAnimus)
            } else {
                viewBinding.maliciousJumpNum.visibility = View.GONE
                viewBinding.maliciousJumpDesc.visibility = View.GONE
                viewBinding.maliciousJumpEmpty.visibility = View.VISIBLE
                showRiskNum(PreferenceUtil.getInt(AppUtil.getAppContext(), "appdetail_key_scan_risk_install", 0))
            }
        })
        protectViewModel.requestContentList()
    }

    private fun showRiskNum(count: Int) {
        viewBinding.riskNum.visibility = View.VISIBLE
        viewBinding.riskDesc.visibility = View.VISIBLE
        viewBinding.riskEmpty.visibility = View.GONE
        // The plural description uses the full count. The number shown is capped: 1500 shows
        // "1000+", 37 shows "37", and 0 swaps in the empty view.
        viewBinding.riskDesc.text = resources.getQuantityString(R.plurals.text_protect_num_desc, count, count)
        if (count > 1000) {
            viewBinding.riskNum.text = "1000+"
        } else if (count == 0) {
            viewBinding.riskNum.visibility = View.GONE
            viewBinding.riskDesc.visibility = View.GONE
            viewBinding.riskEmpty.visibility = View.VISIBLE
        } else {
            viewBinding.riskNum.text = count.toString()
        }
    }

    private fun showMaliciousJumpNum(count: Int) {
        viewBinding.maliciousJumpNum.visibility = View.VISIBLE
        viewBinding.maliciousJumpDesc.visibility = View.VISIBLE
        viewBinding.maliciousJumpEmpty.visibility = View.GONE
        // Same rules as showRiskNum: above 1000 shows "1000+", and 0 shows the empty view.
        viewBinding.maliciousJumpDesc.text = resources.getQuantityString(R.plurals.text_protect_num_desc, count, count)
        if (count > 1000) {
            viewBinding.maliciousJumpNum.text = "1000+"
        } else if (count == 0) {
            viewBinding.maliciousJumpNum.visibility = View.GONE
            viewBinding.maliciousJumpDesc.visibility = View.GONE
            viewBinding.maliciousJumpEmpty.visibility = View.VISIBLE
        } else {
            viewBinding.maliciousJumpNum.text = count.toString()
        }
    }

    private fun showInterceptNum(count: Int) {
        // A count of 0 returns early, before any description text is set.
        if (count == 0) {
            viewBinding.interceptNum.visibility = View.GONE
            viewBinding.interceptDesc.visibility = View.GONE
            viewBinding.interceptEmpty.visibility = View.VISIBLE
            return
        }
        viewBinding.interceptNum.visibility = View.VISIBLE
        viewBinding.interceptDesc.visibility = View.VISIBLE
        viewBinding.interceptEmpty.visibility = View.GONE
        viewBinding.interceptDesc.text = resources.getQuantityString(R.plurals.text_protect_num_desc, count, count)
        // Counts above 1000 are displayed as "1000+".
        if (count > 1000) {
            viewBinding.interceptNum.text = "1000+"
        } else {
            viewBinding.interceptNum.text = count.toString()
        }
    }

    override  fun onBackPressed(): Boolean {
        val activity = requireActivity()
        val activityKey = GuideKeyManager.getInstance().getKey(this)
        // The guide is finished first; the package name it returns decides whether a back-source
        // event is also sent.
        val packageName = GuideUtil.finishGuide(activity)

        val baseStatMap = GuideUtil.getStatTag(guideViewModel.extJumpParam())
        GuideStatReporter.reportBack(baseStatMap, activityKey)

        if (!packageName.isNullOrEmpty()) {
            // Back-source "207" is reported only when finishGuide returned a non-empty package
            // name.
            GuideStatReporter.reportBackSource("207", baseStatMap, activityKey, packageName)
        }
        // Returning true tells the interceptor that back was handled here.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            100 -> {
                // Request 100 passes the result code and the stored pendingAction to the view
                // model's verify handling.
                guideViewModel.onVerifyResult(resultCode,pendingAction,statPageKey)
            }
            200 -> {
                data?.let {
                    // From settings, key_result 3 queues action 2 (mode 0) and 4 queues action 3
                    // (mode 1); any other value, or a missing intent, does nothing.
                    when(it.getIntExtra("key_result", -1)) {
                        3 -> {
                            pendingAction = 2
                            guideViewModel.requestVerify(pendingAction,statPageKey)
                        }
                        4 -> {
                            pendingAction = 3
                            guideViewModel.requestVerify(pendingAction,statPageKey)
                        }
                    }
                }
            }
        }
        LogUtil.i(TAG, "resultCode = $resultCode, requestCode = $requestCode")
    }

    private fun updateFooterLayout() {
        val result = if(::guideResult.isInitialized) { guideResult } else null
        // Only a cancel-only result changes the footer: the confirm button and welfare label are
        // hidden, and the cancel button is resized to the single-button width and centered by
        // constraints.
        if (result != null && GuideHelper.isCancelOnly(result) && GuideHelper.isCancelOnly(guideResult)) {
            viewBinding.btnConfirm.visibility = View.GONE
            viewBinding.welfareLabel.visibility = View.GONE

            viewBinding.btnCancel.layoutParams.width = ColorUtils.getSingleButtonWidth(requireActivity())

            // The ConstraintSet clones the current container constraints and pins the cancel
            // button to both parent edges, which centers it.
            ConstraintSet().apply {
                clone(viewBinding.buttonContainer)
                val id = viewBinding.btnCancel.id
                connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
                connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
                applyTo(viewBinding.buttonContainer)
            }

        }
    }

    private fun initBottomButtons() {
        // The button styles follow night mode.
        val reversedColor = DarkModeUtil.isNightMode(context)
        val buttonState = GuideHelper.getButtonState(guideResult,guideViewModel.extJumpParam())
        viewBinding.btnConfirm.apply {
            text = buttonState.text
            GuideHelper.applyButtonStyle(this, reversedColor)
            setOnClickListener { view -> onPrimaryButtonClick(view)}
        }
        viewBinding.btnCancel.apply {
            GuideHelper.applyButtonStyle(this,reversedColor)
            setOnClickListener { view -> onCancelClick(view) }
        }
        // When the state says to hide the buttons, both keep their visibility but get the disabled
        // style.
        if (buttonState.shouldHideButtons()) {
            ColorUtils.applyDisabledStyle(viewBinding.btnConfirm)
            ColorUtils.applyDisabledStyle(viewBinding.btnCancel)
        }
        // The welfare label appears only for a non-empty label.
        if (!guideResult.welfareLabel.isNullOrEmpty()) {
            viewBinding.welfareLabel.visibility = View.VISIBLE
            viewBinding.welfareLabel.text = guideResult.welfareLabel
        }

        updateFooterLayout()
    }


    /**
     * Opens the report page from the title arrow and reports "jump_h5" with a copy of the common
     * stat map for the current key.
     */
    class JumpH5ClickListener(private val view: DrawableEndTextView): DrawableEndTextView.DrawableClickListener {
        override fun onDrawableClick() {
            GuideHelper.openReportPage(view.context)
            GuideStatReporter.reportEvent("jump_h5", HashMap(CommonStats.getCommonStatMapByTag(GuideStatKeyHolder.getKey())))

        }
    }

    companion object {
        /**
         * Log tag used by this fragment's debug and info logs.
         */
        private const val TAG = "GuideSuperGuardNewFragm"
    }

}
