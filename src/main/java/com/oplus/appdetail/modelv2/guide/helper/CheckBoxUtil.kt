/*
 * Decides whether the risk-awareness check box is shown, using the awareAppRisk flag of the guide
 * config.
 */
package com.oplus.appdetail.modelv2.guide.helper

import app.common.util.AppLog
import com.heytap.cdo.security.domain.pellenix.GuideConfig
import kotlin.jvm.JvmStatic

object CheckBoxUtil {
    @JvmStatic
    fun showCheckBox(guideConfig: GuideConfig?): Boolean {
        val awareRisk = guideConfig?.awareAppRisk
        AppLog.debug(TAG, "showCheckBox awareRisk=$awareRisk")
        // Only the exact string "1" hides the box; a null config, a null flag or any other value
        // shows it.
        return "1" != awareRisk
    }

    private const val TAG = "CheckBoxUtil"
}
