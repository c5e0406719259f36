/*
 * Gives a V3 risk item from OplusScanResultPro the same appeal-link description as the V2 appeal
 * risk. Clicking logs the risk id and opens the appeal command page.
 */
package com.oplus.appdetail.model.guide.repository.riskScan.risk

import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.guide.repository.riskScan.OplusScanResultPro
import app.detail.util.SpannableHelper
import app.stat.CdoStatManager
import app.appeal.AppealUrls
import app.webview.BrowserLauncher

/**
 * 风险申诉 安全管家V3
 */
internal class PhoneManagerRiskWithAppealV3(riskItem: OplusScanResultPro.RiskItem) : PhoneManagerV3Risk(riskItem) {
    init {
        setRiskDesc(riskItem.riskDescribe)
    }

    private fun setRiskDesc(riskDesc: String) {
        val desc = AppUtil.getAppContext().getString(2131886156)
        // The click lambda captures this risk, so the event's riskId is read from this instance at
        // click time.
        description = (SpannableHelper.appendClickableText(riskDesc, desc) {
            val params = HashMap<String, String>()
            params["risk_id"] = riskId
            CdoStatManager.performSimpleEvent("10005", "1046", params)
            BrowserLauncher.openWithViewIntent(AppUtil.getAppContext(), AppealUrls.getAppealCmdUrl())
        })
        explainLinkShown = true
    }
}
