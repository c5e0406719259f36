/*
 * Enumerates risk types, each carrying a statId, a level that defaults to 2 and a riskId that
 * defaults to empty; several constants share the same statId and riskId.
 */
package com.oplus.appdetail.model.guide.repository.riskScan

enum class RiskType(
    val statId: Int,
    val level: Int = 2,
    val riskId: String = "",
) {
    /**
     * The only constant that sets level to 3; every other constant keeps the default 2.
     */
    LOCAL_HIGHT_VIRUS(-1, level = 3, riskId = "risk.root"),

    VIRUS(-1),

    SAFE_GUARD_ON_RISKY_NO_NET(7, riskId = "risk.safe.guard"),
    SAFE_GUARD_ON_RISKY_NO_PACKAGE(7, riskId = "risk.safe.guard"),

    SAFE_GUARD_OFF_RISKY_NO_NET(6, riskId = "risk.safe.guard"),
    SAFE_GUARD_OFF_RISKY_NO_PACKAGE(6, riskId = "risk.safe.guard"),
    SAFE_GUARD_OFF_RISKY_HAS_PACKAGE(6, riskId = "risk.safe.guard"),
    APK_SIGNATURE_RISK(8, riskId = "risk.signature"),

    MID_VIRUS(5),
    LOW_VIRUS(5),
    RISK(5),

    ADS(2, riskId = "risk.has.ads"),

    RISK_32BIT(3, riskId = "risk.32bits"),

    NO_LAUNCHER(4, riskId = "risk.no.launcher"),
}
