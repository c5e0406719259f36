/*
 * Bundles scan settings, including the raw shield config string and optional server RiskDto list.
 */
package com.oplus.appdetail.model.guide.repository.riskScan

import com.heytap.cdo.security.domain.pellenix.RiskDto

data class RiskScanConfig(
    val experimentId: String,
    val delayTimeForScanResult: Int,
    val shieldConfigStr: String,
    val riskDtos: List<RiskDto>?,
    val newICPStyle: Boolean
)
