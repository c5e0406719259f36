package app.scene

import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk

/**
 * The scene the guide's risk strategy (GuideRiskHelper.createStrategy) puts an install in; it
 * decides the result view, the buttons and whether "continue" needs a confirmation.
 */
sealed class SceneState {
    /** No risk to show. */
    object EmptyScene : SceneState()

    /** Only the "safety check" item: nothing to show while idle. */
    object IdleScene : SceneState()

    /** Only advertising risks. */
    data class WarningScene(val riskList: List<BaseRisk>) : SceneState()

    /** A single 32-bit / unmatched-app risk; [tx] for the special (Tencent) packages. */
    data class CompatibilityScene(val tx: Boolean, val riskList: List<BaseRisk>) : SceneState()

    /** No risk, but [shieldCount] sensitive permissions worth a note. */
    data class SensitivePermScene(val tx: Boolean, val shieldCount: Int) : SceneState()

    /** A bundled-download risk. */
    data class DangerScene(val riskList: List<BaseRisk>) : SceneState()

    /** Every risk at level 1 or below. */
    data class BlockedScene(val riskList: List<BaseRisk>) : SceneState()

    /** A high risk (level 2, or 2-3 for V3 risks). */
    data class ErrorScene(val riskList: List<BaseRisk>) : SceneState()

    /** A level-3 (V3: 4) risk or root. */
    data class AlertScene(val riskList: List<BaseRisk>) : SceneState()
}
