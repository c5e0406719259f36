/*
 * Copies type, level, name and description from a v2 scan item, then computes the label, the score
 * and the statistics id. The class is open so that subclasses can adjust these values after this
 * init.
 */
package com.oplus.appdetail.model.guide.repository.riskScan.risk

import com.oplus.appdetail.model.guide.repository.riskScan.OplusScanResult

/**
 * Information of phone manager v2 risk.
 */
open class PhoneManagerV2Risk(riskItem: OplusScanResult.RiskItem) : BaseRisk(riskItem.riskId) {

    init {
        source = RiskSource.PhoneManagerV2
        riskType = riskItem.type
        riskLevel = riskItem.riskLevel
        riskName = riskItem.riskName
        description = riskItem.riskDescribe

        updateRiskLabel()
        computeScore()

        // The first match wins: a virus gets -1 at level 3 and 5 otherwise, any other level 3 risk
        // gets -1, ads get 2, and riskId substrings pick 4, 3 or 8, with 5 for the rest. For
        // example, type 2 at level 1 with "Pack.NoMatch" in the id gives statLevelKey "1-3".
        statId = if (riskType == 0) {
            if (riskLevel == 3) -1 else 5
        } else if (riskLevel == 3) {
            -1
        } else if (riskType == 1) {
            2
        } else if (riskId.contains("Android.RiskWare.Pack.NoIcon")) {
            4
        } else if (riskId.contains("Android.RiskWare.Pack.NoMatch")) {
            3
        } else if (riskId.contains("Android.RiskWare.Pack.SignatureException")) {
            8
        } else {
            5
        }
    }
}
