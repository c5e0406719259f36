/*
 * Copies a v3 scan item, taking riskId from the item's riskName and the displayed name from its
 * riskLabel. It marks the entry as v3 and flags riskSafe when the level is 10. It then computes
 * the label, score and statistics id. The class is open so that the unfiled subclass can replace
 * the description afterwards.
 */
package com.oplus.appdetail.model.guide.repository.riskScan.risk

import com.oplus.appdetail.model.guide.repository.riskScan.OplusScanResultPro

/**
 * Information of phone manager v3 risk.
 */
open class PhoneManagerV3Risk(riskItem: OplusScanResultPro.RiskItem) :
    BaseRisk(riskItem.riskName) {

    init {
        source = RiskSource.PhoneManagerV3
        riskType = riskItem.type
        riskLevel = riskItem.riskLevel
        riskName = riskItem.riskLabel
        description = riskItem.riskDescribe
        riskV3 = true
        riskSafe = riskItem.riskLevel == 10

        updateRiskLabel()
        computeScore()

        // Levels 3 and 4 give -1 for any type, and level 10 also gives -1 for non-virus types. A
        // virus at level 10 still gets 5, because the type 0 branch is checked first.
        statId = if (riskType == 0) {
            if (riskLevel == 4
                || riskLevel == 3
            ) -1 else 5
        } else if (riskLevel == 4
            || riskLevel == 3
            || riskLevel == 10
        ) {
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
