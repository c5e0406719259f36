/*
 * Builds the POST request for the risk dialog configuration, sent to the risk path on the API
 * host, and names RiskFineResultDto as the response type. When the network layer asks for the
 * body, getRequestBody reads the scan risk items, the jump parameters and the guide result from
 * the injected GuideDataSource. It derives a numeric risk level and a label list from these and
 * from the data source's current scene state, then wraps them in a RiskReqDto with the safeguard
 * switch state.
 */
package com.oplus.appdetail.modelv2.riskDialog.netrequest

import com.oplus.appdetail.modelv2.guide.helper.*
import app.appeal.EnvConfig
import app.common.util.AppLog
import app.safeguard.SafeguardSwitchManager
import app.scene.SceneState
import com.heytap.cdo.security.domain.open.RiskFineResultDto
import com.heytap.cdo.security.domain.open.RiskReqDto
import com.nearme.network.internal.NetRequestBody
import com.nearme.network.proto.ProtoBody
import com.nearme.network.request.PostRequest
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk
import com.oplus.appdetail.modelv2.guide.helper.GuideDataSource

/**
 * 请求风控Dialog信息
 */
class RiskDialogConfigRequest(private val iGuideDataFetcher: GuideDataSource) : PostRequest() {

    companion object {
        private const val TAG = "DialogConfigRequest"

        private const val CLIENT_LABEL_COMPATIBILITY = "兼容性不足（客户端）"

        private const val CLIENT_LABEL_SENSITIVE_PERM = "涉及敏感权限（客户端）"

        private const val CLIENT_LABEL_AD = "广告插件"

        private const val PATH = "/security/risk"
    }

    // 计算风控等级：6：弱网或无网络场景
    private fun calculateRiskLevel(riskItems: List<BaseRisk?>?): Int {
        // A null risk list, or one holding only nulls, gives level 1 before the scene state is
        // looked at.
        val items = riskItems ?: return 1
        val itemList = items.filterNotNull()
        if (itemList.isEmpty()) {
            return 1
        }
        // 如果是安全守护我们的风险项只包含安全守护，那么riskLevel = 6(弱网或无网络场景)
        if (itemList.size == 1 && itemList[0].riskId == "risk.safe.guard") {
            AppLog.debug(TAG,"检测到弱网/无网场景，riskLevel = 6")
            return 6
        }
        // Scene state is read once here and drives both the shield check and the final mapping
        // below.
        val currentSceneState = iGuideDataFetcher.currentSceneState
        // 检查场景状态
        val isCompat = currentSceneState is SceneState.CompatibilityScene
        val isAd = currentSceneState is SceneState.WarningScene
        val isSensitive = currentSceneState is SceneState.SensitivePermScene

        var safeCheckSilence = false // 处理安全检测场景

        // Only compatibility, ad-warning and sensitive-permission scenes go through the
        // shieldWarning check. Each returns 5 unless a matching flag lets it fall through to the
        // final mapping, which gives 1 for these three scenes.
        if (isCompat || isAd || isSensitive) {

            // 检查是否需要屏蔽警告
            val shieldWarning = (iGuideDataFetcher.getGuideResult()?.guideConfig?.shieldWarning) ?: ""

            if (shieldWarning.isEmpty()) {
                return 5
            }

            // Example: shieldWarning "1&8" in a SensitivePermScene gives flags [1, 8], so
            // needShieldFlag is true and the method ends at 1. The same string in a WarningScene
            // has neither "0" nor "2", so it returns 5.
            val shieldFlags = shieldWarning.split("&") // 按分隔符 '&' 解析

            // A "0" flag lets any of the three scenes fall through, whatever their scene-specific
            // flags are.
            safeCheckSilence = shieldFlags.contains("0")

            val needShieldFlag = (isCompat && "1" in shieldFlags) ||

                    (isAd && "2" in shieldFlags) ||

                    (isSensitive && "8" in shieldFlags)

            if (!safeCheckSilence && !needShieldFlag) {
                return 5
            }

        }

        // 根据场景状态设置风险等级
        return when (currentSceneState) {
            is SceneState.BlockedScene -> 2  // 风险
            is SceneState.ErrorScene -> 3    // 报错
            else -> 1                        // 正常
        }
    }

    // 获取风险项标签列表
    private fun getRiskLabelList(riskItems: List<BaseRisk?>?): List<String> {
        // Server risk names take priority. Null items and null names are dropped and duplicates
        // removed in first-seen order, and a client label is added only when this list is empty.
        val riskLabels = riskItems?.mapNotNull { it?.riskName }?.distinct() ?: emptyList()

        if (riskLabels.isNotEmpty()) return riskLabels

        // 没有风险项标签时，按场景状态补充客户端标签
        val result = mutableListOf<String>()

        // 获取当前场景状态
        val currentSceneState = iGuideDataFetcher.currentSceneState

        // 根据场景状态处理不同的风险标签
        when (currentSceneState) {
            is SceneState.CompatibilityScene -> {
                val label = CLIENT_LABEL_COMPATIBILITY
                result.add(label)
            }

            is SceneState.SensitivePermScene -> {
                val label = CLIENT_LABEL_SENSITIVE_PERM
                result.add(label)
            }

            is SceneState.WarningScene -> {
                val adLabel = CLIENT_LABEL_AD
                result.add(adLabel)
            }
            // 其他场景状态不处理风险标签
            else -> {}
        }

        // Empty for any scene other than the three handled, so the request can carry no labels at
        // all.
        return result
    }

    override fun getUrl(): String {
        // The host is read from EnvConfig on each call, so the URL follows whatever environment is
        // configured at that moment.
        return EnvConfig.getApiHost() + PATH
    }

    override fun getRequestBody(): NetRequestBody {
        val riskItems = iGuideDataFetcher.riskItems // 安全扫描结果
        val extJumpParam: ExtJumpParam? = iGuideDataFetcher.getJumpParam() // 跳转详情的参数
        // Without jump parameters there is no package to report, so an empty RiskReqDto is sent
        // instead of failing the request.
        if (extJumpParam == null) {
            AppLog.error(TAG, "ExtJumpParam is null, cannot create request body")
            return ProtoBody(RiskReqDto())
        }
        // Falls back to an empty string for realPkgName, while setPkg below gets the raw value,
        // which may be null.
        val pkgName: String = extJumpParam.pkg ?: "" // 真实包名
        val appName: String = extJumpParam.appName ?: ""// 应用名（从跳转）
        val appOnline = iGuideDataFetcher.getGuideResult()?.guideContent?.appOnline ?: ""// 应用是否上架
        // 获取风险等级
        val riskLevel = calculateRiskLevel(riskItems)
        // 构建标签列表
        val riskLabels = getRiskLabelList(riskItems)
        // 创建请求实体
        val requestDto = RiskReqDto().apply {
            setRiskLabel(riskLabels)
            setChannelPkg(extJumpParam.channelPkg)
            setPkg(extJumpParam.pkg)
            setRealPkgName(pkgName)
            setRealAppName(appName)
            setRiskLevel(riskLevel)
            // The switch is read at body-build time and sent as 1 for on and 0 for off.
            setSafeGuardSwitch(if (SafeguardSwitchManager.isSafeguardOn()) 1 else 0)
            setAppOnline(appOnline)
        }

        AppLog.info(TAG, "requestDto: $requestDto" )

        return ProtoBody(requestDto)
    }

    /**
     * Tells the network layer to parse the response into RiskFineResultDto.
     */
    override fun getResultDtoClass(): Class<*> = RiskFineResultDto::class.java
}
