package app.scene

import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk

/**
 * The risks a scene was made from; the scenes without a risk list give an empty list.
 * ActivityNavigationHelper caches them for the result page, the depth scan counts them.
 */
val SceneState.risks: List<BaseRisk>
    get() = when (this) {
        is SceneState.WarningScene -> riskList
        is SceneState.CompatibilityScene -> riskList
        is SceneState.DangerScene -> riskList
        is SceneState.BlockedScene -> riskList
        is SceneState.ErrorScene -> riskList
        is SceneState.AlertScene -> riskList
        else -> emptyList()
    }
