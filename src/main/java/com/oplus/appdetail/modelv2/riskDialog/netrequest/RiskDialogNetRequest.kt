/*
 * Keeps the ext map of the latest client-config response in a process-wide field for risk-dialog
 * code to read.
 */
package com.oplus.appdetail.modelv2.riskDialog.netrequest

import app.common.util.AppLog
import com.heytap.cdo.security.domain.expgray.ConfigResult

/**
 * Risk-dialog settings that come with the client config (experiments) response.
 */
class RiskDialogNetRequest {

    companion object {
        private const val TAG = "RiskDialogNetRequest"

        /**
         * The ext config of the last client-config response; empty until one arrived.
         */
        @Volatile
        var riskConfigExt: Map<String, String> = emptyMap()
            private set

        /**
         * Keeps the ext config of a client-config response for the risk-dialog requests.
         */
        @JvmStatic
        fun handleRiskResult(result: ConfigResult?) {
            // The whole map is replaced by a new read-only copy, and @Volatile makes the new map
            // visible to other threads. A null result or null ext map resets it to empty.
            riskConfigExt = result?.extMap?.toMap() ?: emptyMap()
            AppLog.debug(TAG, "handleRiskResult ext=$riskConfigExt")
        }
    }
}
