/*
 * Stateless checks over the SceneState.risks extension; a null scene counts as having no risks.
 */
package app.scene

import app.safeguard.SafeguardSwitchManager
import com.oplus.appdetail.model.guide.repository.ExtJumpParam

/**
 * Rules over a guide scene.
 */
object SceneUtils {

    /** True when the scene was made from at least one risk. */
    @JvmStatic
    fun hasRisks(scene: SceneState?): Boolean = scene != null && scene.risks.isNotEmpty()

    /**
     * Whether "continue" must first pass the identity check: a risky install of an app that is not
     * pre-approved while protection (safeguard) is on.
     */
    @JvmStatic
    fun shouldShowGuide(scene: SceneState?, jumpParam: ExtJumpParam?, isApprove: Boolean): Boolean {
        // Short-circuits left to right: the safeguard switch is read only for a non-null,
        // unapproved jumpParam, and the risk list is checked last; isApprove true returns false at
        // once.
        return jumpParam != null && !isApprove && SafeguardSwitchManager.isSafeguardOn() && hasRisks(scene)
    }
}
