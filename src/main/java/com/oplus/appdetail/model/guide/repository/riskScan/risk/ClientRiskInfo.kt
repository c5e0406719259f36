/*
 * Builds a risk entry for a check made on the device itself rather than by a scanner or the
 * server. The ClientRisk value supplies riskId, level and statistics id, while the when block
 * picks the title and description from app resources. The source is set to Client before anything
 * else, so computeScore ranks the entry with the client figures in RiskScore. riskType is never
 * assigned and stays at the base default of 2, so isVirusRisk is false and isAdvertisingRisk is
 * true only if the riskId is "risk.has.ads".
 */
package com.oplus.appdetail.model.guide.repository.riskScan.risk

import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.guide.repository.riskScan.ClientRisk
import app.detail.util.PelleNixHelper

/**
 * Information of client risk.
 */
class ClientRiskInfo(clientRisk: ClientRisk) : BaseRisk(clientRisk.riskId) {

    init {
        source = RiskSource.Client

        // Any ClientRisk value not listed falls into the empty else branch and keeps the empty
        // riskName and description inherited from BaseRisk.
        when (clientRisk) {
            ClientRisk.ROOT_APP -> {
                riskName = AppUtil.getAppContext().getString(R.string.risk_root_title)
                description = AppUtil.getAppContext().getString(2131886265)
            }
            // The guard-on and guard-off variants get the same title and message; they differ only
            // in the riskId, level and statId carried by the ClientRisk value.
            ClientRisk.SAFE_GUARD_ON_NO_NET -> {
                riskName =
                    AppUtil.getAppContext().getString(R.string.risk_no_net_title)
                description =
                    AppUtil.getAppContext().getString(R.string.no_network)
            }
            ClientRisk.SAFE_GUARD_OFF_NO_NET -> {
                riskName =
                    AppUtil.getAppContext().getString(R.string.risk_no_net_title)
                description =
                    AppUtil.getAppContext().getString(R.string.no_network)
            }
            ClientRisk.SAFE_GUARD_ON_NO_PACKAGE -> {
                riskName = AppUtil.getAppContext().getString(2131886642)
                // The description is a format string filled with the brand name from
                // PelleNixHelper; the next two cases produce exactly the same title and text.
                description = AppUtil.getAppContext().getString(
                    R.string.netsec_risk_desc_phone_not_installed2,
                    PelleNixHelper.getBrandName()
                )
            }
            ClientRisk.SAFE_GUARD_OFF_NO_PACKAGE -> {
                riskName = AppUtil.getAppContext().getString(2131886642)
                description = AppUtil.getAppContext().getString(
                    R.string.netsec_risk_desc_phone_not_installed2,
                    PelleNixHelper.getBrandName()
                )
            }
            ClientRisk.SAFE_GUARD_OFF_HAS_PACKAGE -> {
                riskName = AppUtil.getAppContext().getString(2131886642)
                description = AppUtil.getAppContext().getString(
                    R.string.netsec_risk_desc_phone_not_installed2,
                    PelleNixHelper.getBrandName()
                )
            }
            ClientRisk.NO_LAUNCHER -> {
                riskName = AppUtil.getAppContext().getString(R.string.risk_no_launcher)
                description = AppUtil.getAppContext().getString(R.string.risk_no_launcher_detail)
            }
            ClientRisk.APK_32BIT -> {
                riskName = AppUtil.getAppContext().getString(R.string.risk_title_32BitApp)
                description = AppUtil.getAppContext().getString(R.string.risk_32BitApp_detail)
            }
            ClientRisk.APK_SIGNATURE_INCOMPATIBLE -> {
                riskName = AppUtil.getAppContext().getString(2131886626)
                description =
                    AppUtil.getAppContext().getString(2131886625)
            }
            else -> {}
        }

        // The level must be set before updateRiskLabel and computeScore, because both read it;
        // left at the base default of 1, every client risk would get the medium label.
        riskLevel = clientRisk.riskLevel
        statId = clientRisk.statId
        // Only level 1 gets the medium-risk label, and any other level gets the high one. With the
        // v3 table, a level 1 Client risk then scores 60, or 50 for "risk.safe.guard" and 40 for
        // "risk.32bits".
        updateRiskLabel()
        computeScore()
    }

}
