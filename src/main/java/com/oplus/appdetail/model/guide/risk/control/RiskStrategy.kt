/*
 * Gives each risk-control strategy a control level string. Several strategies share a level; for
 * example, three use "3".
 */
package com.oplus.appdetail.model.guide.risk.control

enum class RiskStrategy(val controlLevel: String) {
    HIGH_RISK_FORBIDDEN_INSTALL("4"),
    SAFE_GUARD_OFF_WITH_VERIFY("1"),
    SAFE_GUARD_OFF_NO_VERIFY("1"),
    SAFE_GUARD_ON_STRATEGY_HIGH("3"),
    SAFE_GUARD_ON_STRATEGY_MEDIUM("3"),
    SAFE_GUARD_ON_BUNDLED_DOWNLOAD("3"),
    SAFE_GUARD_ON_VERIFY("2"),
    SAFE_GUARD_ON_NO_VERIFY("1"),
}
