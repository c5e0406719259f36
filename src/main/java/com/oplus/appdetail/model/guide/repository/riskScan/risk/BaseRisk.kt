package com.oplus.appdetail.model.guide.repository.riskScan.risk

import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R

/**
 * Information of a risk item
 */
open class BaseRisk(
    /**
     * Risk id. It is a unique string which indicate a kind of risk.
     */
    val riskId: String
) {
    /**
     * whether it's risk v3
     */
    var riskV3: Boolean = false
        /**
         * Setters are protected so that only subclasses fill these in, normally in their init
         * blocks.
         */
        protected set

    /**
     * if the risk level is 10, it means it's risk safe
     */
    var riskSafe: Boolean = false
        protected set

    /**
     * The source of this risk.
     */
    var source: RiskSource = RiskSource.PhoneManagerV3
        protected set

    /**
     * Risk type.
     */
    var riskType: Int = 2
        protected set

    /**
     * Risk level.
     */
    var riskLevel: Int = 1
        protected set

    /**
     * Human readable risk name.
     */
    var riskName: String = ""
        protected set

    /**
     * Order of risk in ui.
     */
    var score: Int = 0
        /**
         * Only computeScore writes this, so it must be called again after source, level, type or
         * id change.
         */
        private set

    /**
     * Key made of the risk level and the statistics id.
     */
    val statLevelKey: String
        get() {
            // A statId of -1 means there is no stat id. Examples: level 2 with statId 5 gives
            // "2-5"; level 3 with -1 gives "3"; "risk.has.ads" with -1 always gives "1-2".
            return if (statId == -1) {
                when (riskId) {
                    "risk.has.ads" -> "1-2"
                    else -> riskLevel.toString()
                }
            } else {
                riskLevel.toString() + "-" + statId.toString()
            }
        }

    /**
     * Risk statistics id.
     */
    var statId: Int = -1
        protected set

    /**
     * Whether the link of details is shown in description.
     */
    var explainLinkShown = false
        protected set

    /**
     * Description of risk.
     */
    var description: CharSequence = ""
        protected set

    /**
     * Label of risk in ui.
     */
    var riskLabel: String = ""
        private set

    override fun toString(): String {
        return "BaseRisk{ riskSource: ${source.srcName}, riskId: ${riskId}, riskLevel: ${riskLevel}, riskType: ${riskType}, riskName: $riskName, riskDesc: $description, riskOrder: $score, riskStatId: $statId , isRiskV3: $riskV3 , isRiskSafe: $riskSafe }"
    }

    /**
     * Type 0 is a virus in every scanner source.
     */
    fun isVirusRisk(): Boolean = riskType == 0

    /**
     * Type 1 is advertising; the scanners also rename ad risks to "risk.has.ads".
     */
    fun isAdvertisingRisk(): Boolean = riskType == 1 || riskId == "risk.has.ads"

    /**
     * Only level 1 gets the medium label; every other value gets the high-risk label.
     */
    protected fun updateRiskLabel() {
        riskLabel =
            if (riskLevel == 1) {
                AppUtil.getAppContext().getString(R.string.label_medium_risk)
            } else {
                AppUtil.getAppContext().getString(R.string.label_high_risk)
            }
    }

    /**
     * The table used depends on RiskRepository2.isRiskV3() at the time of this call.
     */
    protected fun computeScore() {
        score = RiskScore.calculateScore(source, riskLevel, riskType, riskId)
    }
}
