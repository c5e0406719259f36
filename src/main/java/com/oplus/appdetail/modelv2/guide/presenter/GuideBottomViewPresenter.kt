/*
 * Builds the bottom button row of the guide page from the fetched guide result and the current
 * scene. Factory methods create the cancel, continue and market buttons on demand. They share
 * three lazily created listeners, so every list reuses the same listener instances. The list
 * properties and updateBottomView choose buttons from the same inputs: a GuideFetchState status,
 * an approved package, a white-listed channel, and the guide result's flags for hiding the market
 * or cancel button. updateBottomView also decides whether a risk checkbox is shown and hands both
 * to GuideBottomView.
 */
package com.oplus.appdetail.modelv2.guide.presenter

import com.oplus.appdetail.modelv2.guide.helper.*
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.approveinstall.ApproveInstallManager
import com.oplus.appdetail.model.entrance.ChannelWhiteListHelper
import com.oplus.appdetail.modelv2.guide.helper.CheckBoxUtil
import com.oplus.appdetail.modelv2.guide.helper.GuideDataFetcher
import com.oplus.appdetail.modelv2.guide.listener.CancelBtnClickListener
import com.oplus.appdetail.modelv2.guide.listener.InstallBtnClickPresenter
import com.oplus.appdetail.modelv2.guide.listener.MarketBtnClickListener
import com.oplus.appdetail.modelv2.guide.view.GuideBottomView
import app.guide.GuidePageUtil
import app.scene.ButtonItem
import app.scene.CheckBoxConfig
import app.scene.SceneState
import app.stat.GuideStatReporter
import guidestate.GuideFetchState

class GuideBottomViewPresenter(private val dataFetcher: GuideDataFetcher) {

    /**
     * LazyThreadSafetyMode.NONE skips locking, so these listeners rely on being first read from a
     * single thread.
     */
    private val marketClickListener by lazy(LazyThreadSafetyMode.NONE) { MarketBtnClickListener(dataFetcher) }

    private val cancelClickListener by lazy(LazyThreadSafetyMode.NONE) { CancelBtnClickListener(dataFetcher) }

    /**
     * Also supplies the touch and checked-change listeners for the checkbox in updateBottomView,
     * so the checkbox and the continue button share one presenter.
     */
    private val installClickPresenter by lazy(LazyThreadSafetyMode.NONE) { InstallBtnClickPresenter(dataFetcher) }

    private fun createCancelButton(): ButtonItem {
        // R.string.ad_cancel_install
        val label = AppUtil.getAppContext().getString(2131886112)
        return ButtonItem.SimpleButton(label, cancelClickListener)
    }
    private fun createContinueButton(enabled: Boolean): ButtonItem {
        // R.string.ad_continue_install
        val label = AppUtil.getAppContext().getString(2131886114)
        return ButtonItem.CheckableButton(label, installClickPresenter.installBtnClickListener, enabled)
    }

    private fun createInstallButton(simplified: Boolean): ButtonItem {
        // Requires a guide result; the !! throws when it is null. simplifiedButtons and
        // defaultButtons call this only after a null check.
        val guideResult = dataFetcher.guideResult!!
        val jumpParam = dataFetcher.jumpParam
        val buttonInfo = GuidePageUtil.getMarketButtonInfo(
            guideResult,
            jumpParam?.appVerCode
        )
        // Simplified mode uses a fixed string. Otherwise the text comes from the market button
        // info, which depends on the guide result and the jump's app version code.
        val label: String =
            if (simplified) { // 精简模式
                AppUtil.getAppContext().getString(2131886677)
            } else {
                buttonInfo.btnText
            }
        // The welfare tip and text-size flag are passed in both modes.
        return ButtonItem.LabeledButton(
            text = label,
            clickListener = marketClickListener,
            tipsLabel = guideResult.welfareLabel,
            adapterTxtSize = buttonInfo.adapterTxtSize
        )
    }

    // 普通精简模式按钮
    val simplifiedButtons: List<ButtonItem>
        get() {
            // Order is display order: cancel first, then the optional market button.
            val buttons = mutableListOf<ButtonItem>()
            // 取消按钮
            buttons.add(createCancelButton())
            // While the status LiveData holds a GuideFetchState, the market button is left out.
            val isNeedPlaceHolder =
                dataFetcher.statusLiveData.value is GuideFetchState
            val isApprove = ApproveInstallManager.isApproveApp(dataFetcher.jumpParam.pkg)
            val isChannel = ChannelWhiteListHelper.getChannelStatus(dataFetcher.jumpParam.channelPkg)
            // The market button needs all three flags false plus a guide result that does not hide
            // it. Otherwise the list holds only cancel.
            if (!isChannel && !isNeedPlaceHolder && !isApprove) {
                val guideResult = dataFetcher.guideResult
                if (guideResult != null && !GuidePageUtil.isHideMarketButton(guideResult)) {
                    // 前往应用商店按钮
                    buttons.add(createInstallButton(true))
                }
            }
            return buttons
        }

    // 普通失败按钮
    val defaultButtons: List<ButtonItem>
        get() {
            // Same gating as simplifiedButtons, but the market button uses the full label, and
            // cancel may be dropped afterwards.
            val buttons = mutableListOf<ButtonItem>()
            // 取消按钮
            val cancelButton = createCancelButton()
            buttons.add(cancelButton)
            val isNeedPlaceHolder =
                dataFetcher.statusLiveData.value is GuideFetchState
            val isApprove = ApproveInstallManager.isApproveApp(dataFetcher.jumpParam.pkg)
            val isChannel = ChannelWhiteListHelper.getChannelStatus(dataFetcher.jumpParam.channelPkg)
            if (!isChannel && !isNeedPlaceHolder && !isApprove) {
                val guideResult = dataFetcher.guideResult
                if (guideResult != null && !GuidePageUtil.isHideMarketButton(guideResult)) {
                    // 前往应用商店按钮
                    val installButton = createInstallButton(false)
                    buttons.add(installButton)
                    // 是否隐藏取消按钮
                    val isCancelBtnHidden = GuidePageUtil.isCancelBtnHidden(dataFetcher.guideResult)
                    // Cancel is removed only after a market button was added, so the list is never
                    // empty.
                    if (isCancelBtnHidden) {
                        buttons.remove(cancelButton)
                    }
                }
            }
            return buttons
        }

    /**
     * All three buttons are built up front. createInstallButton dereferences the guide result, so
     * this getter needs one even when the market button ends up hidden.
     */
    val downloadButtons: List<ButtonItem>
        get() {
            // 继续按钮
            val continueButton = createContinueButton(false)
            val installButton = createInstallButton(false)
            val cancelButton = createCancelButton()

            val guideResult = dataFetcher.guideResult
            val isNeedPlaceHolder =
                dataFetcher.statusLiveData.value is GuideFetchState
            val isApprove = ApproveInstallManager.isApproveApp(dataFetcher.jumpParam.pkg)
            val isChannel = ChannelWhiteListHelper.getChannelStatus(dataFetcher.jumpParam.channelPkg)

            // A missing guide result counts as a hidden market button.
            val isHideNearmeButton = guideResult?.let { GuidePageUtil.isHideMarketButton(it) } ?: true
            val nearmeVisible = !isHideNearmeButton && !isNeedPlaceHolder && !isApprove && !isChannel
            val isCancelVisible = !GuidePageUtil.isCancelBtnHidden(guideResult)
            // Continue always comes first. Market hidden with cancel visible gives [continue,
            // cancel]; market shown with cancel hidden gives [continue, install].
            return when {
                !nearmeVisible && isCancelVisible -> listOf(
                    continueButton,
                    cancelButton
                ) // 去掉前往应用商店的情况
                !nearmeVisible && !isCancelVisible -> listOf(continueButton) // 去掉前往应用商店，取消
                isCancelVisible -> listOf(continueButton, installButton, cancelButton) // 正常模式
                else -> listOf(continueButton, installButton) // 正常模式去除取消
            }
        }


    /** 根据当前状态更新刷新底部区域 */
    fun updateBottomView(guideBottomView: GuideBottomView) {
        val strategy = dataFetcher.strategy
        val isApprove = ApproveInstallManager.isApproveApp(dataFetcher.jumpParam.pkg)
        val guideResult = dataFetcher.guideResult
        val guideConfig = guideResult?.guideConfig
        // Only danger and blocked scenes can show the checkbox, and then only if CheckBoxUtil
        // approves the guide config.
        val needCheckBox =
            when (strategy) {
                is SceneState.DangerScene -> {
                    CheckBoxUtil.showCheckBox(guideConfig)
                }
                is SceneState.BlockedScene ->{
                    CheckBoxUtil.showCheckBox(guideConfig)
                }
                else -> false
            }
        val checkBoxConfig =
            if (needCheckBox) {
                // The checkbox is wired to the install presenter's listeners. The side effects in
                // also, enabling the tip and reporting the risk card, run on every update that
                // shows the checkbox.
                CheckBoxConfig(
                    true,
                    installClickPresenter.installBtnTouchListener,
                    installClickPresenter.installBtnCheckBoxChangeListener
                ).also {
                    installClickPresenter.setShowRiskDetectionSecurityCheckTip(true)
                    GuideStatReporter.reportAwareRiskCard(
                        dataFetcher.getStatPageKey(),
                        dataFetcher.jumpParam.extJumpTag
                    )
                }
            } else {
                null
            }

        // Alert scenes get cancel only, and error scenes reuse defaultButtons. Every other scene,
        // including a null strategy, gets the scan-result layout.
        val buttons =
            when (strategy) {
                is SceneState.AlertScene -> listOf(createCancelButton())
                is SceneState.ErrorScene -> defaultButtons
                else -> {
                    // 扫描结果模式页，默认按钮
                    val continueButton = createContinueButton(!needCheckBox)
                    val installButton = createInstallButton(false)
                    val cancelButton = createCancelButton()
                    val isHideInstallButton = GuidePageUtil.scanResultHidesMarketButton(
                        dataFetcher.guideResult,
                        dataFetcher.jumpParam,
                        strategy,
                        isApprove
                    )
                    val isCancelVisible = !GuidePageUtil.isCancelBtnHidden(dataFetcher.guideResult)
                    when {
                        // When the market button is hidden, cancel is kept even if the guide
                        // result asks to hide it. This differs from downloadButtons.
                        isHideInstallButton -> listOf(
                            continueButton,
                            cancelButton
                        ) // 去掉前往应用商店的情况
                        isCancelVisible -> listOf(continueButton, installButton, cancelButton) // 正常模式
                        else -> listOf(continueButton, installButton) // 正常模式去除取消
                    }
                }
            }
        // Copies the chosen list into a new mutable list before binding.
        guideBottomView.bindButtons(buttons.toMutableList(), checkBoxConfig, true)
    }
}
