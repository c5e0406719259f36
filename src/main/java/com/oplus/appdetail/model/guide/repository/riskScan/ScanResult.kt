/*
 * Scan state that carries the risks found by a finished scan.
 */
package com.oplus.appdetail.model.guide.repository.riskScan

import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk

data class ScanResult(
    val risks: List<BaseRisk>
): ScanState()
