/*
 * Models each state a package-parsing flow can report: loading and idle, a safe completion, a risk
 * error carrying a RiskDto, permission and support failures, and comparisons of installed and
 * market versions. Singleton objects mark states without data, while data classes carry the flag,
 * version name or install type the handler needs.
 */
package com.oplus.appdetail.modelv2.parsing

import com.heytap.cdo.security.domain.pellenix.RiskDto

sealed class ParsingResult {
    object ParsingLoading : ParsingResult()

    object ParsingIdle : ParsingResult()

    data class ParsingSafeComplete(val jumpBrowser: Boolean) : ParsingResult()

    data class AppDetailParsingErr(val riskDto: RiskDto) : ParsingResult()

    // 非法安装
    object NoPermission : ParsingResult()

    // 不支持的安装包，无法解析
    object Unsupported : ParsingResult()

    /**
     * 和市场包版本一致
     */
    data class SameVersion(val jumpBrowser: Boolean) : ParsingResult()

    object NotInstalled : ParsingResult()

    /**
     * 比市场包版本低
     */
    data class LowVersion(val installedVerName: String) : ParsingResult()

    /**
     * 联运游戏版本比市场包版本低
     */
    data class UnionGameLowVersion(val installedVerName: String) : ParsingResult()

    /**
     * 联运游戏版本信息不变
     */
    data class UnionGameSameVersion(val jumpBrowser: Boolean) : ParsingResult()

    /**
     * 联运游戏版本更新
     */
    data class UnionGameNewVersion(
        val jumpBrowser: Boolean,
        val marketUnionGameVerName: String
    ) : ParsingResult()

    object NewerVersion : ParsingResult()

    data class GuideMarket64BitPkg(val installType: String) : ParsingResult()

    fun isPassed(): Boolean {
        /**
         * Every state except ParsingIdle and ParsingSafeComplete counts as passed, including
         * ParsingLoading.
         */
        return this !is ParsingIdle && this !is ParsingSafeComplete
    }
}
