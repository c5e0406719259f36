/*
 * Handles a market-button click. It first sends a scan-result statistic, then opens the target
 * described by the guide result's content. An empty action parameter ends in a failure result for
 * the installer. When PelleNixHelper reports the guide satisfied, the content's package is
 * launched; otherwise an intent aimed at the market package, with a URI built from the content and
 * ad, is started. Every outcome in the try block, including any Throwable, is reported both to the
 * installer and to statistics.
 */
package com.oplus.appdetail.modelv2.guide.listener

import android.app.Activity
import android.content.Intent
import android.view.View
import app.common.util.AppLog
import app.stat.GuideStatReporter
import ad.AdHelper
import app.detail.util.MarketAppHelper
import app.detail.util.PelleNixHelper
import com.heytap.cdo.security.domain.pellenix.GuideConfig
import com.heytap.cdo.security.domain.pellenix.GuideContent
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.oplus.appdetail.install.AppInstallManager
import com.oplus.appdetail.model.external.JumpUrlBuilder as InstallStatKeyBuilder
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.modelv2.guide.helper.GuideDataFetcher
import torvalix.ExtJumpHelper
import ui.DebounceClickListener

class MarketBtnClickListener(private val iGuideDataFetcher: GuideDataFetcher) : DebounceClickListener(
    500L
) {
    override fun onDebounceClick(v: View?) {
        // The statistic is sent before the Activity check, so it goes out even when no jump
        // happens.
        reportMarketClick()
        jumpToMarket(v)
    }

    private fun jumpToMarket(v: View?) {
        // Without an Activity, only a debug log is written and no result goes back to the
        // installer.
        val activity = v?.context as? Activity
        if (activity == null) {
            AppLog.debug(TAG, "jump fail, due to activity is null")
            return
        }

        val jumpParam: ExtJumpParam = iGuideDataFetcher.getJumpParam()
        val response: GuideResult? = iGuideDataFetcher.getGuideResult()
        val pkgName: String = iGuideDataFetcher.getPackageName()

        try {
            val content: GuideContent? = response?.guideContent

            // uri为空时不跳转
            if (content?.actionParam.isNullOrEmpty()) {
                // This call differs from the success call below only in its second argument,
                // false.
                ExtJumpHelper.setResultToInstaller(
                    activity,
                    false,
                    true,
                    false
                )

                // 上报市场点击的失败原因
                GuideStatReporter.reportFailure(
                    "1002",
                    ExtJumpHelper.extractExtJumpTag(jumpParam),
                    pkgName,
                    "uri_null"
                )
                AppLog.warn(TAG, "jump to market fail, url is null")
                return
            }

            val pelleNixConfig: GuideConfig? = response?.guideConfig
            // The ad derived here is used both to build the market URI and for the ad click report
            // after the jump.
            val ad = AdHelper.fromGuideContent(content)

            val guideSatisfied = PelleNixHelper.isGuideSatisfied(
                activity,
                content,
                pelleNixConfig
            )
            if (guideSatisfied) {
                PelleNixHelper.launchApp(activity, content?.pkgName)
            } else {
                val intent = Intent()
                intent.setPackage(MarketAppHelper.getMarketPackage())
                intent.setData(
                    AdHelper.getMarketUri(
                        content?.actionParam,
                        ad,
                        InstallStatKeyBuilder.buildGuideKey(response, jumpParam)
                    )
                )
                val extJumpTag = jumpParam.extJumpTag
                // FLAG_ACTIVITY_NEW_TASK is added only when AppInstallManager treats the jump tag
                // as a session-install source.
                if (AppInstallManager.isSourceSessionInstall(extJumpTag)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // startActivity throws when nothing can handle the intent; the catch below turns
                // that into a failure result.
                activity.startActivity(intent)
            }

            // The "uri" value may be null, since content is read through a safe call.
            val kvs = hashMapOf("uri" to content?.actionParam)
            GuideStatReporter.reportCommonEvent(
                "1002",
                ExtJumpHelper.extractExtJumpTag(jumpParam),
                pkgName,
                kvs
            )

            // If this call throws after the jump has started, the catch still sends a failure
            // result to the installer.
            AdHelper.reportAdClick(ad)

            // 回传安装器跳转成功结果
            ExtJumpHelper.setResultToInstaller(
                activity,
                true,
                true,
                false
            )
        } catch (th: Throwable) {
            // 跳转市场发生了异常
            ExtJumpHelper.setResultToInstaller(
                activity,
                false,
                true,
                false
            )

            // 上报异常原因
            GuideStatReporter.reportFailure(
                "1002",
                ExtJumpHelper.extractExtJumpTag(jumpParam),
                pkgName,
                th.message
            )
            AppLog.warn(TAG, "jump to market fail = " + th.message)
        }
    }

    private fun reportMarketClick() {
        // Unlike the cancel listener, this passes jumpParam.extJumpTag as the tag directly. It
        // sends the fixed code "2", the risk-state value and true.
        GuideStatReporter.reportScanResult(
            iGuideDataFetcher.getJumpParam().extJumpTag,
            "2",
            iGuideDataFetcher.getRiskState().getValue(),
            true
        )
    }

    companion object {
        private const val TAG: String = "MarketBtnClickListener"
    }
}
