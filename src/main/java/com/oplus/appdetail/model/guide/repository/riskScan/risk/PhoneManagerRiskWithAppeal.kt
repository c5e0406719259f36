/*
 * Wraps a V2 risk item so that its description gets an appended clickable appeal link. Clicking
 * logs a simple event tagged with the risk id and opens the appeal command page.
 */
package com.oplus.appdetail.model.guide.repository.riskScan.risk

import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.guide.repository.riskScan.OplusScanResult
import app.detail.util.SpannableHelper
import app.stat.CdoStatManager
import app.appeal.AppealUrls
import app.webview.BrowserLauncher

internal class PhoneManagerRiskWithAppeal(riskItem: OplusScanResult.RiskItem) : PhoneManagerV2Risk(riskItem) {
    init {
        setRiskDesc(riskItem.riskDescribe)
    }

    private fun setRiskDesc(riskDesc: String) {
        val desc = AppUtil.getAppContext().getString(2131886156)
        description = (SpannableHelper.appendClickableText(riskDesc, desc) {
            val params = HashMap<String, String>()
            // riskId is read from this instance when the link is clicked.
            params["risk_id"] = riskId
            CdoStatManager.performSimpleEvent("10005", "1046", params)
            BrowserLauncher.openWithViewIntent(AppUtil.getAppContext(), AppealUrls.getAppealCmdUrl())
        })
        explainLinkShown = true
    }
}
