/*
 * Stateless lookups on the parse result and the server's guide result. The parsing page and the
 * guide pages use them so that both read these results the same way. Each function accepts a null
 * result wherever its parameter type allows one, and returns null or false for it instead of
 * throwing.
 */
package com.oplus.appdetail.modelv2.helper

import app.installer.ParsingResult
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.heytap.cdo.security.domain.pellenix.RiskDto
import com.heytap.cdo.security.domain.pellenix.GuideConfig
import com.heytap.cdo.security.domain.pellenix.GuideContent
import app.common.util.AppLog
import guidestate.CachedResultState
import guidestate.GuideFetchState
import guidestate.GuideState
import guidestate.HasGuide
import guidestate.NoGuide

/**
 * Reads of the parse result and the server's guide result that the parsing page and the guide
 * share.
 */
object GuideResultHelper {

    /**
     * The server risk that stops the install before the guide: the first risk the server puts
     * under control (controlLevel above 0). Null without a guide result or such a risk.
     */
    @JvmStatic
    fun findApkParsingError(result: GuideResult?): RiskDto? {
        // Null entries are skipped. When several risks are controlled, only the first in list
        // order is returned.
        return result?.riskDtoList?.firstOrNull { it != null && it.controlLevel > 0 }
    }

    /**
     * Package name of the parsed APK, null before parsing.
     */
    @JvmStatic
    fun getPackageName(parsingResult: ParsingResult?): String? {
        // Null when either the result or its apkInfo is null.
        return parsingResult?.apkInfo?.packageName
    }

    /**
     * True when the parse reports the APK as not 64-bit: the 64-bit flag (carried in
     * apkRiskInfo.is64Bit, "1" = 64-bit) is present and not "1". Only then do the 32-bit checks
     * apply.
     */
    @JvmStatic
    fun hasNoParsingExtra(parsingResult: ParsingResult): Boolean {
        val is64Bit = parsingResult.apkRiskInfo.is64Bit
        // "0" gives true, while "1", null or "" give false. So a parse that did not report the
        // flag never triggers the 32-bit checks.
        return !is64Bit.isNullOrEmpty() && is64Bit != "1"
    }

    /**
     * Guide page type 3 sends the user to the market instead of a plain 32-bit warning.
     */
    @JvmStatic
    fun isSpecialGuidePage(result: GuideResult?): Boolean {
        // A null result, config or page type gives false.
        return result?.guideConfig?.guidePageType == 3
    }

    /**
     * The guide result a page works with for the guide fetch [state]: the server's result, or, when
     * the fetch failed (offline, timeout, server error), the local default page (type 6, empty
     * content) so the page still shows and the install can go on; null while loading. The package
     * and caller only go to the log.
     */
    @JvmStatic
    fun buildGuideResult(state: GuideState?, pkgName: String?, callingPackage: String?): GuideResult? {
        // The three result-bearing states are tested before the fetch-state case, so a state
        // matching one of them never falls through to the default page.
        val result = when (state) {
            is HasGuide -> state.result
            is CachedResultState -> state.result
            is NoGuide -> state.guideResult
            is GuideFetchState -> GuideResult().apply {
                // Empty content plus page type 6 make up the local default page. Every other field
                // keeps its GuideResult default.
                guideContent = GuideContent()
                guideConfig = GuideConfig().apply { guidePageType = 6 }
            }
            else -> null
        }
        // Logging only; the package and caller have no effect on the result.
        AppLog.debug("GuideResultHelper", "buildGuideResult pkg=$pkgName caller=$callingPackage state=${state?.javaClass?.simpleName}")
        return result
    }
}
