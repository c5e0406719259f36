/*
 * Builds a risk from the four values reported by the v1 scanner, then derives the statistics id
 * and display name from its type and level. The label and score are computed before the type
 * branches, which works because neither reads statId or riskName.
 */
package com.oplus.appdetail.model.guide.repository.riskScan.risk

import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R

/**
 * Information of phone manager v1 risk.
 */
class PhoneManagerV1Risk(riskId: String, riskType: Int, riskLevel: Int, riskDesc: String) :
    BaseRisk(riskId) {

    init {
        source = RiskSource.PhoneManagerV1
        this.riskType = riskType
        this.riskLevel = riskLevel
        this.description = riskDesc

        updateRiskLabel()
        computeScore()

        // For type 0, level 3 gives statId -1, so statLevelKey is just "3"; other levels give
        // statId 5, for example "2-5". Types other than 0 and 1 keep statId -1 and an empty
        // riskName.
        if (this.riskType == 0) {
            statId = if (this.riskLevel == 3)
                -1 else 5
            this.riskName =
                AppUtil.getAppContext().getString(
                    if (riskLevel == 3)
                        R.string.netsec_usr_approval_title else 2131886584
                )
        } else if (this.riskType == 1) {
            statId = 2
            this.riskName = AppUtil.getAppContext().getString(R.string.has_ads)
        }
    }
}
