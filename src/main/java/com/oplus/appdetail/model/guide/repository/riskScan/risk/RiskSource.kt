package com.oplus.appdetail.model.guide.repository.riskScan.risk

/**
 * Risk source definition.
 */
enum class RiskSource(
    /**
     * Source name of the risk.
     */
    val srcName: String
) {
    /**
     * Phone manager v1 risk.
     */
    PhoneManagerV1("pm_v1"),

    /**
     * Phone manager v2 risk.
     */
    PhoneManagerV2("pm_v2"),

    /**
     * Phone manager v3 risk.
     */
    PhoneManagerV3("pm_v3"),

    /**
     * Server risk.
     */
    Server("server"),

    /**
     * Client risk.
     */
    Client("client")
}
