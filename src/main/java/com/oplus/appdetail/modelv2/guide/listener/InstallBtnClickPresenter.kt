/*
 * Holds the install button's click listener, the agreement checkbox's touch and state listeners,
 * and the state they share. That state is two click counters, the checkbox's checked flag and a
 * security-check-tip switch that callers set. The state listener keeps mAgreementChecked current,
 * and the install click reads it to decide whether to block with a toast. For an app that is not
 * safe, an install click in a DangerScene goes to handleBundleRisk, and every other scene gets a
 * configurable dialog. handleBundleRisk builds a BundledRiskManager once from the guide result.
 * After a loading dialog and a delay, that manager is asked to confirm the risk before the install
 * continues.
 */
package com.oplus.appdetail.modelv2.guide.listener

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.checkbox.COUICheckBox
import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.approveinstall.ApproveInstallManager
import com.oplus.appdetail.model.guide.risk.control.BundledRiskManager
import com.oplus.appdetail.modelv2.guide.helper.GuideDataFetcher
import com.oplus.appdetail.modelv2.helper.ActivityNavigationHelper
import com.oplus.appdetail.modelv2.riskDialog.ConfigDialogHelper
import com.oplus.appdetail.modelv2.riskDialog.DialogHelper
import app.scene.SceneState
import app.scene.SceneUtils
import app.stat.GuideStatReporter
import ui.DebounceClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 安装按钮点击事件管理类
 * @description 负责管理安装按钮相关的交互逻辑，包括按钮点击、复选框状态变化、风险检测处理等
 *
 * @param iGuideDataFetcher 数据获取器，用于获取安装流程相关数据
 *
 */
class InstallBtnClickPresenter(private val iGuideDataFetcher: GuideDataFetcher) {

    /**
     * 安装按钮点击次数
     */
    private var mInstallBtnClickCount: Int = 0

    /**
     * 复选框触摸点击次数
     */
    private var mCheckBoxTouchCount: Int = 0

    /**
     * 隐私风险确认设置复选框是否选中
     */
    private var mAgreementChecked = false

    /**
     * 是否展示风险检测安全检测提示
     */
    private var showRiskDetectionSecurityCheckTip = false

    /**
     * 捆绑安装风险管理类
     */
    private var riskManager: BundledRiskManager? = null

    /**
     * 安装按钮点击事件
     */
    val installBtnClickListener: View.OnClickListener = object : DebounceClickListener(
        500L
    ) {
        override fun onDebounceClick(v: View?) {
            val context = v?.context
            // A null view or a context that is not an Activity ends the click silently, with no
            // report.
            if (context !is Activity) return
            // For a safe app the click only shows a tip toast and reports state "5". The counter
            // is not incremented and no dialog is shown.
            if (iGuideDataFetcher.isSafe()) {
                ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(context.getResources().getString(R.string.install_btn_click_install_tip))
                GuideStatReporter.reportScanStateChange(iGuideDataFetcher.getPackageName(), iGuideDataFetcher.getJumpParam(), "5")
            } else {
                // The block applies only when the tip switch is on and the checkbox is unchecked.
                // For example, tip on and unchecked gives a toast, a "1" report and a return. With
                // the tip off, the checkbox state is ignored.
                if (showRiskDetectionSecurityCheckTip && !mAgreementChecked) {
                    // 风险检测安全检测提示开启，显示"安装"，风险检测安全检测提示未勾选，提示之后返回
                    ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(context.getResources().getString(R.string.install_btn_click_security_check_tip))
                    GuideStatReporter.reportScanStateChange(iGuideDataFetcher.getPackageName(), iGuideDataFetcher.getJumpParam(), "1")
                    return
                }
                // 上报安装按钮点击
                mInstallBtnClickCount += 1
                // The counter is incremented just before this report, so the first unblocked click
                // reports 1. Safe and blocked clicks are never counted.
                GuideStatReporter.reportScanResultClick(iGuideDataFetcher.getPackageName(), iGuideDataFetcher.getJumpParam(), mInstallBtnClickCount, showRiskDetectionSecurityCheckTip, "")
                if (iGuideDataFetcher.getStrategy() is SceneState.DangerScene) {
                    // 应用安全策略场景为DangerScene时，处理捆绑风险
                    val fragment = DialogHelper.findFragment(v) ?: return
                    handleBundleRisk(fragment)
                } else {
                    // 显示基于配置的对话框
                    DialogHelper.showConfigurableDialog(v, iGuideDataFetcher)
                }
            }
        }
    }

    /**
     * 复选框触摸点击事件
     */
    val installBtnTouchListener: View.OnTouchListener = object : View.OnTouchListener {
        // Returning true consumes every event, so the checkbox gets its click only through
        // performClick, on ACTION_UP of a visible COUICheckBox. The reported isChecked value is
        // read before performClick runs.
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val checkBox = v as? COUICheckBox
            if (v.visibility == View.VISIBLE && event.action == MotionEvent.ACTION_UP && checkBox != null) {
                mCheckBoxTouchCount += 1
                GuideStatReporter.reportCheckBoxClick(iGuideDataFetcher.getPackageName(), iGuideDataFetcher.getJumpParam(), mCheckBoxTouchCount, checkBox.isChecked())
                v.performClick()
            }
            return true
        }
    }

    /**
     * 复选框状态变化监听
     */
    val installBtnCheckBoxChangeListener: COUICheckBox.OnStateChangeListener =
        COUICheckBox.OnStateChangeListener { box, _ ->
            mAgreementChecked = box.isChecked()
        }

    /**
     * 设置风险检测安全检测提示开关状态
     */
    public fun setShowRiskDetectionSecurityCheckTip(show: Boolean) {
        // Only stores the flag, which the next install click reads.
        showRiskDetectionSecurityCheckTip = show
    }

    /**
     * 处理风险确认逻辑
     */
    fun handleBundleRisk(guideFragment: Fragment) {
        // 进行风险检测风险确认
        val configHelper = ConfigDialogHelper(iGuideDataFetcher, guideFragment)
        // 初始化捆绑安装风险管理类
        if (riskManager == null) {
            // riskManager is built at most once. If no bundled-download entry is found, it stays
            // null and the next call repeats the lookup.
            val guideResult = iGuideDataFetcher.getGuideResult()
            // 查找捆绑下载风险项
            val bundleRiskId = "Android.Riskware.Gray.Bundleddownload.A"
            // A null guide result or risk list gives null here, as does a list with no matching
            // id; the first match wins.
            val riskDto = guideResult?.riskDtoList?.firstOrNull { it.id == bundleRiskId }
            if (riskDto != null) {
                riskManager = BundledRiskManager(iGuideDataFetcher, riskDto, guideFragment)
            }
        }
        // 定义继续安装的逻辑
        val continueInstallAction: () -> Unit = {
            val isApprove = ApproveInstallManager.isApproveApp(iGuideDataFetcher.getJumpParam().pkg)
            val shouldShowGuide = SceneUtils.shouldShowGuide(iGuideDataFetcher.getStrategy(), iGuideDataFetcher.getJumpParam(), isApprove)
            if (shouldShowGuide) {
                // Runs only when getVerifyResult is non-null; otherwise this branch does nothing.
                iGuideDataFetcher.getVerifyResult()?.verifyIdentity(1, iGuideDataFetcher.getJumpParam().extJumpTag, iGuideDataFetcher.getPackageName())
            } else {
                ActivityNavigationHelper.jumpInstallFinishOrGuide(guideFragment.requireActivity(), iGuideDataFetcher)
            }
        }
        // 展示Loading弹窗
        configHelper.showLoadingDialog()
        // 异步处理风险确认
        guideFragment.viewLifecycleOwner.lifecycleScope.launch {
            // The coroutine is tied to the fragment's view lifecycle, so destroying the view
            // cancels the wait and the confirmation.
            delay(500L)
            withContext(Dispatchers.Main) {
                configHelper.runAfterDialogDismissed {
                    // When riskManager is null, this callback does nothing and
                    // continueInstallAction is not run.
                    riskManager?.confirmRisk(null, continueInstallAction)
                }
            }
        }
    }
}
