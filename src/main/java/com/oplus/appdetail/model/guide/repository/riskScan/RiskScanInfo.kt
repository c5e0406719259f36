/*
 * Groups the ApkInfo2 being scanned with its RiskScanConfig and client risks.
 */
package com.oplus.appdetail.model.guide.repository.riskScan

data class RiskScanInfo(
    val apkInfo: ApkInfo2,
    val riskScanConfig: RiskScanConfig,
    val clientRisks: List<ClientRisk>
)
