/*
 * Sorts a BaseRisk into severity buckets; each predicate returns false for null and reads
 * riskLevel differently when riskV3 is set.
 */
package com.oplus.appdetail.model.guide.repository.riskScan

import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk
import com.oplus.appdetail.model.guide.repository.riskScan.risk.RiskSource

/**
 * 是否高风险
 */
fun isHighRiskLevel(risk: BaseRisk?) : Boolean {
    // With riskV3, levels 2 to 4 count as high; otherwise only 2 and 3 do, so a non-V3 level 4 is
    // not high.
    return risk != null && if (risk.riskV3) {
        risk.riskLevel == 4 || risk.riskLevel == 3 || risk.riskLevel == 2
    } else {
        risk.riskLevel == 2 || risk.riskLevel == 3
    }
}

/**
 * 是否极高风险 包括Root
 */
fun isRootOrSevereRisk(risk: BaseRisk?) : Boolean {
    risk ?: return false
    return if (risk.riskV3) {
        risk.riskLevel == 4
    } else if (risk.source == RiskSource.Client) {
        // Client-side risks are judged by their id rather than by level.
        risk.riskId == "risk.root"
    } else {
        risk.riskLevel == 3
    }
}

/**
 * 是否ICP风险
 */
fun isIcpFilingRisk(risk: BaseRisk?) : Boolean {
    return risk != null && risk.riskLevel < 3
        && ("Android.RiskWare.ICP.Filing.B" == risk.riskId || "Android.RiskWare.ICP.Filing.A" == risk.riskId)
}
