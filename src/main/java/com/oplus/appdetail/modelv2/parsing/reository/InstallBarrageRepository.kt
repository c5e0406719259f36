/*
 * Chooses the barrage state for a parsed APK by walking an ordered chain of checks and returning
 * the first state that applies. A parsing error in the guide result wins first. Next, installed
 * versions of the mapped union game package, or else of the APK's own package, are compared with
 * the APK and market versions. Then, for results without parsing extras, the 32-bit list and
 * activation state decide, and last, channel rules may block system install. Every return except
 * the final completion reports a reason code through one helper, and the 32-bit checks also write
 * flags into the caller's statMap.
 */
package com.oplus.appdetail.modelv2.parsing.reository

import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.entrance.ChannelConfigSp
import com.oplus.appdetail.model.entrance.ChannelWhiteListHelper
import com.oplus.appdetail.modelv2.helper.GuideResultHelper
import com.oplus.appdetail.modelv2.parsing.ParsingExtJumpParam
import com.oplus.appdetail.modelv2.parsing.ParsingResult.ParsingSafeComplete
import com.oplus.appdetail.modelv2.parsing.ParsingResult.GuideMarket64BitPkg
import com.oplus.appdetail.modelv2.parsing.ParsingResult.AppDetailParsingErr
import com.oplus.appdetail.modelv2.parsing.ParsingResult.LowVersion
import com.oplus.appdetail.modelv2.parsing.ParsingResult.NewerVersion
import com.oplus.appdetail.modelv2.parsing.ParsingResult.NoPermission
import com.oplus.appdetail.modelv2.parsing.ParsingResult.NotInstalled
import com.oplus.appdetail.modelv2.parsing.ParsingResult.SameVersion
import com.oplus.appdetail.modelv2.parsing.ParsingResult.Unsupported
import com.oplus.appdetail.modelv2.parsing.ParsingResult.UnionGameLowVersion
import com.oplus.appdetail.modelv2.parsing.ParsingResult.UnionGameNewVersion
import com.oplus.appdetail.modelv2.parsing.ParsingResult.UnionGameSameVersion
import ce.Sys32BitHelper
import app.common.util.AppLog
import app.stat.ParsingEventStat
import app.installer.ParsingResult

/**
 * Keeps no state but the log tag, so each call reads installed versions afresh from the device.
 */
class InstallBarrageRepository {

    private val tag = "InstallBarrageRepository"

    /**
     * Sends the reason code together with the elapsed parsing time, the fixed "guide_request"
     * label and the install track id, so each decided state leaves exactly one report.
     */
    private fun reportGuideStat(
        statMap: HashMap<String, String>,
        code: String,
        parseExtParam: ParsingExtJumpParam
    ) {
        ParsingEventStat.reportParsingResult(
            statMap, code, parseExtParam.elapsedTime,
            "guide_request", parseExtParam.installTrackId
        )
    }

    /**
     * Decides which barrage state to show for a parsed APK, based on the guide result,
     * the installed versions of the app or its union game package and the 32-bit support state.
     * The reason code of each decided state is reported into [statMap].
     *
     * @param parsingResult The completed parsing with APK info.
     * @param result The server guide result, or null.
     * @param statMap Statistics map to populate for reporting.
     * @param parseExtParam Parsing parameters.
     * @param jumpBrowser Passed on to the version and completion states.
     * @return The state to show.
     */
    fun resolveInstallAction(
        parsingResult: ParsingResult,
        result: GuideResult?,
        statMap: HashMap<String, String>,
        parseExtParam: ParsingExtJumpParam,
        jumpBrowser: Boolean,
    ): com.oplus.appdetail.modelv2.parsing.ParsingResult {

        // An APK error from the server overrides every version and channel check below.
        val apkError = GuideResultHelper.findApkParsingError(result)
        if (apkError != null) {
            reportGuideStat(statMap, "8", parseExtParam)
            return AppDetailParsingErr(apkError)
        }

        val context = AppUtil.getAppContext()
        val appPkgName = GuideResultHelper.getPackageName(parsingResult)

        val installedVerCode = AppUtil.getAppVersionCode(context, appPkgName)
        val installedVerName = AppUtil.getAppVersionName(context, appPkgName)
        // Without union game info the package name is empty, so the lookups below find nothing for
        // it.
        val marketUnionGamePkg = result?.guideConfig?.unionGameAppInfo?.pkgName ?: ""
        val installedUnionGameVerCode = AppUtil.getAppVersionCode(context, marketUnionGamePkg)
        val installedUnionGameVerName = AppUtil.getAppVersionName(context, marketUnionGamePkg)
        // A missing or non-numeric version code becomes 0, so any installed version with a
        // positive code counts as newer.
        val apkVerCode = parsingResult.apkInfo.versionCode?.toIntOrNull() ?: 0
        val apkVerName = parsingResult.apkInfo.versionName
        val marketUnionGameVersion = result?.guideConfig?.unionGameAppInfo?.verCode ?: 0L
        val isUnionGame = result?.guideConfig?.isUnionGame ?: false

        AppLog.warn(
            tag,
            "installedVerCode: $installedVerCode, installedVerName: $installedVerName, apkVerCode: $apkVerCode, apkVerName: $apkVerName"
        )

        AppLog.info(
            tag,
            """
            unionGameAppInfo = ${result?.guideConfig?.unionGameAppInfo}
            installedVerCode = $installedVerCode,
            installedVerName = $installedVerName,
            marketUnionGamePkg = $marketUnionGamePkg,
            当前本地安装的包: appPkgName = $appPkgName,
            服务端下发的联运游戏映射的安装包名: marketUnionGamePkg = $marketUnionGamePkg,
            installedUnionGameVerCode = $installedUnionGameVerCode,
            installedUnionGameVerName = $installedUnionGameVerName,
            marketUnionGameVersion = $marketUnionGameVersion,
            apkVerCode = $apkVerCode,
            apkVerName = $apkVerName,
            isUnionGame = $isUnionGame
        """.trimIndent()
        )

        // The checks below treat -1 as "not installed". This branch needs both an installed union
        // game and the server flag. If no case matches, it falls through to the 32-bit and channel
        // checks. For example, installed 9, APK 10 and market 8 match nothing.
        if (installedUnionGameVerCode != -1 && isUnionGame) {
            when {
                installedUnionGameVerCode > apkVerCode -> {
                    reportGuideStat(statMap, "6", parseExtParam)
                    return UnionGameLowVersion(installedUnionGameVerName)
                }

                installedUnionGameVerCode == apkVerCode -> {
                    reportGuideStat(
                        statMap,
                        "5",
                        parseExtParam
                    )
                    return UnionGameSameVersion(jumpBrowser)
                }

                // Reached only when the installed version is below the APK's. For example,
                // installed 5, APK 10 and market 8 give 5 < 8, so the market version name is
                // shown, falling back to the installed name.
                installedUnionGameVerCode < marketUnionGameVersion -> {
                    reportGuideStat(statMap, "7", parseExtParam)
                    val unionGameVerName: String =
                        result?.guideConfig?.unionGameAppInfo?.verName ?: installedUnionGameVerName
                    return UnionGameNewVersion(jumpBrowser, unionGameVerName)
                }
            }

        } else {
            when {
                // For example, installed 12 and APK 10 report code "2" and show the installed
                // name.
                installedVerCode > apkVerCode && installedVerCode != -1 -> {
                    reportGuideStat(statMap, "2", parseExtParam)
                    return LowVersion(installedVerName)
                }

                // Equal codes alone are not enough: the version names must also match. If they
                // differ, this falls through.
                installedVerCode == apkVerCode && installedVerName != null && apkVerName == installedVerName -> {
                    reportGuideStat(
                        statMap,
                        "1",
                        parseExtParam
                    )
                    return SameVersion(jumpBrowser)
                }
            }
        }

        // The 32-bit checks apply only to results without parsing extras; all others go straight
        // to the channel check.
        if (GuideResultHelper.hasNoParsingExtra(parsingResult)) {
            // "1" means the package is installed with a positive version code, so both a missing
            // package and a code of 0 give "0".
            val installedType = if (installedVerCode > 0) "1" else "0"
            val in32BitList = Sys32BitHelper.isIn32BitList(appPkgName)
            statMap["inSys32BitList"] = if (in32BitList) "1" else "0"

            // Packages outside the 32-bit list report code "4" and end here, with the special
            // guide page taking priority.
            if (!in32BitList) {
                reportGuideStat(statMap, "4", parseExtParam)
                if (GuideResultHelper.isSpecialGuidePage(result)) {
                    return GuideMarket64BitPkg(installedType)
                }
                return NotInstalled
            }

            // In the list but inactive also reports "4". In the list and active skips ahead to the
            // channel check.
            val toAnticipation = Sys32BitHelper.isSys32BitActive()
            statMap["sys32BitActiveStatus"] = if (toAnticipation) "1" else "0"
            if (!toAnticipation) {
                reportGuideStat(statMap, "4", parseExtParam)

                if (GuideResultHelper.isSpecialGuidePage(result)) {
                    return GuideMarket64BitPkg(installedType)
                }

                // A null display flag is treated as "0", which yields NoPermission. Only "1"
                // yields NewerVersion.
                val bit32Display = result?.bit32Display ?: "0"
                val is32bitRiskOn = bit32Display == "1"
                statMap["install_32bit_display"] = bit32Display
                return if (is32bitRiskOn) NewerVersion else NoPermission
            }
        }


        // Blocked only when no browser jump is set, the channel status check fails, the channel is
        // always allowed (op mode MODE_ALLOWED), the channel is off the whitelist (null is checked
        // as "") and the request is not from the package installer.
        var disableSystemInstall = false
        if (!jumpBrowser && !ChannelWhiteListHelper.getChannelStatus(parseExtParam.channelPkg)) {
            if (parseExtParam.isOpModeDefault() &&
                !ChannelConfigSp.isInWhiteList(parseExtParam.channelPkg ?: "") &&
                !parseExtParam.isFromPackageInstaller()
            ) {
                disableSystemInstall = true
            }
        }

        // A blocked channel reports code "9".
        if (disableSystemInstall) {
            reportGuideStat(statMap, "9", parseExtParam)
            return Unsupported
        }

        // The default state sends no reason code.
        return ParsingSafeComplete(jumpBrowser)

    }
}
