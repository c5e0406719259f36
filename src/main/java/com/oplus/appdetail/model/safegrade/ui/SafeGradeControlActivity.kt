/*
 * Drives a screen that switches the safeguard mode on or off and reports each step to statistics.
 * onCreate reads the intent, sets up the verification observer, lays out the panel and binds the
 * buttons, with button styling and header text driven by the persisted safeguard status. Turning
 * on writes status 3 at once, while turning off first needs a confirmation dialog and a
 * verification flow from AuthenticateViewModel, whose results come back through the LiveData
 * observer and onActivityResult. Layout, configuration and navigation bar callbacks keep the panel
 * background, padding and button text size in step.
 */
package com.oplus.appdetail.model.safegrade.ui

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.button.SingleButtonWrap
import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.base.activity.BaseActivity
import com.oplus.appdetail.model.authenticate.AuthenticateViewModel
import com.oplus.appdetail.model.guide.repository.identity.LoginManager
import app.caller.AppDetailInterceptor
import app.caller.CallerResolver
import app.common.util.AppLog
import id.ActivityResultEvent
import id.ActivityStartEvent
import config.AppDetailConfig
import id.BiometricEvent
import id.CancelEvent
import id.ErrorEvent
import id.SuccessAction
import app.stat.CdoStatManager
import app.stat.GuideStatReporter
import app.stat.page.PageStatManager
import app.safeguard.GuardPanelViewModel
import app.safeguard.SafeguardSwitchManager
import app.safeguard.StatEventIds
import app.guide.GuidePageUtil
import app.detail.util.BrandUtils
import app.detail.util.SpannableHelper
import app.detail.util.UiUtil
import app.binding.ScrollableContentBinding
import verify.VerifyErrorCode
import theme.ThemeAttrResolver
import dialog.ConfirmDialogBuilder
import ui.DebounceClickListener

/**
 * The activity keeps the current mode in safeGuardMode and writes every change through
 * SafeguardSwitchManager, so the UI and the stored status are updated together.
 */
class SafeGradeControlActivity : BaseActivity() {
    companion object {
        // 设置button 文字为固定值
        private val TEXT_SIZE_DIMEN_RES = R.dimen.coui_common_button_1_size_text_big
    }
    /**
     * Assigned in onCreate; methods that can run before or outside it check isInitialized first.
     */
    private lateinit var viewBinding: ScrollableContentBinding
    /**
     * Button wraps are made at most once, either in initButtons or in the first useful layout
     * pass, and get configuration changes forwarded to them.
     */
    private var leftButtonWrap: SingleButtonWrap? = null
    private var rightButtonWrap: SingleButtonWrap? = null
    /**
     * True only when the intent forced the switch on; it feeds the auto_open value in later
     * reports.
     */
    private var isAutoOpen = false
    private var launchBy: String? = null
    /**
     * Set to 2 just before verification starts and reset to -1 after any success or cancel, so
     * only a result that follows the unlock dialog changes the mode.
     */
    private var authenticateType = -1
    /**
     * Built in initAuthenticate from the calling package and the current time; if callingPackage
     * is null, the Kotlin template writes "null_" plus the millis.
     */
    private var sessionId = "" // 从验证到打开安全护航会话唯一标示
    private var authKey = ""
    /**
     * -1 means the layout's own bottom padding has not been captured yet.
     */
    private var bottomPadding = -1
    /**
     * Read when the activity object is built, before onCreate, so the intent can still override it
     * in readIntentExtras.
     */
    private var safeGuardMode = SafeguardSwitchManager.loadSwitchStatus()
    private lateinit var authenticateVM: AuthenticateViewModel
    private lateinit var safeGuardViewModel: GuardPanelViewModel

    /**
     * Returns true for every caller except the two listed packages, and logs launchBy and the
     * resolved caller first.
     */
    fun isFinishWhenToggleDarkMode(): Boolean{
        val callerPkg = AppDetailInterceptor.getCallerPackage(this)
        AppLog.info("SafeGradeControlActivity", "isFinishWhenToggleDarkMode() launchBy: $launchBy , caller: $callerPkg")
        return callerPkg != "com.coloros.phonemanager" && callerPkg != "com.android.settings"
    }

    /**
     * Recomputes the panel padding and background from the current layout positions, so it does
     * nothing until viewBinding exists.
     */
    override fun updateBackgroundOnConfigChange() {
        super.updateBackgroundOnConfigChange()
        if (!::viewBinding.isInitialized) {
            return
        }
        // The original bottom padding is kept once, so repeated calls add the distance to the base
        // value and not to an already enlarged padding.
        if (bottomPadding == -1) {
            bottomPadding = viewBinding.contentLinear.paddingBottom
        }
        val gridOffset = UiUtil.getBottomGridOffset(this)
        viewBinding.contentLinear.setPaddingRelative(
            gridOffset, viewBinding.contentLinear.paddingTop,
            gridOffset, viewBinding.contentLinear.paddingBottom
        )
        // The panel background and extra padding apply only when the divider bottom plus 24dp
        // passes the container top. Example: divider bottom 900px, 24dp at density 3 = 72px,
        // giving 972; with the container top at 800 the distance is 172, and the bottom padding
        // becomes original + 172 + the panel padding dimension.
        var buttonBottom = viewBinding.divider.bottom + UiUtil.dp2px(this, 24f)
        if (buttonBottom <= viewBinding.rootContainer.top) {
            return
        }
        val distance = buttonBottom - viewBinding.rootContainer.top
        viewBinding.rootContainer.background =
            ResourcesCompat.getDrawable(resources, R.drawable.coui_bottom_dialog_background, theme)
        viewBinding.contentLinear.setPaddingRelative(
            viewBinding.contentLinear.paddingStart, viewBinding.contentLinear.paddingTop,
            viewBinding.contentLinear.paddingEnd,
            (bottomPadding + distance + viewBinding.contentLinear.resources.getDimensionPixelSize(
                R.dimen.coui_desk_common_panel_bottom_padding
            ))
        )
        // The toolbar is pushed below the status bar only if its layout params support margins;
        // other param types are skipped by the safe cast.
        val lp = viewBinding.toolbar.layoutParams

        val marginLayoutParams = lp as? ViewGroup.MarginLayoutParams
        marginLayoutParams?.let {
            it.topMargin = UiUtil.getStatusBarHeight(this)
        }
    }

    /**
     * 上报点击事件, 此事件为点击完某个模式后
     */
    private fun reportModeClick(mode: Int, event_name: String) {
        // Copies the common map for the stat id tag so adding keys does not change the shared map;
        // auto_open is always "0" here because the user chose the mode.
        val params: MutableMap<String, String?> = HashMap<String, String?>(
            CdoStatManager.getCommonStatMapByTag(
                AppDetailConfig.getStatId()
            )
        )
        params["auto_open"] = "0"
        params["selected_mode"] = mode.toString()
        params["launch_by"] = launchBy
        GuideStatReporter.reportClickType(
            event_name,
            params
        )
    }

    /**
     * Reloads the stored status before checking it. The toast shows in every case, but the switch,
     * restyle and report happen only when the status is 0, 1 or 2.
     */
    private fun turnOnSafeGuard() {
        safeGuardMode = SafeguardSwitchManager.loadSwitchStatus()
        // 显示黄条 超级模式已开启
        ToastUtil.getInstance(
            AppUtil.getAppContext()
        ).showQuickToast(R.string.app_safe_grade_toast_turn_on_safe_guard)
        val isRecommendMode = safeGuardMode == 0
                || safeGuardMode == 1
                || safeGuardMode == 2
        if (isRecommendMode) {
            SafeguardSwitchManager.setSwitchStatus(3)
            setTurnOffStyle()
            updateHeadDesc(
                getString(
                    R.string.super_guard_description,
                    getString(R.string.super_guard_learn_more)
                ),
                getString(R.string.super_guard_learn_more),
                0,
            )
            reportModeClick(0, "btn_open")
            // Posted so the size check runs after the text and style changes above have been
            // handled on the UI thread.
            viewBinding.positiveButton.post { adjustButtonTextSize() }
        }
    }

    /**
     * Forces both buttons to the fixed pixel size, and calls setTextSize only when the size
     * differs to avoid needless relayouts.
     */
    private fun adjustButtonTextSize() {
        if (!::viewBinding.isInitialized) {
            return
        }
        val targetSize =
            resources.getDimensionPixelSize(TEXT_SIZE_DIMEN_RES).toFloat()
        if (viewBinding.positiveButton.textSize != targetSize) {
            viewBinding.positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize)
        }
        if (viewBinding.negativeButton.textSize != targetSize) {
            viewBinding.negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize)
        }
    }

    /**
     * Auto open forces status 3 unless it is already 3, so reopening with the flag does not repeat
     * the toast or set isAutoOpen.
     */
    private fun readIntentExtras() {
        val isAutoOpenSafeGuard = intent?.getBooleanExtra("autoOpenStatus", false)
        launchBy = intent?.getStringExtra("launchBy")
        if (isAutoOpenSafeGuard == true) {
            if (safeGuardMode != 3) {
                SafeguardSwitchManager.setSwitchStatus(3)
                isAutoOpen = true
                safeGuardMode = SafeguardSwitchManager.loadSwitchStatus()
                // 显示黄条 超级模式已开启
                ToastUtil.getInstance(
                    AppUtil.getAppContext()
                ).showQuickToast(R.string.app_safe_grade_toast_turn_on_safe_guard)
            }
        }
        // launchBy falls back from the launchBy extra to the appDetailLaunchCaller extra, then to
        // the caller package from AppDetailInterceptor.
        if (TextUtils.isEmpty(launchBy)) {
            val caller = getIntent().getStringExtra("appDetailLaunchCaller")
            launchBy = if (caller.isNullOrEmpty()) {
                AppDetailInterceptor.getCallerPackage(this)
            } else {
                caller
            }
        }
    }

    /**
     * Reached on verification success or cancel; it switches to status 0 and restores the turn-on
     * style and plain learn-more label only when the unlock dialog set authenticateType to 2.
     */
    private fun showAuthenticate() {
        if (authenticateType == 2) {
            safeGuardMode = 0
            SafeguardSwitchManager.setSwitchStatus(0)
            viewBinding.divider.visibility = View.VISIBLE
            setTurnOnStyle()
            viewBinding.secondLabel.setText(R.string.app_safe_grade_head_desc)
            viewBinding.firstLabel.text = getString(R.string.super_guard_learn_more)
            viewBinding.firstLabel.setTextColor(
                ThemeAttrResolver.resolveColor(
                    this,
                    R.attr.couiCommonPrimaryColor
                )
            )
            // After turning off, the learn-more link reports mode 0, not the mode that was active
            // before.
            viewBinding.firstLabel.setOnClickListener {
                jumpH5(0)
                Unit
            }
            viewBinding.positiveButton.post { adjustButtonTextSize() }
        }
        authenticateType = -1
    }

    /**
     * The authentication key is the page id, and both it and sessionId are passed to every
     * verification call and stat report that follows.
     */
    private fun initAuthenticate() {
        authKey = PageStatManager.getInstance().getPageId(this)
        sessionId = "${callingPackage}_${System.currentTimeMillis()}"
        authenticateVM = ViewModelProvider(this)[AuthenticateViewModel::class.java]
        // Each event from the view model is handled on the main thread while the activity is at
        // least started. Unknown event types are ignored.
        authenticateVM.getVerifyResult()
            .observe(this) {
                when (it) {
                    is SuccessAction -> {
                        showAuthenticate()
                    }

                    is ErrorEvent -> {
                        // Only errors marked SHOW_MESSAGE reach the user; other error codes are
                        // dropped without feedback.
                        if (it.code == VerifyErrorCode.SHOW_MESSAGE) {
                            ToastUtil.getInstance(
                                AppUtil.getAppContext()
                            ).showQuickToast(it.message)
                        }
                    }

                    is CancelEvent -> {
                        showAuthenticate()
                    }

                    is ActivityResultEvent -> {
                        // Screen password and picture verification results come back through
                        // onActivityResult using request codes 100 and 101.
                        startActivityForResult(it.intent, it.requestCode)
                        overridePendingTransition(
                            R.anim.coui_panel_activity_open_anim,
                            R.anim.coui_panel_activity_stay_on_anim
                        )
                    }

                    is BiometricEvent -> {
                        // The prompt runs its callback on the main executor, so the view model's
                        // callback can touch UI state.
                        val biometricPrompt = BiometricPrompt(
                            this,
                            ContextCompat.getMainExecutor(this),
                            it.callback
                        )
                        biometricPrompt.authenticate(it.promptInfo)
                    }

                    is ActivityStartEvent -> {
                        overridePendingTransition(
                            R.anim.coui_panel_activity_open_anim,
                            R.anim.coui_panel_activity_stay_on_anim
                        )
                        startActivityForResult(it.intent, it.requestCode)
                    }

                    else -> {
                    }
                }
            }
    }

    private fun initButtons() {
        // Mode 3 shows the turn-off style; every other value shows the turn-on style.
        if (safeGuardMode == 3) {
            setTurnOffStyle()
        } else {
            setTurnOnStyle()
        }
        val targetSize =
            resources.getDimensionPixelSize(TEXT_SIZE_DIMEN_RES).toFloat()
        viewBinding.positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize)
        viewBinding.negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize)

        val parentLayout = viewBinding.rootContainer
        // Wraps are made here only if the container is already measured; during onCreate the
        // height is usually 0, and addLayoutListener does this later.
        if ((parentLayout?.height ?: 0) > 0 && (leftButtonWrap == null) && (rightButtonWrap == null)) {
            leftButtonWrap = SingleButtonWrap(viewBinding.positiveButton, 0)
            rightButtonWrap = SingleButtonWrap(viewBinding.negativeButton, 0)
            adjustButtonTextSize()
        }
        // Clicks within 500ms of the last one are ignored, so a double tap cannot turn on and then
        // request turn-off.
        viewBinding.positiveButton.setOnClickListener(object : DebounceClickListener(500L) {
            override fun onDebounceClick(v: View?) {
                // In strict mode the click only reports and opens the confirmation dialog; the
                // mode changes later, after verification succeeds.
                if (SafeguardSwitchManager.isSafeguardStrict()) {
                    val params: MutableMap<String, String?> =
                        HashMap<String, String?>(CdoStatManager.getCommonStatMapByTag(sessionId))
                    params["selected_mode"] = "3"
                    if (isAutoOpen) {
                        params["auto_open"] = "1"
                    } else {
                        params["auto_open"] = "0"
                    }
                    params["launch_by"] = launchBy
                    GuideStatReporter.reportClickType(
                        "btn_turn_off",
                        params
                    )
                    showUnlockDialog()
                } else {
                    turnOnSafeGuard()
                    // Publishes the event through the guard panel view model, which is assigned in
                    // onCreate after initViews, before any click can happen.
                    safeGuardViewModel.getStringState()
                        .setValue("turn_on_super_mode")
                }
            }
        })
    }

    private fun initHeadDesc() {
        // For the special brand the learn-more label is hidden and the description takes the card
        // gap as bottom margin to close the space.
        if (BrandUtils.isSpecialBrand()) {
            viewBinding.firstLabel.visibility = View.GONE
            if (viewBinding.secondLabel.layoutParams is ViewGroup.MarginLayoutParams) {
                val layoutParams =
                    viewBinding.secondLabel.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(
                    layoutParams.leftMargin,
                    layoutParams.topMargin,
                    layoutParams.rightMargin,
                    (resources.getDimensionPixelSize(R.dimen.app_card_gap_vertical)))
                viewBinding.secondLabel.layoutParams = layoutParams
            }
        } else {
            viewBinding.firstLabel.visibility = View.VISIBLE
        }
        // Statuses 0 to 2 get a plain tappable label in the primary color; 3 gets an inline link
        // in the danger color; any other value leaves the labels as laid out.
        when (safeGuardMode) {
            0,
            1,
            2 -> {
                viewBinding.secondLabel.setText(R.string.app_safe_grade_head_desc)
                viewBinding.firstLabel.text = getString(R.string.super_guard_learn_more)
                viewBinding.firstLabel.setTextColor(
                    ThemeAttrResolver.resolveColor(
                        this,
                        R.attr.couiCommonPrimaryColor
                    )
                )
                viewBinding.firstLabel.setOnClickListener {
                    jumpH5(safeGuardMode)
                    Unit
                }
            }

            3 -> {
                viewBinding.secondLabel.setText(R.string.app_safe_grade_head_desc)
                updateHeadDesc(
                    getString(
                        R.string.super_guard_description,
                        getString(R.string.super_guard_learn_more)
                    ),
                    getString(R.string.super_guard_learn_more),
                    3
                )
            }

            else -> {
            }
        }
    }

    private fun initViews() {
        // Back navigation first runs the base handler, then reports a cancel event with the mode
        // that was active when the user left.
        viewBinding.toolbar.setNavigationOnClickListener {
            super.onIconBackClicked(it)
            val params: MutableMap<String, String?> =
                HashMap<String, String?>(CdoStatManager.getCommonStatMapByTag(sessionId))
            params["selected_mode"] = safeGuardMode.toString()
            params["launch_by"] = launchBy
            GuideStatReporter.reportCommonEvent(
                StatEventIds.eventIds["safe_guard_cancel"],
                sessionId, authKey, params
            )
            Unit
        }
        UiUtil.disableOverScroll(viewBinding.divider)
        // The header must be set before the buttons because initButtons relies on the same
        // safeGuardMode and both write to the binding.
        initHeadDesc()
        initButtons()
    }

    /**
     * Opens the guide page and reports which mode the link was tapped from, keyed by sessionId.
     */
    private fun jumpH5(mode: Int) {
        GuidePageUtil.openGuardPage(this)
        val params: MutableMap<String, String?> =
            HashMap<String, String?>(CdoStatManager.getCommonStatMapByTag(sessionId))
        params["selected_mode"] = mode.toString()
        params["launch_by"] = launchBy
        GuideStatReporter.reportClickType(
            "jump_h5",
            params
        )
    }

    private fun adjustNavigationBar() {
        // Only API 30 and above is handled; on older releases the window and padding stay as the
        // layout defines them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // With a visible navigation bar or in multi-window mode the content draws edge to edge
            // behind a transparent bar, so 40dp of bottom padding keeps the buttons clear of it.
            if (isInMultiWindowMode() || !UiUtil.isNavigationBarHidden(this)) {
                // 设置内容延伸到虚拟键盘
                window.setDecorFitsSystemWindows(false)
                // 设置透明
                window.navigationBarColor = Color.TRANSPARENT
                window.isNavigationBarContrastEnforced = false
                viewBinding.rootContainer.setPadding(
                    viewBinding.rootContainer.paddingLeft,
                    viewBinding.rootContainer.paddingTop,
                    viewBinding.rootContainer.paddingRight,
                    UiUtil.dp2px(this, 40f)
                )
            } else if (UiUtil.isNavigationBarHidden(this)) {
                // With the bar hidden, the window fits system windows again and a smaller 24dp
                // padding is enough.
                window.setDecorFitsSystemWindows(true)
                viewBinding.rootContainer.setPadding(
                    viewBinding.rootContainer.paddingLeft,
                    viewBinding.rootContainer.paddingTop,
                    viewBinding.rootContainer.paddingRight,
                    UiUtil.dp2px(this, 24f)
                )
            }
        }
    }

    private fun addLayoutListener() {
        viewBinding.rootContainer.addOnLayoutChangeListener(object :
            View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // A top of 0 means the panel has not been placed yet; the first pass with a
                // non-zero top runs the background update and then removes the listener so it runs
                // only once.
                if (top != 0) {
                    viewBinding.rootContainer.removeOnLayoutChangeListener(this)
                    updateBackgroundOnConfigChange()
                    if ((leftButtonWrap == null) && (rightButtonWrap == null)) {
                        leftButtonWrap = SingleButtonWrap(viewBinding.positiveButton, 0)
                        rightButtonWrap = SingleButtonWrap(viewBinding.negativeButton, 0)
                        adjustButtonTextSize()
                    }
                }
            }
        })
    }

    /**
     * 设置开启安全护航样式
     */
    private fun setTurnOnStyle() {
        viewBinding.positiveButton.setDrawableColor(UiUtil.resolveThemeColor(this, true))
        viewBinding.positiveButton.setTextColor(UiUtil.getButtonTextColor(this, true))
        viewBinding.positiveButton.setText(R.string.app_safe_grade_turn_on)
        // Both buttons always get the same label; the negative button's text color is set to 0.
        viewBinding.negativeButton.setTextColor(0)
        viewBinding.negativeButton.setText(R.string.app_safe_grade_turn_on)
    }

    /**
     * 设置关闭安全护航样式
     */
    private fun setTurnOffStyle() {
        val last = UiUtil.resolveThemeColor(this, false)
        viewBinding.positiveButton.setDrawableColor(last)
        viewBinding.positiveButton.setTextColor(UiUtil.getButtonTextColor(this, false))
        viewBinding.positiveButton.text = getString(R.string.app_safe_grade_turn_off)
        viewBinding.negativeButton.setTextColor(0)
        viewBinding.negativeButton.text = getString(R.string.app_safe_grade_turn_off)
    }

    /**
     * Confirming sets authenticateType to 2 before starting verification, so the result handler
     * knows to switch the mode off; cancelling only closes the dialog.
     */
    private fun showUnlockDialog() {
        ConfirmDialogBuilder
            .create(
                this,
                { dialog, _ ->
                    dialog.dismiss()
                    authenticateType = 2
                    authenticateVM.authenticate(authenticateType, authKey, sessionId)
                    Unit
                },
                { dialog, _ ->
                    dialog.dismiss()
                    Unit
                }
            )
            .show()
    }

    /**
     * Colors the label, then makes recommendText inside text a link whose tap calls jumpH5 with
     * compareType.
     */
    private fun updateHeadDesc(text: String, recommendText: String, compareType: Int) {
        viewBinding.firstLabel.setTextColor(
            ThemeAttrResolver.resolveColor(
                this,
                R.attr.couiCommonDangerousActionNormalColor
            )
        )
        val infoSpan = SpannableHelper.buildClickableText(this, text, recommendText) {
            jumpH5(compareType)
            Unit
        }
        viewBinding.firstLabel.text = infoSpan
        viewBinding.firstLabel.highlightColor = Color.TRANSPARENT
        // LinkMovementMethod is needed for the clickable span to receive taps; a transparent
        // highlight removes the pressed-state background.
        viewBinding.firstLabel.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both verification paths report type 2; a picture result with no data intent is not
        // forwarded, and a missing extra counts as 0.
        if (requestCode == 100) {
            authenticateVM.screenPswVerifyResult(
                resultCode,
                2,
                authKey,
                sessionId
            )
        } else if (requestCode == 101) {
            if (data != null) {
                val verifyResult = data.getIntExtra("picture_verify_success", 0)
                authenticateVM.pictureVerifyResult(
                    verifyResult,
                    2,
                    authKey,
                    sessionId
                )
            }
        }
        AppLog.debug("SafeGradeControlActivity", "onActivityResult resultCode = $resultCode, requestCode = $requestCode")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Wraps exist only after the first measured layout, so each is forwarded only when already
        // made.
        if (leftButtonWrap != null) {
            leftButtonWrap!!.onConfigurationChanged(newConfig)
        }
        if (rightButtonWrap != null) {
            rightButtonWrap!!.onConfigurationChanged(newConfig)
        }
        // Padding and background are recalculated after the wraps adapt, then the navigation bar
        // handling is reapplied for the new window state.
        updateBackgroundOnConfigChange()
        adjustNavigationBar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_safe_grade_control
        )
        // Intent extras are read first so any auto-open change is in safeGuardMode before the
        // buttons and header are styled.
        readIntentExtras()
        enableCustomStatusBar()
        initAuthenticate()
        updateBackgroundOnConfigChange()
        CdoStatManager.initEnterIdMap(CallerResolver.getCallingPackage(this))
        // Uses the sessionId just created by initAuthenticate, so the two calls must keep this
        // order.
        LoginManager.getInstance().reLoginAsync(sessionId)
        addLayoutListener()
        initViews()
        safeGuardViewModel = ViewModelProvider(this)[GuardPanelViewModel::class.java]
        // Runs last because it writes padding onto the bound root container.
        adjustNavigationBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe calls because either wrap may never have been made if no usable layout pass
        // happened.
        leftButtonWrap?.g()
        rightButtonWrap?.g()
    }

    /**
     * Refreshes login and reports a page event on every resume, carrying auto_open and launch_by
     * like the other reports.
     */
    override fun onResume() {
        super.onResume()
        LoginManager.refreshLogin()
        val map = HashMap<String, String?>()
        if (isAutoOpen) {
            map["auto_open"] = "1"
        } else {
            map["auto_open"] = "0"
        }
        map["launch_by"] = launchBy
        CdoStatManager.performSimpleEvent(
            "10006",
            "1024",
            map
        )
    }
}
