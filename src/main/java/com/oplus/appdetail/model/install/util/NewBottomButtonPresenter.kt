/*
 * Drives the bottom button bar of the install result page, switching between a result-driven
 * layout and a failure layout. showInstallStatus routes a cancelled state to tryShowForInstalling,
 * which waits for recommendLoadedLive and then configures the three buttons from an
 * InstallerResultCardDto. It routes a failed state to showForInstallFailed, which shows either a
 * done button plus a market-guide button or a single done button. The shared extraParams map
 * gathers button and card identifiers and is sent with the click reports. Most click paths send a
 * stat report and then finish the activity.
 */
package com.oplus.appdetail.model.install.util

import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.garberex.appcompat.button.COUIButton
import com.heytap.cdo.card.domain.dto.installer.InstallerResultCardDto
import com.heytap.cdo.installer.InstallerResultDto
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.external.ExternalJumpUtil
import com.oplus.appdetail.model.install.viewmodel.InstallCancelled
import com.oplus.appdetail.model.install.viewmodel.InstallFailed
import com.oplus.appdetail.model.install.viewmodel.InstallState
import com.oplus.appdetail.model.install.viewmodel.PkgInstallViewModel
import app.common.util.AppLog
import app.stat.report.ReportUtils
import app.stat.CdoStatManager
import app.stat.GuideStatReporter
import app.safeguard.SafeguardSwitchManager
import app.guide.GuidePageUtil
import app.guide.MarketBtnInfo
import app.detail.support.TextSizeHelper
import app.detail.util.MarketAppHelper
import app.detail.util.UiUtil
import app.binding.InstallResultBinding
import ad.AdHelper

/**
 * 安装完成页底部按钮管理器
 *
 * 负责管理底部按钮的显示、文案、样式和点击事件
 */
class NewBottomButtonPresenter(
    private val activity: ComponentActivity,
    private val viewModel: PkgInstallViewModel,
    viewBinding: InstallResultBinding,
) {

    // 额外的 stat entity key-value 参数（跟随每次按钮点击一起上报）
    val extraParams = HashMap<String, String>()

    // Button 和容器 View
    private val bottomLayout: LinearLayout = viewBinding.bottomButtons.llBottomButton
    /**
     * In the failure layouts this button is reused: showDoubleButtons gives it the done text and
     * handler, and showOnlyDoneButton hides it.
     */
    private val launchButton: COUIButton = viewBinding.bottomButtons.launchButton
    /**
     * In the double-button failure layout this button opens the market intent instead of
     * finishing.
     */
    private val doneButton: COUIButton = viewBinding.bottomButtons.doneButton
    private val oapButton: COUIButton = viewBinding.bottomButtons.btnOap

    // region 初始化和点击事件设置

    init {
        // These are only defaults. A view keeps one click listener, so bindButtonClick,
        // bindJumpUrl, showDoubleButtons and showOnlyDoneButton replace them when they run.
        launchButton.setOnClickListener { openInstalledApp() }
        doneButton.setOnClickListener { finishWithReport() }
        oapButton.setOnClickListener { finishWithReport() }
    }

    // endregion

    fun showInstallStatus(installStatus: InstallState) {
        // Any other state leaves the bar untouched, so its visibility stays whatever the layout
        // declares.
        when (installStatus) {
            is InstallCancelled -> tryShowForInstalling()
            is InstallFailed -> showForInstallFailed(installStatus.errorCode)
            else -> {}
        }
    }

    /**
     * A null dto hides the button. An "open" button is shown only when the installed app is
     * launchable, and every other behavior is always shown. The text is set before
     * updateEmphasize, so its log line shows the resolved text.
     */
    private fun setupButton(button: COUIButton, dto: InstallerResultDto?) {
        if (dto == null) {
            button.visibility = View.GONE
            return
        }
        button.text = resolveButtonText(dto)
        when (dto.behavior) {
            "open" -> {
                button.visibility =
                    if (viewModel.installParamHelper.isLaunchable) View.VISIBLE else View.GONE
            }

            else -> {
                button.visibility = View.VISIBLE
            }
        }
        updateEmphasize(button, dto.emphasizeSwitch)
        bindButtonClick(button, dto)
        // The behavior tag is read back later by updateButtonsState to choose the reported button
        // type.
        button.tag = dto.behavior
    }

    // region Button text and visibility

    /**
     * 记录 emphasizeSwitch，按钮统一使用非强调的文字颜色和背景色
     */
    private fun updateEmphasize(button: COUIButton, emphasizeSwitch: Int) {
        // emphasizeSwitch is only logged. Both color calls pass false, so callers passing 0 or 1
        // get the same non-emphasized look.
        AppLog.debug(
            TAG,
            "updateBtnEmphasize: btn=${button.text}, emphasizeSwitch=$emphasizeSwitch"
        )
        button.setTextColor(UiUtil.getButtonTextColor(activity, false))
        button.setDrawableColor(UiUtil.resolveThemeColor(activity, false))
    }

    // endregion

    // region Button click handlers

    /**
     * 根据 InstallerResultDto 配置确定按钮文案。
     * 优先级：behavior=complete → "完成"；behavior=open → "打开"；否则 → title。
     */
    private fun resolveButtonText(dto: InstallerResultDto?): String {
        // For example, behavior "open" with title "Play" gives the launch string, because the
        // title is ignored. Behavior "jump" with a null title gives "".
        if (dto == null) return ""
        if ("complete" == dto.behavior) {
            return activity.resources.getString(R.string.done)
        }
        if ("open" == dto.behavior) {
            return activity.resources.getString(R.string.launch)
        }
        return dto.title ?: ""
    }

    private fun bindButtonClick(button: COUIButton, dto: InstallerResultDto) {
        // The button id and title go into extraParams before dispatch, so the report made by the
        // chosen action already carries them. An unknown behavior falls back to finishing, the
        // same as "complete".
        button.setOnClickListener { btn ->
            AppLog.debug(
                TAG,
                "BottomBtn onClick: ${btn.id}, behavior=${dto.behavior}, deepLink${dto.deepLink}"
            )
            putButtonId(dto.id, dto.title)
            when (dto.behavior) {
                "open" -> openInstalledApp()
                "jump" -> jumpToDeepLink(dto.deepLink)
                "complete" -> finishWithReport()
                "external" -> launchExternal(dto.deepLink)
                else -> finishWithReport()
            }
        }
    }

    private fun jumpToDeepLink(deepLink: String) {
        val channelPkg: String = viewModel.installParamHelper.extParam.channelPkg
        // The result is reported as "1" or "0" along with the link. The activity stays open only
        // when the jump fails, so the user can pick another button.
        val jumped = ExternalJumpUtil.startOap(activity, deepLink, "X1", channelPkg)
        ReportUtils.reportJumpAction(viewModel.statHelper.toStatMap(), extraParams,
            if (jumped) "1" else "0", deepLink)
        if (jumped) {
            activity.finish()
        }
    }

    private fun launchExternal(deepLink: String) {
        // Unlike jumpToDeepLink, this always finishes, whatever the outcome of the external jump.
        ExternalJumpUtil.jumpExternal(
            activity,
            deepLink,
            viewModel.statHelper.toStatMap(),
            extraParams
        )
        activity.finish()
    }

    /**
     * The keys are overwritten on each click and never cleared, so later reports carry the most
     * recently clicked button.
     */
    private fun putButtonId(id: Long, title: String) {
        extraParams["btn_id"] = id.toString()
        extraParams["btn_title"] = title
    }

    /**
     * This is set once per card setup, after the buttons are configured, and it rides along with
     * every later report that passes extraParams.
     */
    private fun putCardKeyCode(key: Int, code: Int) {
        extraParams["card_key"] = key.toString()
        extraParams["card_code"] = code.toString()
    }

    /**
     * This path does not call putButtonId, so extraParams keeps whatever button id was stored
     * earlier.
     */
    private fun bindJumpUrl(button: COUIButton, jumpUrl: String) {
        button.setOnClickListener { btn ->
            AppLog.debug(TAG, "BottomBtn onClick: ${btn.id}, jumpUrl=$jumpUrl")
            jumpToUrl(jumpUrl)
        }
    }

    private fun jumpToUrl(url: String) {
        // Only a safe_open stat goes out here, not the page-button report. The activity then
        // finishes.
        ExternalJumpUtil.jumpSpace(activity, url)
        reportSafeOpen()
        activity.finish()
    }

    private fun openInstalledApp() {
        // A failed launch only shows a toast. The 1101 report and finish still run, so the page
        // closes either way. The toast uses the application context so it outlives the finishing
        // activity.
        try {
            val launchIntent = viewModel.installParamHelper.launchIntent
            activity.startActivity(launchIntent)
        } catch (e: Exception) {
            Toast.makeText(
                AppUtil.getAppContext(),
                activity.getString(R.string.install_result_launch_failed),
                Toast.LENGTH_SHORT
            ).show()
        }
        ReportUtils.reportStat1101(viewModel.statHelper.toStatMap(), extraParams)
        activity.finish()
    }

    private fun finishWithReport() {
        // finish() only schedules teardown, so the viewModel is still readable for the report that
        // follows.
        activity.finish()
        ReportUtils.reportPageButtonStat(viewModel.statHelper.toStatMap(), extraParams)
    }

    private fun reportLaunchClick() {
        // The stat map is copied into a fresh map before the event is sent. This handler is used
        // by the done clicks of both failure layouts.
        val map = mutableMapOf<String, String>()
        map.putAll(viewModel.statHelper.toStatMap())
        CdoStatManager.performSimpleEvent("10008", "1106", map)
    }

    /**
     * This is sent only by the market button in showDoubleButtons, before the ad click is
     * reported.
     */
    private fun reportGuideLaunchClick() {
        val map = mutableMapOf<String, String>()
        map.putAll(viewModel.statHelper.toStatMap())
        CdoStatManager.performSimpleEvent("10008", "1002", map)
    } // endregion

    // region Private Methods - Stat

    /**
     * 使用安全方式打开时上报
     */
    private fun reportSafeOpen() {
        // Beyond the base stat map, this adds the channel, package, app name and the current
        // safeguard switch status, with b_type fixed to "safe_open".
        val map = mutableMapOf<String, String>()
        map.putAll(viewModel.statHelper.toStatMap())
        map["channel_pkg"] = viewModel.installParamHelper.extParam.channelPkg
        map["ext_p_k"] = viewModel.installParamHelper.pkgName
        map["ext_app_name"] = viewModel.installParamHelper.extParam.appName
        map["b_type"] = "safe_open"
        map["safe_guard_switch"] = SafeguardSwitchManager.getSupportedSwitchStatus().toString()
        ReportUtils.reportStat1053(map)
    }

    /**
     * 上报按钮类型
     */
    private fun reportButtonType(buttonType: String) {
        // The caller supplies b_type: "finish" from the failure path, or "open", "safe_open" or ""
        // from resolveButtonType.
        val map = mutableMapOf<String, String>()
        map.putAll(viewModel.statHelper.toStatMap())
        map["channel_pkg"] = viewModel.installParamHelper.extParam.channelPkg
        map["ext_p_k"] = viewModel.installParamHelper.pkgName
        map["b_type"] = buttonType
        ReportUtils.reportStat1043(map)
    }

    // endregion

    // region Guide Page Methods

    /**
     * 安装失败时显示底部按钮
     * - 有跳转链接且已安装应用市场：双按钮（完成 + 应用市场）
     * - 其他情况：仅完成按钮
     */
    private fun showForInstallFailed(errorCode: Int) {
        // The bar is shown before the try block, so even when an exception falls back to
        // showOnlyDoneButton the single button sits in a visible layout.
        bottomLayout.visibility = View.VISIBLE
        try {
            val guideResult = viewModel.guideResult
            val marketIntent = viewModel.buildGuideIntent()
            val hasMarketPkg = MarketAppHelper.isMarketInstalled(activity)
            // Both conditions are needed: an intent to start and an installed market to handle it.
            // Otherwise only the done button is shown.
            if (marketIntent != null && hasMarketPkg) {
                AppLog.debug(TAG, "showForInstallFailed show double buttons")
                showDoubleButtons(guideResult, marketIntent)
            } else {
                AppLog.warn(
                    TAG,
                    "showForInstallFailed show only done button, reason: marketIntent=${marketIntent != null}, hasMarketPkg=$hasMarketPkg"
                )
                showOnlyDoneButton()
            }
            // The done text sits on launchButton in the double layout and on doneButton in the
            // single layout. Checking both reports "finish" for either layout. The exception path
            // skips this report.
            if ((doneButton.visibility == View.VISIBLE && doneButton.text == activity.resources.getString(
                    R.string.done
                ))
                || (launchButton.visibility == View.VISIBLE && launchButton.text == activity.resources.getString(
                    R.string.done
                ))
            ) {
                reportButtonType("finish")
            }

        } catch (e: Exception) {
            AppLog.error(TAG, "showForInstallFailed error $e")
            showOnlyDoneButton()
        }
    }

    // endregion

    // region Double Button Methods

    /**
     * 双按钮显示逻辑
     */
    private fun showDoubleButtons(guideResult: GuideResult?, marketIntent: Intent) {
        AppLog.debug(
            TAG,
            "showDoubleButtons start, guideResult=${guideResult != null}, guidePageType=${guideResult?.guideConfig?.guidePageType}"
        )

        // 显示完成按钮
        launchButton.visibility = View.VISIBLE
        // In this layout, launchButton acts as the done button and doneButton becomes the market
        // jump.
        launchButton.text = activity.resources.getString(R.string.done)
        launchButton.setOnClickListener {
            reportLaunchClick()
            finishWithReport()
        }
        updateEmphasize(launchButton, 0)

        // 显示跳转按钮
        doneButton.visibility = View.VISIBLE
        // When guideResult is null, the default market text is used with adapterTxtSize set to
        // true, so the text-size adjustment also runs in that case.
        val buttonInfo = guideResult?.let {
            GuidePageUtil.getMarketButtonInfo(
                it,
                viewModel.installParamHelper.extParam?.appVersionCode
            ).also { info ->
                AppLog.debug(
                    TAG,
                    "showDoubleButtons getMarketBtnText success, btnText=${info.btnText}, guidePageType=${it.guideConfig.guidePageType}"
                )
            }
        } ?: run {
            AppLog.warn(
                TAG,
                "showDoubleButtons guideResult is null, use default text"
            )
            MarketBtnInfo(activity.resources.getString(R.string.open_market_for_install_fail), true)
        }

        doneButton.text = buttonInfo.btnText
        AppLog.debug(
            TAG,
            "showDoubleButtons doneButton text=${doneButton.text}, adapterTxtSize=${buttonInfo.adapterTxtSize}"
        )

        // 双按钮场景适配文本大小
        if (buttonInfo.adapterTxtSize) {
            // The text size is adapted once right away, then refined after layout when real widths
            // are known.
            UiUtil.adaptButtonTextSize(launchButton)
            UiUtil.adaptButtonTextSize(doneButton)
            bottomLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself on the first callback, so later re-layouts do
                    // not shrink the text again. isAlive is checked because removing a listener
                    // from a dead observer throws.
                    if (bottomLayout.viewTreeObserver.isAlive) {
                        bottomLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                    // Before measurement, widths are 0 and the fit size could not be computed, so
                    // the adjustment is skipped.
                    if (doneButton.width <= 0 || launchButton.width <= 0) {
                        AppLog.warn(
                            TAG,
                            "adjustButtonTextSizeForDoubleButtons skipped: button width is 0"
                        )
                        return
                    }
                    adjustButtonTextSize()
                }
            })
        }

        doneButton.setTextColor(UiUtil.getButtonTextColor(activity, false))
        doneButton.setDrawableColor(UiUtil.resolveThemeColor(doneButton.context, false))
        // The market click reads viewModel.guideResult again at click time for the ad report, then
        // starts the intent and finishes.
        doneButton.setOnClickListener {
            reportGuideLaunchClick()
            val guideResult = viewModel.guideResult
            AdHelper.reportAdClick(AdHelper.fromGuideContent(guideResult?.guideContent))
            activity.startActivity(marketIntent)
            activity.finish()
        }
        updateEmphasize(doneButton, 1)

        // 曝光上报
        val guideContent = guideResult?.guideContent
        // The ad exposure needs guide content, but the guide stat is reported even when the
        // content is null.
        if (guideContent != null) {
            AdHelper.reportAdExposure(AdHelper.fromGuideContent(guideContent))
        }
        GuideStatReporter.reportGuideAdExpose(viewModel.installParamHelper.source, guideContent)
    }

    /**
     * 按完成按钮的可用宽度缩小双按钮的文字
     */
    private fun adjustButtonTextSize() {
        try {
            // The available width is the width minus the horizontal padding. For example, width
            // 300 with padding 24 on each side leaves 252.
            if (doneButton.width - doneButton.paddingLeft - doneButton.paddingRight <= 0) {
                AppLog.warn(
                    TAG,
                    "adjustButtonTextSizeForDoubleButtons: doneButton availableWidth <= 0, skip"
                )
                return
            }
            val textSize = doneButton.textSize
            // The size is only ever reduced, and both buttons get the size fitted to doneButton.
            // For example, textSize 48px with fit 40px sets both to 40px, while a fit of 52px
            // leaves them as they are. The horizontal padding is removed after the fit is
            // computed, so the fit was measured with the padding still in place.
            val fitTextSize = TextSizeHelper.calculateFitTextSize(doneButton)
            if (fitTextSize < textSize) {
                launchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextSize)
                doneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextSize)
            }
            val paddingTop = doneButton.paddingTop
            val paddingBottom = doneButton.paddingBottom
            doneButton.setPadding(0, paddingTop, 0, paddingBottom)
        } catch (e: Exception) {
            AppLog.error(TAG, "adjustButtonTextSizeForDoubleButtons error: $e")
        }
    }

    // endregion

    // region Installing Methods

    /**
     * 安装过程中尝试显示底部按钮
     */
    private fun tryShowForInstalling() {
        // If the recommendation has already loaded, the buttons are built now. Otherwise the
        // observer stays registered for the activity's lifecycle, and each later true emission
        // rebuilds the buttons and reports their types again.
        if (viewModel.recommendLoadedLive.value == true) {
            showInstallerCardButtons()
        } else {
            viewModel.recommendLoadedLive.observe(activity) { loaded ->
                if (loaded) {
                    showInstallerCardButtons()
                }
            }
        }
    }

    /**
     * 单按钮显示逻辑
     */
    private fun showOnlyDoneButton() {
        // This hides launchButton and overrides doneButton's text, colors and click handler. It is
        // used both as the normal single-button case and as the exception fallback.
        AppLog.debug(TAG, "showOnlyDoneButton called")
        launchButton.visibility = View.GONE
        doneButton.visibility = View.VISIBLE
        doneButton.text = activity.resources.getString(R.string.done)
        doneButton.setTextColor(UiUtil.getButtonTextColor(activity, false))
        doneButton.setDrawableColor(UiUtil.resolveThemeColor(doneButton.context, false))
        doneButton.setOnClickListener {
            reportLaunchClick()
            finishWithReport()
        }
        updateEmphasize(doneButton, 1)
        AppLog.debug(
            TAG,
            "showOnlyDoneButton end, launchButton visible=${launchButton.visibility == View.VISIBLE}, " +
                "doneButton visible=${doneButton.visibility == View.VISIBLE}, " +
                "text=${doneButton.text}"
        )
    }

    /**
     * 推荐加载完成后查找卡片并设置按钮，显示底部按钮。
     */
    private fun showInstallerCardButtons() {
        // If the result is not an InstallerResultCardDto, no button is configured, but the bar is
        // still shown and updateButtonsState reports whatever buttons are visible by default.
        val card = viewModel.findUpgradeCard()
        AppLog.warn("appdetail_install", "ButtonDto $card")
        val recommendationsList: InstallerResultDto?
        var openButtonDto: InstallerResultDto? = null
        if (card is InstallerResultCardDto) {
            recommendationsList = card.first
            val goPlayButtonDto = card.second
            openButtonDto = card.third
            // The mapping is first to launchButton, second to doneButton and third to oapButton.
            // changeDoneBtnActionIfNeeded must run after these calls, because it picks a button by
            // the visibility they set.
            setupButton(launchButton, recommendationsList)
            setupButton(doneButton, goPlayButtonDto)
            setupButton(oapButton, openButtonDto)
            changeDoneBtnActionIfNeeded(card)
            putCardKeyCode(card.key, card.code)
        }
        bottomLayout.visibility = View.VISIBLE
        updateButtonsState()
    }

    /**
     * 按可见按钮的类型上报，并刷新完成按钮样式
     */
    private fun updateButtonsState() {
        // A missing tag defaults to "open" for launchButton and "complete" for doneButton.
        // oapButton is never reported.
        var tag = "open"
        if (launchButton.visibility == View.VISIBLE) {
            tag = (launchButton.tag as? String) ?: "open"
            reportButtonType(resolveButtonType(launchButton, tag))
        }
        if (doneButton.visibility == View.VISIBLE) {
            tag = (doneButton.tag as? String) ?: "complete"
            reportButtonType(resolveButtonType(doneButton, tag))
            // The colors on doneButton are applied again after the report, keeping the
            // non-emphasized style.
            doneButton.setTextColor(UiUtil.getButtonTextColor(activity, false))
            doneButton.setDrawableColor(UiUtil.resolveThemeColor(activity, false))
        }
    }

    /**
     * For example, tag "complete" with the game-space text gives "safe_open", while "jump" or
     * "external" gives "".
     */
    private fun resolveButtonType(button: COUIButton, tag: String): String =
        when (tag) {
            "complete" -> if (
                button.text == button.context.getString(R.string.go_to_game_space)
            ) {
                "safe_open"
            } else {
                "finish"
            }

            "open" -> "open"
            else -> ""
        }

    private fun changeDoneBtnActionIfNeeded(card: InstallerResultCardDto) {
        // Only game-type installs change any button.
        val gameType = viewModel.isGameType
        val pkgName = viewModel.installParamHelper.pkgName
        AppLog.info("appdetail_install", "changeDoneBtnActionIfNeeded gameType=$gameType, pkgName=$pkgName")
        if (!gameType) {
            return
        }
        val appName = viewModel.installParamHelper.extParam?.appName
        val found = findCompleteButton(card)
        if (found.first && found.second != null) {
            AppLog.info("appdetail_install", "change done button action")
            // The new text makes resolveButtonType report this button as "safe_open". bindJumpUrl
            // replaces the click handler from bindButtonClick, so the click opens the game-space
            // URL instead of finishing.
            found.second?.setText(doneButton.context.getString(R.string.go_to_game_space))
            bindJumpUrl(
                found.second!!,
                GameSpaceJumpHelper.buildGameSpaceUrl(
                    pkgName,
                    appName,
                    GameSpaceJumpHelper.buildPageUrl("1009", "I5", pkgName)
                )
            )
        }
    }

    private fun findCompleteButton(card: InstallerResultCardDto): Pair<Boolean, COUIButton?> {
        val buttons = listOf(card.first, card.second, card.third)
        // For example, (null, complete, null) gives a count of 1 with behavior "complete", and
        // setupButton has made only doneButton visible, so doneButton is returned. (complete,
        // open, null) gives a count of 2 and returns (false, null).
        val onlyOne = buttons.count { it != null }
        val onlyComplete = onlyOne == 1 && buttons.firstOrNull { it != null }?.behavior == "complete"
        return if (onlyComplete) {
            // 只有一个 complete 按钮，取第一个可见的 COUIButton
            Pair(true, listOf(launchButton, doneButton, oapButton).first { it.visibility == View.VISIBLE })
        } else {
            Pair(false, null)
        }
    }

    // endregion

    companion object {
        private const val TAG = "NewBottomButtonPresenter"
    }
}
