/*
 * Parses an "&"-separated shield string into flags that suppress risks: flag "0" turns everything
 * off, and specific flags hide particular risk ids in isRiskShown.
 */
package com.oplus.appdetail.model.guide.repository.riskScan

import app.common.util.AppLog

class RiskShieldConfig(shieldConfig: String?) {
    private val flags = mutableSetOf<String>()
    init {
        AppLog.debug("RiskShieldConfig", "shieldConfig -> $shieldConfig")
        if (!shieldConfig.isNullOrEmpty()) {
            // Splitting "1&5" yields flags 1 and 5; empty pieces such as those in "a&&b" are kept
            // as empty strings.
            shieldConfig.split("&").forEach { flags.add(it) }
        }
    }
    fun isEnabled() : Boolean {
        return !flags.contains("0")
    }
    fun isFlagEnabled(flag: String) : Boolean {
        return isEnabled() && isFlagAllowed(flag)
    }

    fun isFlagAllowed(flag: String) : Boolean {
        return !flags.contains(flag)
    }

    fun isRiskShown(riskId: String) : Boolean {
        // With flags {1}, "risk.32bits" is hidden, while "risk.root" reaches the else branch and
        // is shown.
        return isEnabled() && when {
            riskId.startsWith("Android.RiskWare.Pack.NoIcon") || riskId == "risk.no.launcher" -> !flags.contains("3")
            riskId.startsWith("Android.RiskWare.Pack.NoMatch") || riskId == "risk.32bits" -> !flags.contains("1")
            riskId.startsWith("Android.RiskWare.Pack.SignatureException") || riskId == "risk.signature" -> !flags.contains("5")
            riskId.startsWith("Android.RiskWare.Game.NoISBN")  -> !flags.contains("6")
            riskId == "risk.safe.guard" -> !flags.contains("4")
            else ->  true
        }
    }
}
