/*
 * Fetches a server-side risk dialog configuration for the current app and shows it, or falls back
 * to a local high-risk check when no usable configuration arrives. showConfigDialog is the entry
 * point. It shows a loading dialog, collects the repository flow on the main dispatcher inside the
 * fragment's view lifecycle, and hands each outcome to dialogHelper.runAfterDialogDismissed
 * instead of acting directly. parseDialogConfig turns the DTO into a DialogConfig. checkAndProceed
 * is the shared fallback, and showDialog builds a renderer whose cancel action may open the
 * cancel-install page.
 */
package com.oplus.appdetail.modelv2.riskDialog

import com.oplus.appdetail.modelv2.guide.helper.*
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.common.util.AppLog
import app.detail.util.ActivityUtils
import com.heytap.cdo.security.domain.open.RiskFineResultDto
import com.heytap.cdo.security.domain.open.RiskOperateDialogDto
import com.oplus.appdetail.model.cancel.CancelRecommendConfig
import com.oplus.appdetail.modelv2.guide.helper.GuideDataSource
import com.oplus.appdetail.modelv2.helper.ActivityNavigationHelper
import com.oplus.appdetail.modelv2.riskDialog.netrequest.ConfigSuccess
import com.oplus.appdetail.modelv2.riskDialog.netrequest.DialogConfigRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 风险检测弹窗管理器
 * 负责网络请求、数据解析、弹窗展示协调和用户交互处理
 */
internal class RiskDialogManager(
    private val fragment: Fragment,
    private val dataFetcher: GuideDataSource,
    private val dialogHelper: ConfigDialogHelper,
    private val onContinueInstall: () -> Unit,
) {
    companion object {
        private const val TAG = "RiskDialogManager"
    }

    private val configRepository = DialogConfigRepository()

    /**
     * Built once per manager from the same data source and passed to every renderer that
     * showDialog creates.
     */
    private val configLoader = RiskDialogAnalytics(dataFetcher)

    /**
     * 需要确认时显示确认弹窗，否则继续安装
     */
    private fun checkAndProceed() {
        // Exactly one outcome happens: a confirmation dialog for high-risk data, otherwise the
        // install continues at once.
        val isHighRisk = DialogHelper.isHighRisk(dataFetcher)
        if (isHighRisk) {
            dialogHelper.showConfirmDialog()
        } else {
            onContinueInstall()
        }
    }

    /**
     * 将风险操作弹窗DTO转换为DialogConfig
     */
    private fun parseDialogConfig(dto: RiskOperateDialogDto): DialogConfig? {
        return try {
            // 映射字段：dialogCode -> templateType（推导参数）, 并推导展示参数
            val dialogCode = dto.dialogCode ?: ""

            // Countdown and checkbox come only from the dialog code, never from the DTO. For
            // example, "text_aware" gives a 3-second countdown with a required checkbox, while
            // "app_name_verify" gives no countdown and no checkbox.
            val (countdownSecs, requireCb) = when (dialogCode) {
                "text_aware" -> Pair(3, true)
                "picture_text" -> Pair(3, false)
                "app_reco_template" -> Pair(3, false)
                "text" -> Pair(3, false)
                "app_name_verify" -> Pair(0, false)
                "app_reco_template_simple" -> Pair(3, false)
                "picture_text_aware" -> Pair(3, true)
                else -> {
                    // This returns from parseDialogConfig itself, not just the when. An unknown
                    // code, or a null code mapped to "", yields null, and the caller then uses the
                    // fallback.
                    return null
                }
            }
            // 将 dialogId 转换为 String
            DialogConfig(
                dialogId = dto.dialogId.toString(),
                templateType = dialogCode,
                title = dto.dialogTitle ?: "",
                description = dto.dialogDesc ?: "",
                brightImageUrl = dto.dialogImageBright?.takeIf { it.isNotEmpty() },
                darkImageUrl = dto.dialogImageDark?.takeIf { it.isNotEmpty() },
                // 使用风险图标
                showRiskIcon = true,
                // 不依赖后端字段
                countdownSeconds = countdownSecs,
                requireCheckbox = requireCb,
                // 默认可取消
                cancelable = true
            )
        } catch (e: Exception) {
            // Any mapping failure is logged and treated the same as an unknown code, so the caller
            // falls back.
            AppLog.error(TAG, "Failed to convert config: ${e.message}")
            null
        }
    }

    /**
     * 显示配置弹窗
     */
    fun showConfigDialog() {
        // On view destruction it queues an empty action through the helper and then unregisters
        // itself, so it runs at most once.
        val lifecycleObserver = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dialogHelper.runAfterDialogDismissed { }
                    source.lifecycle.removeObserver(this)
                }
            }
        }
        // Each call adds its own observer, and each observer removes itself on ON_DESTROY.
        fragment.viewLifecycleOwner.lifecycle.addObserver(lifecycleObserver)

        // The coroutine belongs to the view lifecycle scope, so it is cancelled when the view is
        // destroyed; dialogs are shown on Main.
        fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            try {
                // 显示加载状态
                dialogHelper.showLoadingDialog()
                // return@collect below only skips the current emission; collection continues if
                // the flow emits again.
                configRepository.fetchDialogConfig(dataFetcher).collect { result ->
                    when (result) {
                        is ConfigSuccess -> {
                            val data = result.data
                            val riskDialog = data.riskOperateDialogDto
                            // A success result without a risk dialog DTO goes to the fallback,
                            // just like a failed result.
                            if (riskDialog == null) {
                                AppLog.warn(TAG, "No config data or riskOperateDialogDto is null, use fallback")
                                // 如果没有数据，使用默认逻辑
                                dialogHelper.runAfterDialogDismissed { checkAndProceed() }
                                return@collect
                            }
                            val config = parseDialogConfig(riskDialog)
                            if (config == null) {
                                AppLog.warn(TAG, "Failed to extract config, use fallback")
                                dialogHelper.runAfterDialogDismissed { checkAndProceed()
                                }
                                return@collect
                            }
                            // This is the only path that shows the server-configured dialog, and
                            // the full result is passed on to the renderer.
                            dialogHelper.runAfterDialogDismissed {
                                showDialog(config, data)
                            }
                        }

                        else -> {
                            // Any result that is not ConfigSuccess takes the fallback.
                            AppLog.warn(TAG, "No config data, use fallback")
                            // 如果没有数据，使用默认逻辑
                            dialogHelper.runAfterDialogDismissed {
                                checkAndProceed() }
                        }
                    }
                }

            } catch (e: Exception) {
                // Cancellation is rethrown so that a destroyed view stops the work instead of
                // being logged as an error and triggering the fallback.
                if (e is CancellationException) throw e
                val exceptionType = e.javaClass.simpleName
                AppLog.error(TAG, "Error showing config dialog: ${e.message}, exception: $exceptionType")

                // Other exceptions are logged with their class name and end in the fallback
                // decision.
                dialogHelper.runAfterDialogDismissed { checkAndProceed() }
            }
        }
    }

    private fun showDialog(config: DialogConfig, dto: RiskFineResultDto) {
        // A new renderer is created for each dialog shown; cancelling does nothing unless
        // CancelRecommendConfig allows the cancel-install jump.
        val dialogRenderer = RiskDialogRenderer(
            fragment,
            dialogHelper,
            configLoader,
            onContinueInstall,
            onCancel = {
                if (CancelRecommendConfig.isCancelInstallPageJump()){
                    val safeActivity = fragment.activity?.takeIf { fragment.isAdded }
                    if (safeActivity != null && !ActivityUtils.isActivityInvalid(safeActivity)) {
                        ActivityNavigationHelper.jumpCancelInstallActivity(safeActivity,dataFetcher,dataFetcher.packageName)
                    }
                }
            }
        )
        dialogRenderer.showDialog(config, dto)
    }
}
