/*
 * A richer scan result: besides its risk list it holds a shar256 string and a string map, and the
 * official package name is read from that map.
 */
package com.oplus.appdetail.model.guide.repository.riskScan

import androidx.annotation.Keep

@Keep
class OplusScanResultPro {
    /**
     * Unlike OplusScanResult.RiskItem, type defaults to 0 and originType to -1, and there is a
     * riskLabel and a per-item string map.
     */
    @Keep
    data class RiskItem @JvmOverloads constructor(
        var type: Int = 0,
        var originType: Int = -1,
        var riskLevel: Int = 0,
        var riskName: String = "",
        var riskLabel: String = "",
        var riskDescribe: String = "",
        val riskInfoExtend: MutableMap<String, String> = mutableMapOf()
    ) {
        override fun toString(): String {
            return "RiskItem(type=$type, originType=$originType, riskLevel=$riskLevel, riskName='$riskName', riskLabel='$riskLabel', riskDescribe='$riskDescribe', riskInfoExtend=$riskInfoExtend)"
        }
    }

    companion object {
        private const val KEY_OFFICIAL_PACKAGE_NAME = "officialPackageName"
    }

    val riskInfoList: MutableList<RiskItem> = mutableListOf()
    var shar256: String = ""
    val resultInfoExtend: MutableMap<String, String> = mutableMapOf()
    /**
     * The map is read on every access, so later changes to it show here; a missing key gives an
     * empty string, never null.
     */
    val officialPackageName: String
        get() = resultInfoExtend[KEY_OFFICIAL_PACKAGE_NAME] ?: ""

    override fun toString(): String {
        return "OplusScanResultPro(riskInfoList=$riskInfoList, shar256='$shar256', resultInfoExtend=$resultInfoExtend)"
    }


}
