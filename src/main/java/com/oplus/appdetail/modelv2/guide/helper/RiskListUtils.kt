/*
 * Holds the predicates that GuideRiskHelper uses to classify risk lists by id and level. Levels
 * are read on two scales: a V3 risk counts one step higher, so non-V3 level 2 matches V3 levels 2
 * or 3, and non-V3 level 3 matches V3 level 4. The list checks expect nulls to be removed already.
 */
package com.oplus.appdetail.modelv2.guide.helper

import com.oplus.appdetail.model.guide.repository.riskScan.isIcpFilingRisk as isKnownRisk
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk

/**
 * 风险列表扩展工具类
 */
object RiskListUtils {

    /**
     * 查找第一个“已知风险”条目
     */
    @JvmStatic
    fun findFirstKnownRisk(list: List<BaseRisk?>?): BaseRisk? {
        return list?.firstOrNull { item ->
            item != null && isKnownRisk(item)
        }
    }

    /**
     * 查找第一个风险等级为2（V3风险为2或3）的条目的风险名
     */
    @JvmStatic
    fun getPrimaryRiskName(list: List<BaseRisk?>?): String {
        // Returns an empty string for a null list or when nothing matches.
        return list?.firstOrNull { if(it?.riskV3 == true) it.riskLevel == 2 || it.riskLevel ==3 else it?.riskLevel == 2 }?.riskName ?: ""
    }

    /**
     * This is a substring match, so any id containing either marker counts, and null is never a
     * known item.
     */
    @JvmStatic
    fun isKnownRiskItem(risk: BaseRisk?): Boolean {
        if (risk == null) {
            return false
        }
        // 32位风险或未匹配风险库（Android.RiskWare.Pack.NoMatch）
        return risk.riskId.contains("risk.32bits") || risk.riskId.contains("Android.RiskWare.Pack.NoMatch")
    }

    /**
     * 列表非空且所有风险ID均为广告 (risk.has.ads)
     */
    @JvmStatic
    fun isAllAdsRisk(list: List<BaseRisk>): Boolean {
        if (list.isEmpty()) return false
        return list.all {
            it.riskId == "risk.has.ads"
        }
    }

    /**
     * 所有风险等级均不大于1，且包含捆绑下载（Android.Riskware.Gray.Bundleddownload.A）
     */
    @JvmStatic
    fun hasBundledDownloadRisk(list: List<BaseRisk>): Boolean {
        // An empty list gives false because any needs a match.
        return list.none { it.riskLevel > 1 } &&
                list.any { it.riskId == "Android.Riskware.Gray.Bundleddownload.A" }
    }

    /**
     * 存在风险等级为3（V3风险为4）的条目，或存在 Root 风险（risk.root）
     */
    @JvmStatic
    fun hasRootRisk(list: List<BaseRisk>): Boolean {
        val match = list.any { if (it.riskV3) it.riskLevel == 4 else it.riskLevel == 3 }
        return match || list.any { it.riskId == "risk.root" }
    }

    /**
     * 所有风险等级均不大于1
     */
    @JvmStatic
    fun hasLevelAboveOne(list: List<BaseRisk>): Boolean {
        // Returns true for an empty list as well, since none finds nothing.
        return list.none { it.riskLevel > 1 }
    }

    /**
     * 所有风险等级都不大于2（V3风险不大于3），且包含等级为2（V3风险为2或3）的条目
     */
    @JvmStatic
    fun hasCriticalRisk(list: List<BaseRisk>): Boolean {
        // Example: non-V3 levels [1, 2] match, V3 [3] matches, and non-V3 [2, 3] does not.
        val match = list.none { if (!it.riskV3) it.riskLevel > 2 else it.riskLevel > 3 }
                && list.any { if (!it.riskV3) it.riskLevel == 2 else it.riskLevel == 2 || it.riskLevel == 3 }
        return match
    }

    /**
     * True only for a list of exactly one risk.safe.guard entry.
     */
    @JvmStatic
    fun isSingleSafeGuard(list: List<BaseRisk>): Boolean {
        return list.size == 1 && list[0].riskId == "risk.safe.guard"
    }

    /**
     * 列表长度为1且仅包含一个32位/未匹配风险条目
     */
    @JvmStatic
    fun isSingleKnownRisk(list: List<BaseRisk>): Boolean {
        return list.size == 1 && RiskListUtils.isKnownRiskItem(list[0])
    }

}
