/*
 * Builds a V3 counterfeit-app risk whose description ends in a clickable appeal link. Clicking the
 * link reports a click and opens the appeal page in a browser.
 */
package com.oplus.appdetail.model.guide.repository.riskScan.risk

import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.guide.repository.riskScan.OplusScanResultPro
import app.detail.util.SpannableHelper
import app.stat.CdoStatManager
import app.stat.GuideStatReporter
import app.appeal.AppealUrls
import app.webview.BrowserLauncher
import config.AppDetailConfig

/**
 * 假冒应用风险申诉
 */
internal class PhoneManagerCounterfeitAppWithAppealV3(riskItem: OplusScanResultPro.RiskItem) : PhoneManagerV3Risk(riskItem) {
    init {
        setRiskDesc(riskItem.riskDescribe)
    }

    private fun setRiskDesc(riskDesc: String) {
        val desc = (riskDesc + AppUtil.getAppContext().getString(2131886636))
        val str = AppUtil.getAppContext().getString(2131886635)
        description = (SpannableHelper.buildClickableText(AppUtil.getAppContext(), desc, str) {
            // Stat params come from the extJumpTag in AppDetailConfig at click time, not at
            // construction time.
            val params = CdoStatManager.getCommonStatMapByTag(AppDetailConfig.extJumpTag)
            GuideStatReporter.reportClickType("appeal", params)
            BrowserLauncher.openWithViewIntent(AppUtil.getAppContext(), AppealUrls.getCounterfeitAppUrl())
        })
        // Flags that this risk's description now carries an appeal link.
        explainLinkShown = true
    }
}
