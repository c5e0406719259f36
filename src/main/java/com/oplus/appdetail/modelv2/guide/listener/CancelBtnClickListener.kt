/*
 * Handles a cancel-button click in two steps that share data from one GuideDataFetcher. It first
 * sends a scan-result statistic. When the clicked view's context is an Activity, it then reports a
 * cancel event and passes control to the cancel-install navigation.
 */
package com.oplus.appdetail.modelv2.guide.listener

import android.app.Activity
import android.view.View
import app.common.util.AppLog
import app.stat.GuideStatReporter
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.modelv2.guide.helper.GuideDataFetcher
import com.oplus.appdetail.modelv2.helper.ActivityNavigationHelper
import torvalix.ExtJumpHelper
import ui.DebounceClickListener

/**
 * 取消按钮点击事件
 */
class CancelBtnClickListener(private val iGuideDataFetcher: GuideDataFetcher) : DebounceClickListener(
    500L
) {
    /**
     * reportCancel runs before handleCancel, so the scan-result statistic is sent even when the
     * view has no Activity context and no navigation happens.
     */
    override fun onDebounceClick(v: View?) {
        reportCancel()
        handleCancel(v)
    }

    private fun handleCancel(v: View?) {
        // A null view and a context that is not an Activity both give null here, which ends the
        // cancel with only a debug log.
        val activity = v?.context as? Activity
        if (activity == null) {
            AppLog.debug(TAG, "cancel install fail, activity is null")
            return
        }

        // 上报安装取消点击
        val jumpParam: ExtJumpParam = iGuideDataFetcher.getJumpParam()
        val pkgName: String = iGuideDataFetcher.getPackageName()
        GuideStatReporter.reportCommonEvent("1004", ExtJumpHelper.extractExtJumpTag(jumpParam), pkgName, null)

        ActivityNavigationHelper.jumpCancelInstallActivity(activity, iGuideDataFetcher, pkgName)
    }

    /**
     * Sends the scan result with four values: the tag extracted from the jump parameter, the fixed
     * code "3", the current risk-state value and true.
     */
    private fun reportCancel() {
        GuideStatReporter.reportScanResult(
            ExtJumpHelper.extractExtJumpTag(iGuideDataFetcher.getJumpParam()),
            "3",
            iGuideDataFetcher.getRiskState().getValue(),
            true
        )
    }

    companion object {
        private const val TAG: String = "CancelBtnClickListener"
    }
}
