/*
 * Holds the risks found by a scan as a mutable list of RiskItem entries. Every RiskItem field has
 * a default (type -1, level 0, empty strings), so Java callers can omit trailing arguments, and
 * @Keep keeps both classes from being stripped or renamed by shrinking.
 */
package com.coloros.phonemanager.virusdetect.model

import androidx.annotation.Keep

@Keep
class OplusScanResult {
    val riskInfoList: MutableList<RiskItem> = mutableListOf()

    override fun toString(): String {
        return "OplusScanResult(riskInfoList=$riskInfoList)"
    }

    @Keep
    data class RiskItem @JvmOverloads constructor(
        var type: Int = -1,
        var riskLevel: Int = 0,
        var riskName: String = "",
        var riskDescribe: String = "",
        var riskId: String = ""
    ) {
        override fun toString(): String {
            return "RiskItem(type=$type, riskLevel=$riskLevel, riskName='$riskName', " +
                    "riskDescribe='$riskDescribe', riskId='$riskId')"
        }
    }
}
