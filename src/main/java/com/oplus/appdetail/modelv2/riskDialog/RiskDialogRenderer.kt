/*
 * Chooses and opens the risk dialog that matches a config's template type, handing the shared
 * ConfigDialogHelper the analytics helper and the continue and cancel callbacks. showDialog first
 * checks that the fragment's activity is available, then creates a fresh DialogState for this
 * showing and dispatches on templateType. Unknown types, and app recommendation cases that cannot
 * be shown, fall back to the helper's confirm dialog. Only the template-specific show methods pass
 * the callbacks on; the fallback calls showConfirmDialog with no arguments.
 */
package com.oplus.appdetail.modelv2.riskDialog

import androidx.fragment.app.Fragment
import app.common.util.AppLog
import app.detail.util.MarketAppHelper
import com.heytap.cdo.security.domain.open.RiskFineResultDto
import com.nearme.common.util.AppUtil

/**
 * 对话框渲染器
 * 负责根据配置渲染不同类型的对话框
 */
internal class RiskDialogRenderer(
    private val fragment: Fragment,
    private val dialogHelper: ConfigDialogHelper,
    private val statHelper: RiskDialogAnalytics,
    private val onContinue: () -> Unit,
    private val onCancel: () -> Unit,
) {

    /**
     * 渲染对话框
     */
    fun showDialog(
        config: DialogConfig,
        riskResultDto: RiskFineResultDto,
    ) {
        // Returns early when getActivityIfAdded gives null, so no dialog or fallback is shown for
        // a detached fragment.
        if (DialogHelper.getActivityIfAdded(fragment) == null) {
            AppLog.warn(TAG, "Fragment is not attached, cannot show dialog")
            return
        }

        val dialogState = ConfigDialogHelper.DialogState()

        when (config.templateType) {
            "text"        -> showText(config, false, dialogState)
            "text_aware"  -> showText(config, true, dialogState)
            "app_reco_template",
            "app_reco_template_simple" -> {
                // The full template needs riskResultDto.resourceDto, so when it is null that type
                // goes straight to the confirm dialog; the simple variant proceeds either way.
                if (config.templateType == "app_reco_template" && riskResultDto.resourceDto == null) {
                    dialogHelper.showConfirmDialog()
                    return
                }
                // isComplex is true only for "app_reco_template"; for example,
                // "app_reco_template_simple" passes false.
                showAppRecoTemplate(config, dialogState, riskResultDto, config.templateType == "app_reco_template")
            }
            "picture_text" -> showPictureText(config, false, dialogState)
            "picture_text_aware" -> showPictureText(config, true, dialogState)
            "app_name_verify" -> showAppNameVerify(config)
            else -> {
                AppLog.warn(TAG, "Unknown template type: ${config.templateType}, use fallback")
                dialogHelper.showConfirmDialog()
            }
        }
    }

    private fun showText(config: DialogConfig, isAware: Boolean, dialogState: ConfigDialogHelper.DialogState) {
        dialogHelper.showTextDialog(
            config, isAware, dialogState, statHelper, onContinue, onCancel
        )
    }

    private fun showAppRecoTemplate(
        config: DialogConfig,
        dialogState: ConfigDialogHelper.DialogState,
        riskResultDto: RiskFineResultDto,
        isComplex: Boolean
    ) {
        // Both recommendation variants also fall back to the confirm dialog when MarketAppHelper
        // reports that the market app is not installed.
        if (MarketAppHelper.isMarketInstalled(AppUtil.getAppContext())) {
            dialogHelper.showAppRecommendSimpleDialog(
                config, riskResultDto, isComplex,
                dialogState, statHelper, onContinue, onCancel
            )
        } else {
            dialogHelper.showConfirmDialog()
        }
    }

    private fun showPictureText(config: DialogConfig, isAware: Boolean, dialogState: ConfigDialogHelper.DialogState) {
        dialogHelper.showImageTextDialog(
            config, isAware, dialogState, statHelper, onContinue, onCancel
        )
    }

    private fun showAppNameVerify(config: DialogConfig) {
        // Unlike the other templates, this one is not given the DialogState.
        dialogHelper.showConfigurableAppNameVerifyDialog(
            config, statHelper, onContinue, onCancel
        )
    }

    companion object {
        private const val TAG = "DialogRenderer"
    }
}
