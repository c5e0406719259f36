/*
 * Builds the risk and guidance dialogs for an install flow hosted by a fragment, reading package,
 * jump and risk data from the GuideDataFetcher and reporting statistics along the way. Each public
 * show method returns early when the fragment has no activity or is not added. The four
 * DialogConfig-driven dialogs also dismiss themselves at fragment ON_DESTROY and wire their
 * buttons to the caller's onContinue and onCancel callbacks. Their continue button is gated by a
 * countdown and/or a checkbox through a caller-owned DialogState, which the countdown timer, the
 * checkbox listeners and the click handler share. The app-name dialog continues on an exact name
 * match and otherwise runs an asynchronous store lookup, whose result opens a store-download or
 * check-failure dialog once the loading dialog closes. Greying a button only changes its text
 * colour and press animation and does not stop clicks, so a tap is blocked only where the click
 * handler checks the state itself.
 */
package com.oplus.appdetail.modelv2.riskDialog

import com.oplus.appdetail.modelv2.guide.helper.*
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.edittext.COUIInputView
import com.heytap.cdo.common.domain.dto.ResourceDto
import com.heytap.cdo.security.domain.open.RiskFineResultDto
import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.opos.cmn.biz.monitor.MonitorEvent
import com.oplus.appdetail.R
import com.oplus.appdetail.base.view.BaseIconImageView
import com.oplus.appdetail.install.AppInstallManager
import com.oplus.appdetail.model.approveinstall.ApproveInstallManager
import com.oplus.appdetail.model.cancel.CancelRecommendConfig
import com.oplus.appdetail.model.external.ExternalJumpUtil
import com.oplus.appdetail.model.external.FeaturedJumpTarget
import com.oplus.appdetail.model.external.GeneralJumpTarget
import com.oplus.appdetail.model.external.JumpUrlBuilder as InstallStatKeyBuilder
import com.oplus.appdetail.model.guide.repository.netrequest.AppNameMatchRes
import com.oplus.appdetail.model.guide.repository.netrequest.ErrorMatchResult
import com.oplus.appdetail.model.guide.repository.netrequest.MatchResult
import com.oplus.appdetail.model.guide.repository.netrequest.NoMatchResult
import com.oplus.appdetail.modelv2.guide.helper.CheckBoxUtil
import com.oplus.appdetail.modelv2.guide.helper.GuideDataFetcher
import com.oplus.appdetail.modelv2.guide.helper.RiskListUtils
import com.oplus.appdetail.modelv2.helper.ActivityNavigationHelper
import com.oplus.appdetail.modelv2.helper.StatReporter
import app.common.util.AppLog
import app.stat.CdoStatManager
import app.stat.GuideStatReporter
import app.stat.page.PageStatReporter
import app.image.ImageLoadUtils
import app.detail.util.ActivityUtils
import app.detail.util.MarketAppHelper
import app.detail.util.PelleNixHelper
import app.detail.util.UiUtil
import ad.AdHelper
import torvalix.ExtJumpHelper
import app.ui.DarkModeUtil
import app.dialog.AlertDialogBuilder
import dialog.CheckBoxDialogBuilder
import dialog.LoadingDialogBuilder

internal class ConfigDialogHelper(
    private val iGuideDataFetcher: GuideDataFetcher,
    private val guideFragment: Fragment
) {
    private val logTag = "ConfigDialogHelper"

    /**
     * Runs the asynchronous store lookup for a typed app name; every app-name dialog from this
     * helper uses this one instance.
     */
    private val appInStoreChecker = AppInStoreChecker()

    /**
     * Lets runAfterDialogDismissed defer work until this dialog closes; it stays null until the
     * first showLoadingDialog call, and each later call replaces it.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * Gate state for one configurable dialog. The countdown timer sets isCountdownFinished, the
     * checkbox listeners set isChecked, and bindContinueClick and the timer's onFinish read both.
     * Both start false.
     */
    class DialogState {
        var isCountdownFinished = false
        var isChecked = false
    }

    /**
     * Builds the generic continue-install confirmation, which names the primary risk. When the
     * guide config asks for the awareness checkbox, the continue button starts greyed and an
     * unticked tap only shows a toast; without the checkbox it proceeds at once. Continuing opens
     * the install-finish or guide page for approved packages and otherwise asks verifyResult to
     * verify identity; cancel goes through bindJumpClick. Unlike the DialogConfig dialogs, this
     * one registers no lifecycle observer.
     */
    fun showConfirmDialog() {
        // Captured by both the checkbox listener and the install click handler, so the handler
        // always sees the latest tick.
        var isRiskChecked = false
        val guideActivity = guideFragment.activity
        if (guideActivity == null || !guideFragment.isAdded) {
            AppLog.warn(logTag, "Fragment is not attached, cannot show confirm dialog")
            return
        }
        val isAwareRisk = CheckBoxUtil.showCheckBox(iGuideDataFetcher.guideResult?.guideConfig)
        // One mutable map is shared by every report from this dialog, so keys added earlier, such
        // as is_aware_risk and any check_stat, are also present in the later 1035 and 1036
        // reports; the casts below pass this same instance.
        val statMap = createStatMap()

        // Declared before the builder so the checkbox listener can reach it; it stays null until
        // assigned after create, so a tick before then only updates isRiskChecked and the stat.
        var mInstallButton: COUIButton? = null

        val checkBoxDialogBuilder = CheckBoxDialogBuilder(guideActivity).apply {
            setTitle(R.string.gcb_dialog_neutral_button_txt)
            val riskName = RiskListUtils.getPrimaryRiskName(iGuideDataFetcher.risks)
            setMessage(guideActivity.getString(R.string.gcb_dialog_neutral_action_message, riskName))
            setNegativeText(R.string.cancel)
            setPositiveText(R.string.continue_install)
            setCheckBoxVisible(isAwareRisk)
            if (isAwareRisk) {
                setChecked(false)
                setOnCheckedChangeListener { _, isChecked ->
                    isRiskChecked = isChecked
                    // Written into the shared map before reporting, so the 1030 report carries
                    // check_stat 1 on tick and 0 on untick.
                    statMap["check_stat"] = if (isChecked) "1" else "0"
                    StatReporter.reportStat1030(statMap as MutableMap<String?, String?>, iGuideDataFetcher.jumpParam.extJumpTag)
                    mInstallButton?.let { btn ->
                        if (isRiskChecked) {
                            // 勾选后使能
                            applyEnabledStyle(btn)
                        } else {
                            // 未勾选使能无效
                            applyDisabledStyle(btn)
                        }
                    }
                }
            }
            setAutoDismiss(false)
            setCheckBoxText(R.string.reject_install_dialog_cancel_button_txt)
        }

        val mDialog = checkBoxDialogBuilder.create()

        // Set after create but before the 1029 exposure report, so that report says whether the
        // checkbox was offered.
        statMap["is_aware_risk"] = if (isAwareRisk) "1" else "0"
        StatReporter.reportStat1029(statMap as MutableMap<String?, String?>, iGuideDataFetcher.jumpParam.extJumpTag)

        // 不允许点背景消失
        mDialog.setCanceledOnTouchOutside(false)
        // 获取安装按钮
        val installButton = mDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // Safe cast: if the positive button is not a COUIButton, all styling and click binding
        // below is skipped and the button keeps its default behaviour.
        mInstallButton = installButton as? COUIButton

        // 按钮不是 COUIButton 时为空，需判空
        if (isAwareRisk) {
            // With the checkbox the button starts greyed until ticked; without it, only the press
            // animation is turned off.
            mInstallButton?.let { applyDisabledStyle(it) }
        } else {
            mInstallButton?.setAnimEnable(false)
        }
        // Setting a listener on the button view replaces its default handling, so the dialog stays
        // open when the awareness check fails and is dismissed only by a passing tap.
        mInstallButton?.setOnClickListener { view ->
            // 复核风险时没勾选
            if (!isRiskChecked && isAwareRisk) {
                ToastUtil.getInstance(AppUtil.getAppContext())
                    .showQuickToast(guideActivity.resources.getString(R.string.read_tip))
                return@setOnClickListener
            }
            mDialog.dismiss()

            StatReporter.reportStat1036(statMap as MutableMap<String?, String?>, iGuideDataFetcher.jumpParam.extJumpTag)
            // Approved packages skip identity verification; for other packages a null verifyResult
            // means the tap only dismisses and reports.
            if (ApproveInstallManager.isApproveApp(iGuideDataFetcher.jumpParam.pkg)) {
                ActivityNavigationHelper.jumpInstallFinishOrGuide(
                    guideActivity,
                    iGuideDataFetcher
                )
            } else {
                val verifier = iGuideDataFetcher.verifyResult
                verifier?.verifyIdentity(
                    1,
                    iGuideDataFetcher.jumpParam.extJumpTag,
                    iGuideDataFetcher.packageName
                )
            }
        }

        // Cancel reports 1035 and may open the cancel-install page; see bindJumpClick.
        val cancelButton = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        // 添加监听事件
        bindJumpClick(cancelButton as? COUIButton, mDialog, statMap)
    }

    /**
     * Runs pendingWork right away when no loading dialog exists or none is showing. Otherwise it
     * installs pendingWork as the dismiss listener and then dismisses, so the work runs only after
     * the dialog has closed. This replaces any earlier dismiss listener on that dialog.
     */
    fun runAfterDialogDismissed(pendingWork: () -> Unit) {
        // Read once into a local so the null check and the isShowing check apply to the same
        // instance.
        val dialog = loadingDialog
        if (dialog == null || !dialog.isShowing) {
            pendingWork()
            return
        }
        loadingDialog?.setOnDismissListener {
            pendingWork()
        }
        loadingDialog?.dismiss()
    }

    /**
     * Creates a new loading dialog on each call and overwrites loadingDialog. The builder is asked
     * for a cancelable dialog, but the dialog itself is then made non-cancelable, so the back key
     * does not close it and it closes only through dismiss, as in runAfterDialogDismissed.
     */
    fun showLoadingDialog() {
        val guideActivity = guideFragment.activity
        if (guideActivity == null || !guideFragment.isAdded) {
            AppLog.warn(logTag, "Fragment is not attached, cannot show loading dialog")
            return
        }

        // 创建加载对话框
        loadingDialog = LoadingDialogBuilder(
            guideActivity,
            guideFragment.getString(R.string.retrieving_app_info_text)
        )
            .setCancelable(true)
            .create()

        // 设置不可取消
        loadingDialog?.setCancelable(false)
    }

    /**
     * 构建统计数据
     */
    private fun createStatMap(dialogType: String? = null): HashMap<String, String> {
        return HashMap<String, String>().also { map ->
            map.putAll(PageStatReporter.getPageStatMap(iGuideDataFetcher.packageName))
            dialogType?.let { map["dialog_type"] = it }
        }
    }

    /**
     * Plain-text variant of the configurable dialog. Whether the checkbox is shown comes from
     * showCheckbox, while whether a tick is required comes from config.requireCheckbox. The
     * continue button unlocks once the countdown (when countdownSeconds > 0) has finished and any
     * required tick is in place; cancel ends the flow through onCancel.
     */
    fun showTextDialog(
        config: DialogConfig,
        showCheckbox: Boolean,
        state: DialogState,
        statHelper: RiskDialogAnalytics,
        onContinue: () -> Unit,
        onCancel: () -> Unit
    ) {
        val guideActivity = guideFragment.activity
        if (guideActivity == null || !guideFragment.isAdded) {
            AppLog.warn(logTag, "Fragment is not attached, cannot show text dialog")
            return
        }
        statHelper.trackDialogShown(config)

        // Declared before the builder because the checkbox listener is created first and reads the
        // button that is looked up after create; ticks before that assignment only update state.
        var installButton: COUIButton? = null

        val checkBoxDialogBuilder = CheckBoxDialogBuilder(guideActivity).apply {
            setTitle(config.title)
            setMessage(config.description)
            setPositiveText(R.string.continue_install)
            setNegativeText(R.string.cancel)
            setCheckBoxVisible(showCheckbox)
            if (showCheckbox) {
                // Each tick recomputes readiness from the tick and the countdown. Example: a tick
                // during a running 5-second countdown leaves the button greyed, and onFinish
                // enables it later because state.isChecked is already true.
                setOnCheckedChangeListener { _, isChecked ->
                    updateContinueButton(isChecked, config, installButton, state)
                }
                setCheckBoxText(R.string.reject_install_dialog_cancel_button_txt)
            }
            setCancelable(config.cancelable)
        }
        val alertDialog = checkBoxDialogBuilder.create()

        // 不允许点背景消失
        alertDialog.setCanceledOnTouchOutside(false)

        // Dismisses the dialog if the fragment is destroyed while the dialog is still open.
        setupLifecycleObserver(alertDialog)

        // Looked up after create and passed to startCountdown, which would otherwise do the same
        // lookup; the dismiss listener it returns cancels the timer when the dialog closes.
        installButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE) as? COUIButton

        // 启动倒计时
        startCountdown(alertDialog, config, state, installButton)?.let { dismissListener ->
            alertDialog.setOnDismissListener(dismissListener)
        }

        // 无倒计时但需要勾选时先置灰
        if (config.countdownSeconds == 0 && config.requireCheckbox) {
            // With no countdown nothing else greys the button, so a required but unticked box must
            // start it greyed; bindContinueClick applies the same rule again.
            installButton?.let { setButtonDisabled(it) }
        }

        // 继续安装按钮点击事件
        bindContinueClick(installButton, config, state, alertDialog, statHelper, onContinue)

        // 取消按钮点击事件 - 退出安装流程
        val cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        bindCancelClick(cancelButton as? COUIButton, config, alertDialog, statHelper, onCancel)
    }

    /**
     * Variant with a banner image above the title and text in a custom layout. Unlike
     * showTextDialog, it forces requireCheckbox to match showCheckbox, so a hidden checkbox never
     * blocks continuing.
     */
    fun showImageTextDialog(
        config: DialogConfig,
        showCheckbox: Boolean,
        state: DialogState,
        statHelper: RiskDialogAnalytics,
        onContinue: () -> Unit,
        onCancel: () -> Unit
    ) {
        val guideActivity = guideFragment.activity
        if (guideActivity == null || !guideFragment.isAdded) {
            AppLog.warn(logTag, "Fragment is not attached, cannot show image text dialog")
            return
        }
        statHelper.trackDialogShown(config)

        val mInflater = LayoutInflater.from(guideActivity)
        @SuppressLint("InflateParams") val view = mInflater.inflate(R.layout.dialog_fragment_risk_white, null)
        val backgroundImage = view.findViewById<ImageView>(R.id.dialog_image)
        backgroundImage.visibility = View.VISIBLE
        val isDarkMode = DarkModeUtil.isDarkMode(guideActivity)
        // Dark mode uses darkImageUrl; otherwise brightImageUrl is used.
        // R.drawable.default_banner_bg is passed to the loader alongside it.
        val imageUrl = if (isDarkMode) config.darkImageUrl else config.brightImageUrl
        AppLog.warn(logTag, "[configDialog] isDarkMode = $isDarkMode, imageUrl = $imageUrl")
        ImageLoadUtils.loadRoundedImage(
            imageUrl,
            backgroundImage,
            R.drawable.default_banner_bg,
            0f
        )

        val titleTextView = view.findViewById<AppCompatTextView>(R.id.title)
        titleTextView?.text = config.title

        val descriptionTextView = view.findViewById<AppCompatTextView>(R.id.text)
        descriptionTextView?.text = config.description

        val checkBox = view.findViewById<COUICheckBox>(R.id.checkbox)
        // The checkbox is reset to unchecked only when it is visible; bindDialogControls listens
        // to it only when a tick is required.
        checkBox.visibility = if (showCheckbox) View.VISIBLE else View.GONE
        if (showCheckbox) {
            checkBox.isChecked = false
        }

        val alertDialogBuilder = AlertDialogBuilder(guideActivity).apply {
            // 自定义布局
            setView(view)
            // Buttons are added without listeners; bindDialogControls later attaches click
            // handlers directly to the button views.
            setNegativeButton(R.string.cancel, null)
            setPositiveButton(R.string.continue_install, null)
            setCancelable(config.cancelable)
        }
        val alertDialog = alertDialogBuilder.create()

        // Padding on rightButton is cleared only when that view is found; any exception from the
        // lookup is logged at debug level and the dialog is still built.
        try {
            val rightButton = alertDialog.findViewById<View>(R.id.rightButton) as FrameLayout?
            rightButton?.setPadding(0, 0, 0, 0)
        } catch (e: Exception) {
            AppLog.debug(logTag, "Custom layout resource not found, skip padding adjustment: ${e.message}")
        }

        UiUtil.applyAnimLevel(alertDialogBuilder)

        // 不允许点背景消失
        alertDialog.setCanceledOnTouchOutside(false)

        setupLifecycleObserver(alertDialog)

        // 启动倒计时
        val dismissListener = startCountdown(alertDialog, config, state)
        // The countdown above used the original config and no target button, so it looked up the
        // positive button itself; everything after this uses updatedConfig. Example:
        // config.requireCheckbox true with showCheckbox false gives requireCheckbox false, so only
        // the countdown gates continuing.
        val updatedConfig = config.copy(requireCheckbox = showCheckbox)

        bindDialogControls(alertDialog, updatedConfig, checkBox, dismissListener, state, statHelper, onContinue, onCancel)
    }

    /**
     * 显示配置化的应用名校验对话框
     */
    fun showConfigurableAppNameVerifyDialog(
        config: DialogConfig,
        statHelper: RiskDialogAnalytics,
        onContinue: () -> Unit,
        onCancel: () -> Unit
    ) {
        // The user must type the app's name. An exact match with jumpParam.appName continues at
        // once; any other input starts a store lookup, and handleAppInStoreResult turns its
        // outcome into a follow-up dialog.
        val guideActivity = guideFragment.activity
        if (guideActivity == null || !guideFragment.isAdded) {
            AppLog.warn(logTag, "Fragment is not attached, cannot show app name verify dialog")
            return
        }
        // 上报弹窗展示
        statHelper.trackDialogShown(config)

        // Single holder of the typed text. The TextWatcher writes it and the continue handler
        // reads it through a lambda, so each tap checks the current input rather than this empty
        // starting value.
        var inputAppName = ""
        val alertDialogBuilder = AlertDialogBuilder(guideFragment.requireContext(), R.style.AppNameVerifyDialog)

        alertDialogBuilder.apply {
            setTitle(config.title)
            setMessage(config.description)
            setPositiveButton(R.string.continue_install, null)
            setNegativeButton(R.string.cancel, null)
            setCancelable(config.cancelable)
        }

        val alertDialog = alertDialogBuilder.create()

        UiUtil.applyAnimLevel(alertDialogBuilder)

        // 不允许点背景消失
        alertDialog.setCanceledOnTouchOutside(false)

        setupLifecycleObserver(alertDialog)

        // 继续安装按钮
        val checkButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val installCheckButton = checkButton as? COUIButton

        // 输入为空时默认置灰
        if (inputAppName.isEmpty() && installCheckButton != null) {
            setButtonDisabled(installCheckButton)
        }

        setupAppNameVerifyContinueClick(
            alertDialog, config, installCheckButton,
            statHelper, getInputAppName = { inputAppName }, onContinue
        )

        // 取消按钮点击事件 - 退出安装流程
        val cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        val cancelButtonBottom = cancelButton as? COUIButton
        bindCancelClick(cancelButtonBottom, config, alertDialog, statHelper, onCancel)

        // input view 输入风险应用名
        val inputView = alertDialog.window?.findViewById<COUIInputView>(R.id.input_edit_view)
        // The input field is looked up in the dialog window. If it is absent, no watcher is
        // attached, inputAppName stays empty and every continue tap only shows the empty-name
        // toast.
        if (inputView != null) {
            inputView.setHint(guideFragment.resources.getString(R.string.app_name_hint))
            val editText = inputView.editText
            val textWatcher = AppNameTextWatcher(
                onInputChanged = { inputAppName = it },
                button = installCheckButton,
                helper = this
            )
            editText.addTextChangedListener(textWatcher)
            // Detaches the watcher when the dialog closes; setting this listener replaces any
            // earlier dismiss listener on the dialog.
            alertDialog.setOnDismissListener {
                inputView.editText.removeTextChangedListener(textWatcher)
            }
        }
    }

    /**
     * Offers three choices: continue installing, cancel, or a neutral button that goes to the
     * store using the risk result's actionParam. When isSafe and a resourceDto exists, a custom
     * card shows that app's name, version, size and icon under a store-install label. When isSafe
     * but resourceDto is null, no title, message or view is set. Otherwise a plain title and
     * message with a no-check-install label are used.
     */
    fun showAppRecommendSimpleDialog(
        config: DialogConfig,
        riskFineResultDto: RiskFineResultDto,
        isSafe: Boolean,
        state: DialogState,
        statHelper: RiskDialogAnalytics,
        onContinue: () -> Unit,
        onCancel: () -> Unit
    ) {
        val guideActivity = guideFragment.activity
        if (guideActivity == null || !guideFragment.isAdded) {
            AppLog.warn(logTag, "Fragment is not attached, cannot show app recommend simple dialog")
            return
        }
        statHelper.trackDialogShown(config)

        val alertDialogBuilder = AlertDialogBuilder(guideActivity)

        // 根据是否安全设置不同的UI
        val resourceDto = riskFineResultDto.resourceDto
        if (isSafe) {
            if (resourceDto != null) {
                alertDialogBuilder.setTitle(config.title)
                alertDialogBuilder.setNeutralButton(R.string.dialog_store_install_button, null)

                // 加载自定义布局
                val mInflater = LayoutInflater.from(guideActivity)
                @SuppressLint("InflateParams") val view = mInflater.inflate(R.layout.dialog_fragment_module, null)

                // 获取各个控件
                val packageNameTv = view.findViewById<AppCompatTextView>(R.id.app_name)
                val versionTv = view.findViewById<AppCompatTextView>(R.id.version_code)
                val sizeTv = view.findViewById<AppCompatTextView>(R.id.size)
                val appIconIv = view.findViewById<ImageView>(R.id.app_icon)
                val descTv = view.findViewById<AppCompatTextView>(R.id.desc)
                val tipTv = view.findViewById<AppCompatTextView>(R.id.check_tip)

                // 获取多语言资源
                val resources = guideActivity.resources

                // 填充数据
                packageNameTv.text = resourceDto.appName
                versionTv.text = String.format(resources.getString(R.string.app_ver_code), resourceDto.verName)
                sizeTv.text = resourceDto.sizeDesc
                descTv.text = config.description

                // 加载图标
                ImageLoadUtils.loadRoundedImage(
                    resourceDto.iconUrl, appIconIv,
                    R.drawable.default_app_icon, 12f
                )

                // 拼接提示文案
                val tipText = resources.getString(
                    R.string.dialog_tip,
                    resources.getString(R.string.dialog_tip2)
                )
                // The tip is a single string resource that takes the second resource as its format
                // argument.
                tipTv.text = tipText

                alertDialogBuilder.setView(view)
            }
        } else {
            alertDialogBuilder.setTitle(config.title)
            alertDialogBuilder.setMessage(config.description)
            alertDialogBuilder.setNeutralButton(R.string.no_check_install, null)
        }

        alertDialogBuilder.setNegativeButton(R.string.cancel, null)
        alertDialogBuilder.setPositiveButton(R.string.continue_install, null)
        alertDialogBuilder.setCancelable(config.cancelable)

        // The create result is checked for null; on null the method logs and returns, and by then
        // trackDialogShown has already been reported.
        val alertDialog = alertDialogBuilder.create() ?: run {
            AppLog.error(logTag, "Failed to show app recommend simple dialog")
            return
        }

        UiUtil.applyAnimLevel(alertDialogBuilder)

        // 不允许点背景消失
        alertDialog.setCanceledOnTouchOutside(false)

        setupLifecycleObserver(alertDialog)

        // 启动倒计时
        val installButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val installAppButton = installButton as? COUIButton
        // The countdown targets the positive button found above; with countdownSeconds 0 or a
        // non-COUIButton, the listener is null and the button is not greyed.
        val dismissListener = startCountdown(alertDialog, config, state, installAppButton)

        // 中间按钮：跳转商店
        val installToMarket = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
        val jumpTag = iGuideDataFetcher.jumpParam.extJumpTag
        val installActionParam = riskFineResultDto.actionParam

        // The neutral button is recoloured and wired only when it is a COUIButton; otherwise it
        // keeps the null listener it was added with.
        if (installToMarket is COUIButton) {
            installToMarket.setTextColor(UiUtil.getThemeAttr(guideActivity, R.attr.couiColorPrimaryNeutral))
            installToMarket.setOnClickListener {
                alertDialog.dismiss()
                jumpToInstallOrStore(jumpTag, installActionParam, guideActivity)
                statHelper.trackAppRecoClick(config)
            }
        }

        // 立即安装按钮
        installAppButton?.setOnClickListener {
            alertDialog.dismiss()
            statHelper.trackContinueClick(config)
            onContinue()
        }

        // 取消按钮点击事件 - 退出安装流程
        val cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        val cancelButtonBottom = cancelButton as? COUIButton
        cancelButtonBottom?.setOnClickListener {
            alertDialog.dismiss()
            // Cancel here also reports through trackAppNameVerify, as bindCancelClick does, but
            // without its log line.
            statHelper.trackAppNameVerify(config)
            onCancel()
        }

        // 关联 dismissListener（countdownSeconds>0 且 installButton 不为 null 时生效）
        dismissListener?.let { alertDialog.setOnDismissListener(it) }
    }

    /**
     * Follow-up when the typed name matched a store app. It shows that app's card and a message
     * naming this app and the matched one. The market button opens the store detail page for dto,
     * reports the click and cancels the current install; the cancel button only reports.
     */
    private fun showDirectStoreDownDialog(dto: ResourceDto, extAppName: String, enterAppName: String) {
        // Later puts win: page stats go in first, the common stats for the jump tag overwrite any
        // shared keys, and the three dialog keys overwrite both.
        val statMap = HashMap<String, String>().apply {
            val commonStatMap = CdoStatManager.getCommonStatMapByTag(iGuideDataFetcher.jumpParam.extJumpTag)
            putAll(PageStatReporter.getPageStatMap(iGuideDataFetcher.packageName))
            putAll(commonStatMap)
            put("dialog_type", "direct_store_down")
            put("ext_app_name", extAppName)
            put("enter_app_name", enterAppName)
        }

        val mInflater = LayoutInflater.from(guideFragment.context)
        @SuppressLint("InflateParams") val view = mInflater.inflate(R.layout.dialog_fragment_guide_app_market, null)
        val iconIv = view.findViewById<BaseIconImageView>(R.id.icon)
        ImageLoadUtils.loadRoundedImage(
            dto.iconUrl, iconIv,
            R.drawable.default_app_icon, 12f
        )
        val packageNameTv = view.findViewById<TextView>(R.id.tv_app_name)
        if (packageNameTv != null) {
            packageNameTv.text = dto.appName
        }
        val appName = PelleNixHelper.getAppTitle(guideFragment.requireContext())
        val message = guideFragment.getString(
            R.string.dialog_message_dontainstall,
            appName,
            dto.appName
        )
        // Exposure is reported when the dialog is built, before any button is tapped.
        AdHelper.reportResourceExposure(listOf(dto))
        val tv_tip = view.findViewById<TextView>(R.id.tv_tip)
        tv_tip?.text = message

        val builder = AlertDialogBuilder(guideFragment.requireContext()).apply {
            setView(view)
            setNegativeButton(R.string.dialog_cancel_button) { _, _ ->
                GuideStatReporter.reportButtonClick("8", statMap)
            }
            setPositiveButton(R.string.dialog_market) { _, _ ->
                val guideData = iGuideDataFetcher
                val jumpParam = guideData.jumpParam
                // 生成安装统计 key
                val installType =
                    CdoStatManager.getCommonStatValue(
                        jumpParam.extJumpTag,
                        "ext_install_type"
                    )
                // The install key combines the general jump target, the package (an empty string
                // when null) and the ext_install_type value from the common stats for this jump
                // tag.
                val installKey = InstallStatKeyBuilder.buildInstallKey(
                    GeneralJumpTarget,
                    jumpParam.pkg ?: "",
                    installType
                )
                ExternalJumpUtil.jumpDetail(
                    guideFragment.requireContext(),
                    dto,
                    true,
                    installKey,
                    jumpParam.channelPkg ?: ""
                )
                AdHelper.reportResourceClick(
                    dto,
                    1,
                    MonitorEvent.ClickPositionType.CLICK_BUTTON
                )
                // The install in progress is cancelled only after the store jump has started and
                // the click has been reported.
                ExtJumpHelper.cancelInstallAndStat(guideFragment.requireActivity())
                GuideStatReporter.reportButtonClick("7", statMap)
            }
            UiUtil.applyAnimLevel(this)
        }
        builder.create()

        // Reported once per call, after create.
        GuideStatReporter.reportPageEvent(statMap)
    }

    /**
     * Observes the fragment's own lifecycle rather than its view lifecycle, so the dialog is
     * dismissed only at fragment ON_DESTROY. The observer removes itself at that point; until
     * then, each call leaves one observer registered even if its dialog closed earlier.
     */
    private fun setupLifecycleObserver(alertDialog: AlertDialog) {
        // 注册生命周期监听，页面销毁时自动释放弹窗
        guideFragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // 销毁对话框
                    alertDialog.takeIf { it.isShowing }?.dismiss()
                    // 移除观察者
                    guideFragment.lifecycle.removeObserver(this)
                }
            }
        })
    }

    /**
     * Shown when the store lookup fails. It has a title, a message naming the expected and entered
     * names, and one confirm button that dismisses and reports "know". Its stat map uses the same
     * override order as showDirectStoreDownDialog's.
     */
    private fun showCheckFailDialog(extApp: String, nowApp: String) {
        val statMap = HashMap<String, String>().apply {
            val commonStatMap = CdoStatManager.getCommonStatMapByTag(iGuideDataFetcher.jumpParam.extJumpTag)
            putAll(PageStatReporter.getPageStatMap(iGuideDataFetcher.packageName))
            putAll(commonStatMap)
            put("dialog_type", "check_fail_dialog")
            put("ext_app_name", extApp)
            put("enter_app_name", nowApp)
        }

        val dialogTitle = guideFragment.resources.getString(R.string.dialog_title_check_fail)
        val message = guideFragment.resources.getString(R.string.dia_msg_check_failure, extApp, nowApp)
        val context = guideFragment.requireContext()
        val builder = AlertDialogBuilder(context).apply {
            setTitle(dialogTitle)
            setMessage(message)
            setPositiveButton(
                R.string.dialog_positive_button, null
            )
            UiUtil.applyAnimLevel(this)
        }

        val create = builder.create()

        create.setCanceledOnTouchOutside(false)

        GuideStatReporter.reportPageEvent(statMap)
        // The positive button was added with a null listener. The handler set here dismisses and
        // reports, and it is skipped when the button is not a COUIButton.
        val button = create.getButton(DialogInterface.BUTTON_POSITIVE)
        val confirmButton = button as? COUIButton
        confirmButton?.setOnClickListener {
            create.dismiss()

            //埋点处理
            GuideStatReporter.reportButtonClick("know", statMap)
        }
    }

    /**
     * Returns null and starts nothing when countdownSeconds is zero or negative, the dialog is
     * null, or no COUIButton is found. Otherwise it greys the button, starts a one-second timer
     * and returns a dismiss listener, which the caller must install so the timer stops when the
     * dialog closes. Example: 5 seconds gives totalMillis 5000 and a label counting down from (5).
     */
    private fun startCountdown(
        alertDialog: AlertDialog?,
        config: DialogConfig,
        state: DialogState,
        targetButton: COUIButton? = null
    ): DialogInterface.OnDismissListener? {
        if (config.countdownSeconds <= 0 || alertDialog == null) return null

        val button = targetButton
            ?: (alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)) as? COUIButton
        if (button == null) {
            AppLog.warn(logTag, "targetButton not found, cannot setup countdown")
            return null
        }

        // 倒计时期间锁定（disable）
        setButtonDisabled(button)

        // The label base is continue_install, the same positive text that every caller sets.
        val originalText = alertDialog.context.getString(R.string.continue_install)
        val totalMillis = config.countdownSeconds * 1000L
        val timer = ButtonCountdownTimer(
            alertDialog, button, originalText,
            config.countdownSeconds, state, config, this, totalMillis
        )
        timer.start()

        return DialogInterface.OnDismissListener { timer.cancel() }
    }

    /**
     * Ticks every 1000 ms over totalMillis. secondsLeft is its own counter, decremented on each
     * tick rather than derived from millisUntilFinished, so the label follows the number of ticks
     * delivered.
     */
    private class ButtonCountdownTimer(
        private val dialog: AlertDialog,
        private val button: COUIButton,
        private val originalText: String,
        private var secondsLeft: Int,
        private val state: DialogState,
        private val config: DialogConfig,
        private val helper: ConfigDialogHelper,
        totalMillis: Long
    ) : CountDownTimer(totalMillis, 1000) {

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Once the dialog is no longer showing, the timer cancels itself, so onFinish does not
            // run and isCountdownFinished stays false.
            if (!dialog.isShowing) {
                cancel()
                return
            }
            button.text = originalText + " (" + secondsLeft + ")"
            secondsLeft--
        }

        /**
         * Restores the plain label and marks the countdown done. It then enables the button if no
         * tick is required or the box is already ticked; a tick after this point is handled by
         * updateContinueButton. A closed dialog leaves state untouched.
         */
        override fun onFinish() {
            if (!dialog.isShowing) return

            button.text = originalText
            state.isCountdownFinished = true

            // 不需要勾选
            if (!config.requireCheckbox) {
                helper.setButtonEnabled(button)
                return
            }

            // 已勾选
            if (state.isChecked) {
                helper.setButtonEnabled(button)
            }
        }
    }

    /**
     * 根据跳转参数跳转商店
     */
    private fun jumpToInstallOrStore(jumpTag: String?, href: String?, activity: Activity) {
        // With no actionParam, the featured store entry is opened through ExternalJumpUtil with
        // the application context. With one, an explicit intent carrying a market URI built from
        // href and the stat key is sent to the market package. Either way, the installer is then
        // given the result.
        if (href.isNullOrEmpty()) {
            // 无跳转参数：精选跳转
            val featuredStatKey = InstallStatKeyBuilder.buildKeyFromTag(
                jumpTag, iGuideDataFetcher.jumpParam.pkg, FeaturedJumpTarget
            )
            ExternalJumpUtil.jumpExternalWithKey(
                AppUtil.getAppContext(), featuredStatKey, null, -1, iGuideDataFetcher.jumpParam.channelPkg ?: ""
            )
        } else {
            // 有跳转参数：直接跳转商店
            val generalStatKey = InstallStatKeyBuilder.buildKeyFromTag(
                jumpTag, iGuideDataFetcher.jumpParam.pkg, GeneralJumpTarget
            )
            val intent = Intent()
            val marketUri = AdHelper.getSelfUpdateMarketUri2(href, generalStatKey)
            intent.data = marketUri
            intent.setPackage(MarketAppHelper.getMarketPackage())
            // Adds FLAG_ACTIVITY_NEW_TASK only when the jump tag marks a session-install source; a
            // null tag is checked as an empty string.
            if (AppInstallManager.isSourceSessionInstall(jumpTag ?: "")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
        }
        // 回传结果给安装器
        ExtJumpHelper.setResultToInstaller(activity, true, true, false)
    }

    /**
     * Stores the tick and computes readiness: with a countdown, the box must be ticked and the
     * countdown finished; without one, the tick alone decides. Example: countdownSeconds 3 and a
     * tick at second 1 give false and grey the button; onFinish later enables it because isChecked
     * is true.
     */
    private fun updateContinueButton(checked: Boolean, config: DialogConfig, button: COUIButton?, state: DialogState) {
        state.isChecked = checked
        val shouldEnable = if (config.countdownSeconds > 0) {
            checked && state.isCountdownFinished
        } else {
            checked
        }
        button?.let { btn ->
            if (shouldEnable) {
                setButtonEnabled(btn)
            } else {
                setButtonDisabled(btn)
            }
        }
    }

    /**
     * Maps the lookup result to the next step. The two dialog cases wait for the loading dialog to
     * close through runAfterDialogDismissed. extAppName is the expected name, or an empty string
     * when it is null.
     */
    private fun handleAppInStoreResult(result: MatchResult, inputAppName: String) {
        val extAppName = iGuideDataFetcher.jumpParam.appName ?: ""
        when (result) {
            is NoMatchResult -> {
                // A no-match result only builds the loading dialog; no other dialog follows from
                // this branch.
                showLoadingDialog()
            }

            is AppNameMatchRes -> {
                runAfterDialogDismissed {
                    showDirectStoreDownDialog(result.resourceDto, extAppName, inputAppName)
                }
            }

            is ErrorMatchResult -> {
                runAfterDialogDismissed {
                    showCheckFailDialog(extAppName, inputAppName)
                }
            }
        }
    }

    /**
     * Returns without change when the fragment is detached, because the theme colour needs an
     * activity. Otherwise it greys the text and turns off the press animation without disabling
     * clicks.
     */
    private fun applyDisabledStyle(button: COUIButton) {
        val activity = guideFragment.activity
        if (activity == null || !guideFragment.isAdded) return
        button.setTextColor(UiUtil.getThemeAttr(activity, R.attr.couiColorDisabledNeutral))
        button.setAnimEnable(false)
    }

    private fun applyEnabledStyle(button: COUIButton) {
        val activity = guideFragment.activity
        if (activity == null || !guideFragment.isAdded) return
        button.setTextColor(UiUtil.getThemeAttr(activity, R.attr.couiColorPrimaryNeutral))
        button.setAnimEnable(true)
    }

    /**
     * Thin aliases used by the configurable dialogs; both forward to the style helpers and keep
     * their detached-fragment checks.
     */
    private fun setButtonDisabled(button: COUIButton) {
        applyDisabledStyle(button)
    }

    private fun setButtonEnabled(button: COUIButton) {
        applyEnabledStyle(button)
    }

    /**
     * Empty input only shows a toast and keeps the dialog open. Non-empty input is reported, the
     * dialog is dismissed, and the text is compared exactly with jumpParam.appName, with no
     * trimming or case folding, so "Foo " against "Foo" goes to the store lookup. When appName is
     * null the expected name is empty, so every non-empty input goes to the lookup.
     */
    private fun setupAppNameVerifyContinueClick(
        alertDialog: AlertDialog,
        config: DialogConfig,
        checkButton: COUIButton?,
        statHelper: RiskDialogAnalytics,
        getInputAppName: () -> String,
        onContinue: () -> Unit
    ) {
        val extAppName = iGuideDataFetcher.jumpParam.appName ?: ""
        checkButton?.setOnClickListener {
            val inputAppName = getInputAppName()
            if (inputAppName.isEmpty()) {
                ToastUtil.getInstance(AppUtil.getAppContext())
                    .showQuickToast(guideFragment.resources.getString(R.string.app_name_empty_tip))
                return@setOnClickListener
            }
            statHelper.trackTextClick(config, inputAppName)
            alertDialog.dismiss()
            if (inputAppName == extAppName) {
                onContinue()
                return@setOnClickListener
            }
            // The lookup runs in the fragment view's lifecycleScope and is cancelled with the
            // view; viewLifecycleOwner throws if the fragment has no view at the time of the tap.
            appInStoreChecker.checkAppInStore(guideFragment.viewLifecycleOwner.lifecycleScope, inputAppName) { result ->
                handleAppInStoreResult(result, inputAppName)
            }
        }
    }

    /**
     * Only afterTextChanged acts. It passes the full current text to onInputChanged, with null
     * text becoming an empty string, then greys the continue button when the text is empty and
     * restores it otherwise. A null button only skips the styling.
     */
    private class AppNameTextWatcher(
        private val onInputChanged: (String) -> Unit,
        private val button: COUIButton?,
        private val helper: ConfigDialogHelper
    ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            val input = s?.toString() ?: ""
            onInputChanged(input)
            val installCheckButton = button
            if (installCheckButton != null) {
                if (input.isEmpty()) {
                    helper.setButtonDisabled(installCheckButton)
                } else {
                    helper.setButtonEnabled(installCheckButton)
                }
            }
        }
    }

    /**
     * Shared cancel handler for the configurable dialogs: it dismisses first, then reports through
     * trackAppNameVerify whatever the dialog type, logs and calls onCancel.
     */
    private fun bindCancelClick(
        cancelButton: COUIButton?,
        config: DialogConfig,
        alertDialog: AlertDialog,
        statHelper: RiskDialogAnalytics,
        onCancel: () -> Unit
    ) {
        cancelButton?.setOnClickListener {
            alertDialog.dismiss()
            statHelper.trackAppNameVerify(config)
            AppLog.info(logTag, "User cancelled installation")
            onCancel()
        }
    }

    /**
     * Cancel handler for the confirm dialog. It reports 1035 with curJumpTag, or with the external
     * jump tag when none is passed. When CancelRecommendConfig allows it, it then opens the
     * cancel-install page, but only while the fragment is attached and its context is valid;
     * otherwise the tap just dismisses and reports.
     */
    private fun bindJumpClick(
        button: COUIButton?,
        dialog: AlertDialog,
        statMap: HashMap<String, String>,
        curJumpTag: String? = null
    ) {
        button?.setOnClickListener {
            dialog.dismiss()
            // 未传入 jumpTag 时使用外部跳转参数中的 tag
            val tagToReport = curJumpTag ?: iGuideDataFetcher.jumpParam.extJumpTag
            StatReporter.reportStat1035(statMap as MutableMap<String?, String?>, tagToReport)
            // 跳转取消安装页面
            if (CancelRecommendConfig.isCancelInstallPageJump()) {
                val context = guideFragment.context ?: return@setOnClickListener
                val activity = guideFragment.activity
                if (activity != null && guideFragment.isAdded && !ActivityUtils.isContextInvalid(context)) {
                    ActivityNavigationHelper.jumpCancelInstallActivity(
                        activity,
                        iGuideDataFetcher,
                        iGuideDataFetcher.packageName
                    )
                }
            }
        }
    }

    /**
     * Wires the image-text dialog: continue and cancel handlers first. When a tick is required, it
     * resets isChecked and recomputes readiness on each checkbox state change. Finally it installs
     * the countdown's dismiss listener, if there is one.
     */
    private fun bindDialogControls(
        alertDialog: AlertDialog,
        updatedConfig: DialogConfig,
        checkBox: COUICheckBox,
        dismissListener: DialogInterface.OnDismissListener?,
        state: DialogState,
        statHelper: RiskDialogAnalytics,
        onContinue: () -> Unit,
        onCancel: () -> Unit
    ) {
        val installButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val installAppButton = installButton as? COUIButton
        val cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        val cancelButtonBottom = cancelButton as? COUIButton

        bindContinueClick(installAppButton, updatedConfig, state, alertDialog, statHelper, onContinue)

        bindCancelClick(cancelButtonBottom, updatedConfig, alertDialog, statHelper, onCancel)

        if (updatedConfig.requireCheckbox) {
            state.isChecked = false
            // Reads checkBox.isChecked rather than the callback arguments, so readiness uses the
            // box's state at the time of the event.
            checkBox.setOnStateChangeListener { _, _ ->
                updateContinueButton(checkBox.isChecked, updatedConfig, installAppButton, state)
            }
        }

        dismissListener?.let { alertDialog.setOnDismissListener(it) }
    }

    /**
     * The click handler checks the gates in order: during a running countdown a tap is ignored
     * silently, an unticked required box shows the read_tip toast, and only then is the dialog
     * dismissed, the click reported and onContinue called.
     */
    private fun bindContinueClick(
        installAppButton: COUIButton?,
        updatedConfig: DialogConfig,
        state: DialogState,
        alertDialog: AlertDialog,
        statHelper: RiskDialogAnalytics,
        onContinue: () -> Unit
    ) {
        installAppButton?.let { button ->
            button.setAnimEnable(false)
            // 无倒计时且需要勾选时先禁用按钮
            if (updatedConfig.countdownSeconds == 0 && updatedConfig.requireCheckbox) {
                setButtonDisabled(button)
            }
            button.setOnClickListener {
                // 未结束倒计时不可点
                if (updatedConfig.countdownSeconds > 0 && !state.isCountdownFinished) {
                    return@setOnClickListener
                }
                if (updatedConfig.requireCheckbox && !state.isChecked) {
                    // No toast appears when the fragment has lost its activity, but the tap is
                    // still refused.
                    guideFragment.activity?.let {
                        ToastUtil.getInstance(AppUtil.getAppContext())
                            .showQuickToast(it.getString(R.string.read_tip))
                    }
                    return@setOnClickListener
                }
                alertDialog.dismiss()
                statHelper.trackContinueClick(updatedConfig)
                onContinue()
            }
        }
    }
}
