/*
 * Runs the risk check that must pass before a bundled download goes on. confirmRisk picks, by risk
 * level, either a name-verification dialog or a risk-reminder dialog, and both take the checkbox
 * and the pending work to run on approval. In the verification path, a typed name that equals the
 * target's name runs the work at once. Otherwise the view model is asked to look up the name, and
 * its result LiveData then shows a loading, resource or risk dialog. The shared dialog field plus
 * dismissDialogThen chain one dialog after another, and a lifecycle observer dismisses it when the
 * fragment is destroyed.
 */
package com.oplus.appdetail.model.guide.risk.control

import com.oplus.appdetail.modelv2.guide.helper.*
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.edittext.COUIInputView
import com.heytap.cdo.common.domain.dto.ResourceDto
import com.heytap.cdo.security.domain.pellenix.RiskDto
import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.base.view.BaseIconImageView
import com.oplus.appdetail.model.cancel.CancelRecommendConfig
import com.oplus.appdetail.model.external.ExternalJumpUtil
import com.oplus.appdetail.model.external.JumpUrlBuilder as InstallStatKeyBuilder
import com.oplus.appdetail.model.external.YkStatEntry
import com.oplus.appdetail.model.guide.repository.netrequest.AppNameMatchRes
import com.oplus.appdetail.model.guide.repository.netrequest.ErrorMatchResult
import com.oplus.appdetail.model.guide.repository.netrequest.NoMatchResult
import com.oplus.appdetail.model.guide.viewModel.BundledDownloadViewModel
import com.oplus.appdetail.model.guide.viewModel.GuideShareViewModel
import com.oplus.appdetail.modelv2.guide.helper.GuideDataSource
import com.oplus.appdetail.modelv2.helper.ActivityNavigationHelper
import com.oplus.appdetail.webkit.WebViewActivity
import com.opos.cmn.biz.monitor.MonitorEvent
import app.common.util.AppLog
import app.stat.CdoStatManager
import app.stat.DownloadDialogStat
import app.webview.WebViewArgsBuilder
import app.image.ImageLoadUtils
import app.detail.util.BrandUtils
import app.detail.util.PelleNixHelper
import app.detail.util.SpannableHelper
import app.detail.util.UiUtil
import ad.AdHelper
import torvalix.ExtJumpHelper
import app.dialog.AlertDialogBuilder
import dialog.LoadingDialogBuilder
import theme.ThemeAttrResolver

/**
 * 捆绑下载风控流程管理器
 * 覆盖场景：宽松模式风险提醒弹窗、应用名称校验弹窗、匹配结果弹窗、匹配中 loading 弹窗
 */
class BundledRiskManager(
    private val guideParam: GuideDataSource?,
    private val riskDto: RiskDto,
    private val guideFragment: Fragment
) {

    /**
     * The tracked dialog is the verify, loading or risk dialog. The resource and reminder dialogs
     * are never stored here, so dismissDialogThen and the destroy handler act only on the tracked
     * one.
     */
    private var dialog: AlertDialog? = null
    /**
     * Holds the text last typed in the verify dialog and is reset to "" each time that dialog
     * opens. The text watcher sets it to null when the Editable is null. It feeds the stat calls
     * and the risk dialog message.
     */
    private var inputAppName: String? = ""
    /**
     * True only when controlLevel equals 2; any other level takes the reminder path in
     * confirmRisk.
     */
    private val strictMode: Boolean = riskDto.controlLevel == 2
    /**
     * Scoped to the activity, so extJumpParam is read from state shared across the activity.
     * downloadViewModel below is scoped to the fragment alone, and both use requireActivity or the
     * fragment, so the fragment must already be attached when this class is built.
     */
    private val guideShareViewModel: GuideShareViewModel = ViewModelProvider(guideFragment.requireActivity())[GuideShareViewModel::class.java]
    private val downloadViewModel: BundledDownloadViewModel = ViewModelProvider(guideFragment)[BundledDownloadViewModel::class.java]

    init {
        // Registered at construction, so every manager cleans up after itself without an explicit
        // release call.
        guideFragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // On destroy it dismisses the tracked dialog, drops the reference, detaches the
                // result observers, and finally removes this observer.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dialog?.dismiss()
                    dialog = null
                    downloadViewModel.result.removeObservers(guideFragment)
                    guideFragment.lifecycle.removeObserver(this)
                }
            }
        })

        // Bound to the fragment's lifecycle, so results arrive only while it is active. LiveData
        // also hands its current value to a newly added observer.
        downloadViewModel.result.observe(guideFragment) {
            AppLog.debug("BundledRiskManager", "appNameMatchState: $it")
            when (it) {
                is NoMatchResult -> {
                    // This branch does not close the current dialog first; it replaces the tracked
                    // reference with the new loading dialog.
                    showLoadingDialog()
                }

                is ErrorMatchResult -> dismissDialogThen { showRiskDialog() }
                is AppNameMatchRes -> dismissDialogThen {
                    showResourceDialog(
                        it.resourceDto
                    )
                }
            }
        }
    }

    /**
     * 根据应用名称查询到商店资源接口返回的应用内容，展示弹窗
     */
    private fun showResourceDialog(resourceDto: ResourceDto) {
        // Inflated with a null root because the view is handed straight to the dialog builder.
        val dialogView =
            LayoutInflater.from(guideFragment.context).inflate(R.layout.layout_target_app_info, null)
        val appIcon = dialogView.findViewById<BaseIconImageView>(R.id.icon)
        // Loads the icon with a 12f corner radius, falling back to default_app_icon.
        ImageLoadUtils.loadRoundedImage(resourceDto.iconUrl, appIcon, R.drawable.default_app_icon, 12f)

        val appName = dialogView.findViewById<TextView>(R.id.app_name)
        appName?.text = resourceDto.appName
        val title = guideFragment.getString(
            R.string.safe_guide_tips_content_download_app_info,
            PelleNixHelper.getAppTitle(guideFragment.requireContext()),
            resourceDto.appName
        )

        // The exposure is reported before the dialog is built and shown.
        AdHelper.reportResourceExposure(listOf(resourceDto))
        val content = dialogView.findViewById<TextView>(R.id.bundled_target_content_title)
        content?.text = title

        val builder = AlertDialogBuilder(guideFragment.requireContext())
        builder.setView(dialogView)
        // The continue-on-web button only closes the dialog and reports code "8". The download
        // button reports "7", the same split the verify dialog uses.
        builder.setPositiveButton(R.string.continue_use_web) { dialog, _ ->
            dialog.dismiss()
            val extParam = guideShareViewModel.extJumpParam
            DownloadDialogStat.reportDirectStoreDialogClick(
                extParam,
                resourceDto.appName,
                "8"
            )
        }

        builder.setNegativeButton(R.string.go_download) { _, _ ->
            val extParam = guideShareViewModel.extJumpParam
            // The install type is read from the common stat values under the key
            // "ext_install_type" for the jump tag. It is combined with the package into the key
            // passed to jumpDetail, and a missing param gives empty or null parts.
            val type = CdoStatManager.getCommonStatValue(extParam?.extJumpTag, "ext_install_type")
            val key = InstallStatKeyBuilder.buildInstallKey(
                YkStatEntry,
                extParam?.pkg ?: "", type
            )

            // The store detail page is opened first, then the click is reported and the pending
            // external install is cancelled.
            ExternalJumpUtil.jumpDetail(guideFragment.requireContext(), resourceDto, true, key, extParam?.channelPkg ?: "")
            AdHelper.reportResourceClick(resourceDto, 1, MonitorEvent.ClickPositionType.CLICK_BUTTON)
            ExtJumpHelper.cancelInstallAndStat(guideFragment.requireActivity())
            DownloadDialogStat
                .reportDirectStoreDialogClick(guideShareViewModel.extJumpParam, resourceDto.appName, "7")
        }
        UiUtil.applyAnimLevel(builder)
        // The shown dialog is not assigned to the tracked dialog field.
        builder.show()
        val extParam = guideShareViewModel.extJumpParam
        DownloadDialogStat.reportDirectStoreDialogShow(extParam, resourceDto.appName)
    }

    /**
     * 严格模式-应用名称校验弹窗
     * 输入名称与目标应用名称不一致时，向商店查询该名称对应的应用
     */
    private fun showAppNameVerifyDialog(box: COUICheckBox?, pendingWork: (() -> Unit)?){
        // Clears any name left from an earlier showing, so the confirm button starts in its
        // disabled look.
        inputAppName = ""

        val builder = AlertDialogBuilder(guideFragment.requireContext(), R.style.NoAnimDialog)
        builder.setTitle(R.string.guide_verify_dialog_title)
        builder.setMessage(R.string.guide_verify_dialog_message)
        // The null listener is replaced after show by a direct click listener on the button, which
        // keeps the dialog open when the input is empty instead of auto-dismissing.
        builder.setPositiveButton(R.string.continue_app, null)

        builder.setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            // Reports code "8" with whatever name has been typed so far ("" if null).
            DownloadDialogStat.reportConfirmDialogClick(guideShareViewModel.extJumpParam, inputAppName?:"", "8")
            // 取消安装并跳转
            if (guideParam != null && CancelRecommendConfig.isCancelInstallPageJump()) {
                ActivityNavigationHelper.jumpCancelInstallActivity(guideFragment.requireActivity(), guideParam, guideParam.packageName)
            }
        }
        UiUtil.applyAnimLevel(builder)
        // getButton only returns the button after show, which is why the listener and colours are
        // set below.
        dialog = builder.show()
        dialog?.setCanceledOnTouchOutside(false)
        // If the button is not a COUIButton, the cast yields null and none of the custom click or
        // colour handling applies.
        val btnPositive: COUIButton? = dialog?.getButton(DialogInterface.BUTTON_POSITIVE) as? COUIButton
        btnPositive?.setOnClickListener { _ ->
            if (inputAppName.isNullOrEmpty()) {
                ToastUtil.getInstance(AppUtil.getAppContext())
                    .showQuickToast(R.string.input_app_name)
                return@setOnClickListener
            }
            dialog?.let {
                // Clears focus and hides the keyboard before the dialog closes, so the IME does
                // not stay up over the next screen.
                val view: View? = it.currentFocus
                if (view != null) {
                    view.clearFocus()
                    val imm: InputMethodManager? = guideFragment.requireContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
            val p = guideShareViewModel.extJumpParam
            // The comparison is exact and case-sensitive: "Foo" against a target name "foo" goes
            // to the lookup. With no jump param the target name is null, and any non-empty input
            // goes to the lookup too.
            if (inputAppName == p?.appName) {
                // 应用名称校验一致，直接进入下载
                box?.isChecked = true
                // The work runs before the dialog is dismissed.
                pendingWork?.invoke()
                dialog?.dismiss()
            } else {
                //   输入的 APPName 与应用名称不一致，则向商店查询该应用名称对应的应用信息
                dismissDialogThen {
                    // The dialog is showing here, so the lookup starts from its dismiss listener.
                    // The result LiveData then drives the next dialog through the observer in
                    // init.
                    downloadViewModel.matchAppName(inputAppName)
                }
            }

            // Code "7" is reported after either branch, once the name has passed the empty check.
            DownloadDialogStat
                .reportConfirmDialogClick(guideShareViewModel.extJumpParam, inputAppName?:"", "7")
        }


        // The button starts in the disabled colour with animation off, matching the empty input;
        // the watcher below switches it as text changes.
        val normalColor: Int = ThemeAttrResolver.resolve(guideFragment.context, R.attr.couiColorLabelDisabled)
        btnPositive?.setTextColor(normalColor)
        btnPositive?.isAnimEnable = false

        val window = dialog?.window
        if (window != null) {
            window.findViewById<COUIInputView>(R.id.coui_input_edittext)?.let {
                it.setHint(it.resources.getString(R.string.input_app_name_hint))

                it.editText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                    override fun afterTextChanged(s: Editable?) {

                        // Every edit updates the shared name and flips the button between disabled
                        // and normal colour and animation.
                        inputAppName = s?.toString()
                        btnPositive?.let {
                            if (inputAppName.isNullOrEmpty()){
                                val normalColor: Int = ThemeAttrResolver.resolve(guideFragment.context, R.attr.couiColorLabelDisabled)
                                it.setTextColor(normalColor)
                                it.isAnimEnable = false

                            } else {
                                val normalColor: Int = ThemeAttrResolver.resolve(guideFragment.context, R.attr.couiColorLabelNormal)
                                it.setTextColor(normalColor)
                                it.isAnimEnable = true

                            }
                        }
                    }
                })
            }
        }
        DownloadDialogStat.reportConfirmDialogShow(guideShareViewModel.extJumpParam)
    }

    /**
     * 宽松模式-风险提示弹窗（勾选防骗钓按钮）
     * 确认后继续执行 [pendingWork]；否定时取消勾选，并按配置跳转取消安装页
     */
    private fun showRiskRemindDialog(box: COUICheckBox?, pendingWork: (() -> Unit)?) {
        // With no jump param the method returns without showing anything, so the pending work
        // never runs and the box keeps its state.
        val extParam = guideShareViewModel.extJumpParam ?: return
        // The stat map is copied, so the events below reuse one snapshot taken when the dialog is
        // built.
        val extMap = HashMap(CdoStatManager.getCommonStatMapByTag(extParam.extJumpTag))
        // One listener serves both buttons and dismisses the dialog after either. Positive checks
        // the box, runs the work, then reports. Negative unchecks it and may open the cancel page.
        val listener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    box?.isChecked = true
                    pendingWork?.invoke()
                    CdoStatManager.performSimpleEvent("10005", "1034", extMap)
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    // 否定状态：取消勾选防骗钓按钮，不继续安装
                    // 取消安装并跳转
                    box?.isChecked = false
                    CdoStatManager.performSimpleEvent("10005", "1033", extMap)
                    if (guideParam != null && CancelRecommendConfig.isCancelInstallPageJump()) {
                        ActivityNavigationHelper.jumpCancelInstallActivity(guideFragment.requireActivity(), guideParam, guideParam.packageName)
                    }
                }
            }
            dialog.dismiss()
        }
        val contentView = LayoutInflater.from(guideFragment.context).inflate(R.layout.layout_dialog_risk_remind_content, null)

        val appTitle = contentView.findViewById<TextView>(R.id.tv_title)
        val tvMessage = contentView.findViewById<TextView>(R.id.tv_message)

        appTitle.text = guideFragment.getString(R.string.risk_remind_dialog_target_app_name, extParam.appName)

        tvMessage.setText(R.string.risk_remind_dialog_message)

        //根据是否配置跳转链接来展示
        val url = riskDto.getAvoidRiskLink()
        // The clickable tip is set only when the brand is not special and a link exists; otherwise
        // the tips view keeps whatever the layout gives it.
        if (!BrandUtils.isSpecialBrand() && !url.isNullOrEmpty()) {
            val riskAvoidTips = contentView.findViewById<TextView>(R.id.tv_risk_avoid_tips)
            val tvRiskAvoidTipsWarningContent = guideFragment.getString(R.string.download_window_tips_text)
            val buttonText = guideFragment.getString(R.string.download_window_avoid_binding_text);
            val stringWithEmbeddedClickableText =
                RiskRemindDialogUtil.buildClickableRiskText(
                    tvRiskAvoidTipsWarningContent,
                    buttonText,
                    url,
                    extParam.extJumpTag,
                    RiskRemindDialogUtil.RISK_AVOID_BINDING_DOWNLOAD_JUMP
                )
            // Posted so the text and link colour are applied after the view is attached, with the
            // colour resolved from the view's own context.
            riskAvoidTips.post {
                // 设置链接颜色后再展示文本
                SpannableHelper.applySpanColor(
                    stringWithEmbeddedClickableText,
                    ThemeAttrResolver.resolve(riskAvoidTips.getContext(), R.attr.couiColorPrimary)
                )
                riskAvoidTips.text = stringWithEmbeddedClickableText
            }
            // LinkMovementMethod makes the clickable span respond to taps, and the transparent
            // highlight avoids a coloured flash when it is pressed.
            riskAvoidTips.highlightColor = ContextCompat.getColor(guideFragment.requireContext(), android.R.color.transparent)
            riskAvoidTips.movementMethod = LinkMovementMethod.getInstance()
        }

        val appImage = contentView.findViewById<BaseIconImageView>(R.id.iv_image)
        // Tries the converted appIcon first, then appIconBitmap. If both are null the image view
        // is hidden.
        var drawability: Bitmap? = RiskRemindDialogUtil.toBitmap(extParam.appIcon)
        if (drawability == null) {
            drawability = extParam.appIconBitmap
        }
        if (drawability != null) {
            appImage.setImageBitmap(drawability)
            appImage.setClipCanvas(true)
        } else {
            appImage.visibility = View.GONE
        }
        val builder = AlertDialogBuilder(guideFragment.requireContext())
        builder.setView(contentView)
        builder.setNegativeButton(R.string.not, listener)
        builder.setPositiveButton(R.string.continue_app, listener)
        UiUtil.applyAnimLevel(builder)
        // Outside touches do not close it, so one of the two buttons must be chosen. This dialog
        // is not stored in the tracked dialog field either.
        builder.show().setCanceledOnTouchOutside(false)
        // The show event is reported once the dialog is on screen.
        CdoStatManager.performSimpleEvent("10006", "1028", extMap)
    }

    /**
     * loading弹窗，用于匹配资源时展示
     */
    private fun showLoadingDialog() {
        // The builder is set cancelable, but the dialog is then set not cancelable. The final
        // state ignores the back key, so the view model's next result is what replaces it.
        dialog = LoadingDialogBuilder(
            guideFragment.requireActivity(),
            guideFragment.getString(R.string.checking)
        ).setCancelable(true).show()
        dialog?.setCancelable(false)
    }

    /**
     * 若弹窗正在展示则先关闭，关闭后执行 [pendingWork]；否则直接执行
     */
    private fun dismissDialogThen(pendingWork: () -> Unit) {
        // This covers both a null dialog and one that is no longer showing, and it runs the work
        // at once.
        if (dialog?.isShowing != true) {
            pendingWork()
        } else {
            // Setting the listener replaces any earlier dismiss listener on that dialog, and the
            // work runs only after the dismissal completes.
            dialog?.setOnDismissListener {
                pendingWork()
            }
            dialog?.dismiss()
        }
    }

    /**
     * 展示风险提醒弹窗
     */
    private fun showRiskDialog() {
        val builder = AlertDialogBuilder(guideFragment.requireContext())
        builder.setTitle(R.string.risk_dialog_title)
        // With a link and a brand that is not special, the dialog offers a check button that opens
        // the link and a continue button. Otherwise it offers a single cancel button.
        val isRestrictedBrand = BrandUtils.isSpecialBrand()
        val url = riskDto.getAvoidRiskLink()

        if (!isRestrictedBrand && !url.isNullOrEmpty()) {
            val extParam = guideShareViewModel.extJumpParam
            // The message carries the target app name and the typed name, and either may be null.
            val content = guideFragment.resources.getString(
                R.string.tips_content_dialog_current_app_risk,
                extParam?.appName,
                inputAppName
            )
            builder.setMessage(content)
            builder.setNegativeButton(R.string.app_risk_check) { dialog: DialogInterface, _ ->
                dialog.dismiss()
                val intent = Intent(guideFragment.context, WebViewActivity::class.java)
                // Builds web view arguments for the avoid-risk link and passes them under
                // "web.view.args", as WebViewActivity expects.
                val arguments = WebViewArgsBuilder.buildWebViewArguments("", riskDto.getAvoidRiskLink(), false, false, true, false, true)
                intent.putExtra("web.view.args", arguments)
                guideFragment.requireContext().startActivity(intent)
                DownloadDialogStat.reportPreventionDialogClick(guideShareViewModel.extJumpParam, inputAppName?:"", "7")
            }
            builder.setPositiveButton(R.string.continue_use_web) { dialog: DialogInterface, _ ->
                dialog.dismiss()
                DownloadDialogStat.reportPreventionDialogClick(guideShareViewModel.extJumpParam, inputAppName?:"", "8")
            }
        } else {
            val extParam = guideShareViewModel.extJumpParam
            val content = guideFragment.resources.getString(
                R.string.tips_content_dialog_current_app_no_detail,
                extParam?.appName,
                inputAppName
            )
            builder.setMessage(content)
            builder.setNegativeButton(R.string.service_cancle) { dialog: DialogInterface, _ ->
                dialog.dismiss()
                DownloadDialogStat.reportPreventionDialogClick(guideShareViewModel.extJumpParam, inputAppName?:"", "7")
            }
        }

        UiUtil.applyAnimLevel(builder)
        // Stored as the tracked dialog so the destroy handler can dismiss it; outside touches do
        // not close it.
        dialog = builder.show()
        dialog?.setCanceledOnTouchOutside(false)
        DownloadDialogStat.reportPreventionDialogShow(guideShareViewModel.extJumpParam, inputAppName?:"")
    }

    /**
     * 执行下载继续安装前的风险确认
     *
     * @param btnChecked  最终勾选的按钮
     * @param pendingWork 确认通过后继续执行的任务
     */
    fun confirmRisk(btnChecked: COUICheckBox?, pendingWork: (() -> Unit)? = null) {
        // The strict level asks the user to type the app name, while any other level shows the
        // simpler confirm-or-decline reminder. Both receive the same box and work.
        if (strictMode) {
            showAppNameVerifyDialog(btnChecked, pendingWork)
        } else {
            showRiskRemindDialog(btnChecked, pendingWork)
        }
    }
}
