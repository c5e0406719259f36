/*
 * Turns a risk's source, level, type and id into a score that is used to order risk items.
 * RiskRepository2.isRiskV3() picks one of two tables, so the same risk can score differently
 * depending on that flag. Each table checks its cases from top to bottom and stops at the first
 * match. Levels a table does not list score 0.
 */
package com.oplus.appdetail.model.guide.repository.riskScan.risk

import com.oplus.appdetail.model.guide.repository.riskScan.RiskRepository2
import kotlin.jvm.JvmOverloads

/**
 * Risk score, it is used to determine order of risk items.
 */
object RiskScore {

    /**
     * Calculate the corresponding risk score which is used to determine the ranking of this risk item.
     */
    @JvmOverloads
    fun calculateScore(
        riskSource: RiskSource,
        riskLevel: Int,
        riskType: Int,
        riskId: String
    ): Int {
        // The v3 table ignores riskType entirely; only the legacy table reads it.
        return if (RiskRepository2.isRiskV3()) {
            calculateNewScore(riskSource, riskLevel, riskId)
        } else {
            calculateLegacyScore(riskSource, riskLevel, riskType, riskId)
        }
    }

    /**
     * ICP filing: 250.
     *
     * Level 4: 240.
     *
     * Level 3: PhoneManagerV3 230, Server 220, Client 210, others 200.
     *
     * Level 2: PhoneManagerV3 150, Server 140, Client 130, others 120.
     *
     * Level 1: PhoneManagerV3 80 (40 for package no match), Server 70,
     * Client 60 (50 for safe guard, 40 for 32 bits), others 20.
     */
    private fun calculateNewScore(
        source: RiskSource,
        level: Int,
        riskId: String?
    ): Int {
        // The score stays 0 for any level other than 1 to 4, such as the level 10 safe result.
        var riskScore = 0
        // The ICP filing check comes before the level check, so even a level 1 item with this id
        // scores 250.
        if (riskId?.contains("Android.RiskWare.ICP.Filing.A") == true
        ) {
            return 250
        }
        when (level) {
            4 -> {
                riskScore = 240
            }
            3 -> {
                riskScore = when (source) {
                    RiskSource.PhoneManagerV3 -> 230
                    RiskSource.Server -> 220
                    RiskSource.Client -> 210
                    else -> 200
                }
            }
            2 -> {
                riskScore = when (source) {
                    RiskSource.PhoneManagerV3 -> 150
                    RiskSource.Server -> 140
                    RiskSource.Client -> 130
                    else -> 120
                }
            }
            1 -> {
                riskScore = when (source) {
                    RiskSource.PhoneManagerV3 ->
                        if (riskId?.contains("Android.RiskWare.Pack.NoMatch") == true) {
                            40
                        } else {
                            80
                        }
                    RiskSource.Server -> 70
                    // Client ids are compared for exact equality, while scanner ids in this method
                    // are matched by substring.
                    RiskSource.Client -> if (riskId == "risk.safe.guard") {
                        50
                    } else if (riskId == "risk.32bits") {
                        40
                    } else {
                        60
                    }
                    else -> 20
                }
            }
        }
        return riskScore
    }

    /**
     * Calculate specific risk score according to the risk level, risk type, risk source.
     */
    private fun calculateLegacyScore(
        source: RiskSource,
        level: Int,
        type: Int,
        riskId: String?
    ): Int {
        // Levels other than 1, 2 and 3, including 4 and 10, fall through and score 0.
        var riskScore = 0

        when (level) {
            1 -> {
                // The first match wins. For example, a Server risk with the bundled-download id
                // scores 80 rather than 70, a type 1 v2 ad scores 60, and a level 1 item that
                // matches no case scores 40.
                riskScore =
                    // ICP filing
                    if (riskId?.contains("Android.RiskWare.ICP.Filing.A") == true) {
                        90
                        // bundleddownload
                    } else if (riskId == "Android.Riskware.Gray.Bundleddownload.A") {
                        80
                        // from server
                    } else if (source == RiskSource.Server) {
                        70
                    } else if (type == 1) {
                        60
                        // no.launcher or no icon
                    } else if (riskId == "risk.no.launcher" ||
                        riskId?.contains("Android.RiskWare.Pack.NoIcon") == true
                    ) {
                        50
                        // safe.guard
                    } else if (riskId == "risk.safe.guard") {
                        30
                        // 32bits
                        // package no match
                    } else if (riskId == "risk.32bits" ||
                        riskId?.contains("Android.RiskWare.Pack.NoMatch") == true
                    ) {
                        20
                    } else {
                        40
                    }
            }
            2 -> {
                // At level 2, a virus outranks a server risk whatever its source, and everything
                // else scores 120.
                riskScore = if (type == 0) {
                    150
                } else if (source == RiskSource.Server) {
                    140
                } else {
                    120
                }
            }
            3 -> {
                // ICP filing
                riskScore = if (riskId?.contains("Android.RiskWare.ICP.Filing.A") == true) {
                    250
                }
                // root app
                else if (riskId == "risk.root") {
                    240
                }
                else if (type == 0) {
                    230
                }
                // pm_v1 or pm_v2
                else if (source == RiskSource.PhoneManagerV1 || source == RiskSource.PhoneManagerV2) {
                    220
                } else if (source == RiskSource.Server) {
                    210
                }
                else {
                    200
                }
            }
        }
        return riskScore
    }
}
