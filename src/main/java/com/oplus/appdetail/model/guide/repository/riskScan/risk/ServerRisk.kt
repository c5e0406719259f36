/*
 * Builds a risk from a server RiskDto with type fixed at 2, so isVirusRisk is always false. statId
 * is 9 for the bundled-download id and 10 for any other id. The description becomes clickable
 * explanation text only for that id, and only when BrandUtils.isSupported() is false and the DTO
 * has an explain link; otherwise it is the plain describe text. serialNo is used only when that
 * link is built.
 */
package com.oplus.appdetail.model.guide.repository.riskScan.risk

import com.heytap.cdo.security.domain.pellenix.RiskDto
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.guide.risk.control.RiskRemindDialogUtil
import app.detail.util.BrandUtils

/**
 * Information of server risk.
 */
open class ServerRisk(riskDto: RiskDto, serialNo: String? = null) : BaseRisk(riskDto.id) {

    init {
        source = RiskSource.Server
        riskType = 2
        riskName = riskDto.name
        riskLevel = riskDto.level
        // statLevelKey is therefore "1-9" for the bundled-download id at level 1 and "2-10" for
        // any other id at level 2.
        statId = if (riskId == "Android.Riskware.Gray.Bundleddownload.A") 9 else 10

        description =
            if (riskId == "Android.Riskware.Gray.Bundleddownload.A" && !BrandUtils.isSupported()) {
                if (riskDto.explainLink.isNullOrEmpty()) {
                    riskDto.describe
                } else {
                    // The flag is set inside this branch, so it is true only when the link text is
                    // actually built.
                    explainLinkShown = true
                    RiskRemindDialogUtil.buildClickableRiskText(
                        riskDto.describe,
                        AppUtil.getAppContext().getString(R.string.risk_detail_explain),
                        riskDto.explainLink,
                        serialNo,
                        RiskRemindDialogUtil.RISK_EXPLAIN_JUMP
                    )
                }
            } else {
                riskDto.describe
            }

        // This runs after riskLevel is set from the DTO. Level 1 gives the medium label, and in
        // the v3 table a level 3 server risk scores 220.
        updateRiskLabel()
        computeScore()
    }
}
