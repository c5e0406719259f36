/*
 * Turns a raw risk scan list into one SceneState for the guide page. createStrategy narrows the
 * list with filterRisks, which drops safe or known entries and keeps only the top-priority group.
 * It then runs a fixed chain of RiskListUtils checks in which the first match wins. Whitelisted
 * channels and empty lists return before that chain. hasHighRisk and hasSevereRisk apply the same
 * level checks to a null-stripped list.
 */
package com.oplus.appdetail.modelv2.guide.helper

import app.detail.util.AppPermissionUtil
import app.detail.util.PackageNameUtils
import app.scene.SceneState
import com.oplus.appdetail.model.approveinstall.ApproveInstallManager
import com.oplus.appdetail.model.entrance.ChannelWhiteListHelper
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.guide.repository.riskScan.isIcpFilingRisk as isKnownRisk
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk
import kotlin.jvm.JvmStatic

/**
 * 风险业务逻辑工具类
 */
object GuideRiskHelper {

    /**
     * 过滤风险列表
     * @param isApprove 是否是预安装列表的 APP
     * @param list 原始风险列表
     * @return 过滤后的风险列表：优先返回非广告且非32位/未匹配的风险项，其次为广告风险项，再次为32位/未匹配风险项，否则返回全部有效项
     */
    @JvmStatic
    fun filterRisks(isApprove: Boolean, list: List<BaseRisk?>?): List<BaseRisk?>? {
        if (list.isNullOrEmpty()) return list
        var validRisks: MutableList<BaseRisk?>? = mutableListOf()
        var hasSafeGuard = false
        for (item in list) {
            val isValid = when {
                // A risk marked safe is kept only if it is the ads risk and the app is not an
                // approved one; every other safe risk is dropped.
                item != null && item.riskSafe -> item.riskId == "risk.has.ads" && !isApprove
                (item != null && isKnownRisk(item)) || (isApprove && RiskListUtils.isKnownRiskItem(item)) -> false
                else -> {
                    // Null items reach this branch and are kept, but the three tiers below skip
                    // them, so they can only return through the final fallback.
                    if (item?.riskId == "risk.safe.guard") {
                        hasSafeGuard = true
                    }
                    true
                }
            }
            if (isValid) validRisks?.add(item)
        }

        // 过滤掉安全检测的风险项（除非没有其他风险）
        if (validRisks?.size ?: 0 > 1) {
            val tempList = mutableListOf<BaseRisk?>()
            val filterRoot = !hasSafeGuard
            validRisks?.forEach { item ->
                if (filterRoot || item?.riskId != "risk.safe.guard") {
                    tempList.add(item)
                }
            }
            validRisks = tempList
        }

        // 优先返回非广告且非32位/未匹配的风险项
        val grayList = mutableListOf<BaseRisk?>()
        validRisks?.forEach { item ->
            item ?: return@forEach
            if (item.riskId != "risk.has.ads" &&
                !RiskListUtils.isKnownRiskItem(item)) {
                grayList.add(item)
            }
        }
        // Example, not approved: [ads, 32bits, root] returns [root]; [ads, 32bits] returns [ads];
        // [32bits] returns [32bits].
        if (grayList.isNotEmpty()) return grayList.toList()

        // 次优先返回广告相关风险项
        val adsList = mutableListOf<BaseRisk?>()
        validRisks?.forEach { item ->
            if (item?.riskId == "risk.has.ads") {
                adsList.add(item)
            }
        }
        if (adsList.isNotEmpty()) return adsList.toList()

        // 再次返回32位/未匹配风险项
        val unknownList = mutableListOf<BaseRisk?>()
        validRisks?.forEach { item ->
            if (RiskListUtils.isKnownRiskItem(item)) {
                unknownList.add(item)
            }
        }
        if (unknownList.isNotEmpty()) return unknownList.toList()

        return validRisks?.toList()
    }

    /**
     * 导购页场景策略执行
     */
    @JvmStatic
    fun createStrategy(shieldConfigStr: String, extJumpParam: ExtJumpParam, list: List<BaseRisk?>?): SceneState {
        val shieldCount = getShieldCount(extJumpParam, shieldConfigStr)
        val tx = PackageNameUtils.isSpecialPackage(extJumpParam.pkg) || PackageNameUtils.isSpecialPackage(extJumpParam.channelPkg)
        // 是否是预安装应用
        val approve = ApproveInstallManager.isApproveApp(extJumpParam.pkg)
        val validList = mutableListOf<BaseRisk>()
        filterRisks(approve, list)?.let { filtered ->
            validList.addAll(filtered.filterNotNull())
        }

        // 白名单渠道：仅在存在 Root 等一般风险时提示，否则展示空场景
        if (ChannelWhiteListHelper.getChannelStatus(extJumpParam.channelPkg)) {
            return if (validList.isNotEmpty() && RiskListUtils.hasRootRisk(validList)) {
                SceneState.AlertScene(validList)
            } else {
                SceneState.EmptyScene
            }
        }
        if (validList.isEmpty()) {
            // getShieldCount returns 0 for approved apps and when the config contains 8 or 0, so
            // this scene needs neither.
            return if (shieldCount > 0 && !approve) {
                SceneState.SensitivePermScene(tx, shieldCount)
            } else {
                SceneState.EmptyScene
            }
        }

        // 全部为广告风险
        if (RiskListUtils.isAllAdsRisk(validList)) {
            return SceneState.WarningScene(validList)
        }
        // 仅有一个32位/未匹配风险
        if (RiskListUtils.isSingleKnownRisk(validList)) {
            return SceneState.CompatibilityScene(tx, validList)
        }
        // 仅有安全检测风险（risk.safe.guard）
        if (RiskListUtils.isSingleSafeGuard(validList)) {
            return SceneState.IdleScene
        }
        // 捆绑下载
        if (RiskListUtils.hasBundledDownloadRisk(validList)) {
            return SceneState.DangerScene(validList)
        }
        // 所有风险等级均不大于1
        if (RiskListUtils.hasLevelAboveOne(validList)) {
            return SceneState.BlockedScene(validList)
        }
        // 应用存在高风险要素（非V3风险level为2或V3风险level为2~3）
        if (RiskListUtils.hasCriticalRisk(validList)) {
            return SceneState.ErrorScene(validList)
        }
        // 存在等级3（V3为4）风险或 Root 风险
        if (RiskListUtils.hasRootRisk(validList)) {
            return SceneState.AlertScene(validList)
        }
        return SceneState.EmptyScene
    }

    @JvmStatic
    private fun getShieldCount(extJumpParam: ExtJumpParam, shieldConfigStr: String): Int {
        if (ApproveInstallManager.isApproveApp(extJumpParam.pkg)) return 0
        // These are plain substring checks, so a config such as "18" or "80" suppresses the count;
        // otherwise the count is the number of sensitive permissions.
        return if (!shieldConfigStr.contains("8") && !shieldConfigStr.contains("0")) {
            AppPermissionUtil.getSensitivePermissions().size
        } else 0
    }

    /**
     * 去除空项后判断 hasCriticalRisk
     */
    @JvmStatic
    fun hasHighRisk(list: List<BaseRisk?>?): Boolean {
        val validList = list.orEmpty().filterNotNull()
        return validList.isNotEmpty() && RiskListUtils.hasCriticalRisk(validList)
    }

    /**
     * 去除空项后判断 hasCriticalRisk 或 hasLevelAboveOne
     */
    @JvmStatic
    fun hasSevereRisk(list: List<BaseRisk?>?): Boolean {
        // The emptiness guard matters because hasLevelAboveOne is true for an empty list.
        val validList = list.orEmpty().filterNotNull()
        return validList.isNotEmpty() && (RiskListUtils.hasCriticalRisk(validList) ||
                RiskListUtils.hasLevelAboveOne(validList))
    }

}
