/*
 * Chooses the post-install flow from the SceneState strategy held by GuideDataFetcher. An
 * EmptyScene shows a short loading dialog and then starts the install step. Any other scene hands
 * RiskDialogManager a continue callback: ErrorScene routes it through launchApproveInstall, and
 * other scenes go through launchInstallDialog. Both routes end in either verifyIdentity on the
 * fetcher's verify result or ActivityNavigationHelper.jumpInstallFinishOrGuide. Each step
 * re-resolves the activity and stops quietly if the fragment is no longer added.
 */
package com.oplus.appdetail.modelv2.riskDialog

import com.oplus.appdetail.modelv2.guide.helper.*
import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.lifecycle.lifecycleScope
import app.common.util.AppLog
import app.scene.SceneState
import app.scene.SceneUtils
import com.oplus.appdetail.model.approveinstall.ApproveInstallManager
import com.oplus.appdetail.modelv2.guide.helper.GuideDataFetcher
import com.oplus.appdetail.modelv2.helper.ActivityNavigationHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 对话框协调器
 * 职责：根据风险等级决策是否显示弹窗
 */
object DialogHelper {
    private const val TAG = "DialogHelper"

    /**
     * 统一的安装流程启动逻辑
     * 决策是走完成页还是引导页
     */
    private fun launchInstallDialog(
        fragment: Fragment,
        dataFetcher: GuideDataFetcher,
    ) {
        // A detached fragment ends the step with no verification and no navigation.
        val activity = getActivityIfAdded(fragment) ?: return

        // 先判断是否是审批安装应用
        val isApproveApp = ApproveInstallManager.isApproveApp(dataFetcher.jumpParam.pkg)
        // 然后根据场景决定是否展示 Guide
        if (SceneUtils.shouldShowGuide(dataFetcher.strategy, dataFetcher.jumpParam, isApproveApp)) {
            // If verifyResult is null, this branch does nothing at all.
            dataFetcher.verifyResult?.verifyIdentity(
                1,
                dataFetcher.jumpParam.extJumpTag,
                dataFetcher.packageName,
            )
        } else {
            // 直接跳转安装完成页或引导页
            ActivityNavigationHelper.jumpInstallFinishOrGuide(
                activity,
                dataFetcher
            )
        }
    }

    /**
     * 安装审批
     * @param fragment 碎片
     * @param dataFetcher 数据提供者
     */
    private fun launchApproveInstall(
        fragment: Fragment,
        dataFetcher: GuideDataFetcher,
    ) {
        val activity = getActivityIfAdded(fragment) ?: return
        // The branches are reversed compared with launchInstallDialog. Approved apps skip
        // verifyIdentity and navigate directly, while other apps must go through the same
        // verifyIdentity call.
        if (ApproveInstallManager.isApproveApp(dataFetcher.jumpParam.pkg)) {
            ActivityNavigationHelper.jumpInstallFinishOrGuide(
                activity,
                dataFetcher
            )
        } else {
            dataFetcher.verifyResult?.verifyIdentity(
                1,
                dataFetcher.jumpParam.extJumpTag,
                dataFetcher.packageName,
            )
        }
    }

    private fun handleNoRisk(
        fragment: Fragment,
        dataFetcher: GuideDataFetcher,
    ) {
        val dialogHelper = ConfigDialogHelper(dataFetcher, fragment)
        dialogHelper.showLoadingDialog()

        // Using the view lifecycle cancels the delayed step if the fragment's view is destroyed
        // during the wait.
        val viewLifecycleScope = fragment.viewLifecycleOwner.lifecycleScope
        viewLifecycleScope.launch {
            // Keeps the loading dialog up for 500 ms before the install step is considered.
            delay(500L)
            // Re-checks attachment after the delay. Both branches dismiss the dialog, but only an
            // attached fragment with a view goes on to launchInstallDialog.
            if (fragment.isAdded && fragment.view != null) {
                dialogHelper.runAfterDialogDismissed {
                    launchInstallDialog(fragment, dataFetcher)
                }
            } else {
                dialogHelper.runAfterDialogDismissed {}
            }
        }
    }

    fun showConfigurableDialog(
        view: View,
        dataFetcher: GuideDataFetcher,
    ): Boolean {
        // Returning false tells the caller nothing was shown because the view has no owning
        // fragment.
        val fragment = findFragment(view) ?: return false

        // 1. 无风险 -> 直接安装
        if (dataFetcher.strategy is SceneState.EmptyScene) {
            handleNoRisk(fragment, dataFetcher)
            return true
        }

        // 2. 初始化辅助类
        val configDialogHelper = ConfigDialogHelper(dataFetcher, fragment)

        // 3. 定义后续动作
        val onContinueInstallCallBack = {
            if (isHighRisk(dataFetcher)) {
                // Only high-risk scenes need the approval check before continuing.
                launchApproveInstall(fragment, dataFetcher)
            } else {
                launchInstallDialog(fragment, dataFetcher)
            }
        }

        // 4. 创建并执行流程管理器
        val manager = RiskDialogManager(
            fragment = fragment,
            dataFetcher = dataFetcher,
            dialogHelper = configDialogHelper,
            onContinueInstall = onContinueInstallCallBack
        )
        manager.showConfigDialog()

        // True only means a flow was started, not that the user chose to install.
        return true
    }

    fun isHighRisk(
        dataFetcher: GuideDataFetcher,
    ): Boolean {
        val strategy = dataFetcher.strategy
        // Only ErrorScene counts as high risk. EmptyScene and every other SceneState return false.
        if (strategy is SceneState.ErrorScene) {
            AppLog.debug(TAG, "检测到中高风险场景: $strategy")
            return true
        }
        return false
    }


    fun findFragment(view: View): Fragment? {
        return try {
            // findFragment throws IllegalStateException when the view is not inside a fragment, so
            // the exception is turned into null here.
            view.findFragment<Fragment>()
        } catch (e: IllegalStateException) {
            AppLog.error(TAG, "Fragment not found: ${e.message}")
            null
        }
    }

    fun getActivityIfAdded(fragment: Fragment): Activity? {
        // The activity is returned only while the fragment is added. Otherwise null makes callers
        // return early.
        return fragment.activity?.takeIf { fragment.isAdded }
    }
}
