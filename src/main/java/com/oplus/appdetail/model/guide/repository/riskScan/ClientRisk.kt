/*
 * Lists the client-side risks, each with a statId, a riskLevel and a riskId string.
 */
package com.oplus.appdetail.model.guide.repository.riskScan

/**
 * Several entries share a riskId and statId, so only the enum constant itself tells, for example,
 * SAFE_GUARD_OFF_NO_NET from SAFE_GUARD_OFF_NO_PACKAGE.
 */
enum class ClientRisk(
    val statId: Int,
    val riskLevel: Int,
    val riskId: String
) {
    /**
     * ROOT_APP is the only entry with riskLevel 4 and a negative statId.
     */
    ROOT_APP(-1, 4, "risk.root"),

    // 开启安全保护 没有联网权限
    SAFE_GUARD_ON_NO_NET(7, 1, "risk.safe.guard"),

    // 开启安全保护 未获取信息
    SAFE_GUARD_ON_NO_PACKAGE(7, 1, "risk.safe.guard"),

    // 未开启安全保护 当前应用没有联网权限
    SAFE_GUARD_OFF_NO_NET(6, 1, "risk.safe.guard"),

    // 未开启安全保护，网络无法获取应用信息
    SAFE_GUARD_OFF_NO_PACKAGE(6, 1, "risk.safe.guard"),

    // 未开启安全保护，未获取下载应用包名 但 是有信息的
    SAFE_GUARD_OFF_HAS_PACKAGE(6, 1, "risk.safe.guard"),

    APK_SIGNATURE_INCOMPATIBLE(8, 1, "risk.signature"),
    APK_32BIT(3, 1, "risk.32bits"),
    NO_LAUNCHER(4, 1, "risk.no.launcher"),
}
