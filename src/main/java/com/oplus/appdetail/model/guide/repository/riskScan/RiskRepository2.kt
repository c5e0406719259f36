/*
 * Holds one process-wide switch, riskV3, which callers turn on or off and read through isRiskV3.
 */
package com.oplus.appdetail.model.guide.repository.riskScan

import app.common.util.AppLog

object RiskRepository2 {

    @Volatile
    private var riskV3 = false
    fun isRiskV3() = riskV3

    fun enableRiskV3() {
        AppLog.info("RiskRepository", "setRiskV3() ")
        riskV3 = true
    }

    fun disableRiskV3() {
        AppLog.info("RiskRepository", "setRiskV3False() ")
        riskV3 = false
    }

}
