/*
 * Holds a scan result as a plain list of risk items.
 */
package com.oplus.appdetail.model.guide.repository.riskScan

import androidx.annotation.Keep

@Keep
class OplusScanResult {
    /**
     * JvmOverloads lets Java build an item with no arguments, giving type -1, riskLevel 0 and
     * empty strings.
     */
    @Keep
    data class RiskItem @JvmOverloads constructor(
        var type: Int = -1,
        var riskLevel: Int = 0,
        var riskName: String = "",
        var riskDescribe: String = "",
        var riskId: String = "",
    ) {
        override fun toString(): String {
            return "RiskItem(type=$type, riskLevel=$riskLevel, riskName='$riskName', riskDescribe='$riskDescribe', riskId='$riskId')"
        }
    }

    /**
     * The reference never changes, so results are added to this list in place; it starts empty.
     */
    val riskInfoList: MutableList<RiskItem> = mutableListOf()

    override fun toString(): String {
        return "OplusScanResult(riskInfoList=$riskInfoList)"
    }

}
