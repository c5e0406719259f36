/*
 * Builds string keys of the form key_label_package_installType from a JumpTarget and a package
 * name. The builders that take an external jump tag first read the install type from the common
 * stat values stored under that tag, under the field "ext_install_type". An empty or null tag
 * yields an empty string instead of a key. The finish and cancel builders take the package name
 * and install type straight from their parameter objects instead.
 */
package com.oplus.appdetail.model.external

import android.text.TextUtils
import app.stat.CdoStatManager
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.oplus.appdetail.model.cancel.CancelInstallExtParam
import com.oplus.appdetail.model.finish.JumpLaunchState
import com.oplus.appdetail.model.guide.repository.ExtJumpParam

object JumpUrlBuilder {

    /**
     * 从外部跳转Tag构建key
     * @param extJumpTag 外部跳转携带的Tag
     * @param appPkg APK包名
     */
    fun buildKeyFromTag(extJumpTag: String?, appPkg: String?, moduleTag: JumpTarget): String {
        // Short-circuits before any stat lookup, so an absent tag never produces a partial key.
        if (TextUtils.isEmpty(extJumpTag)) return ""
        val installTypeStr = CdoStatManager.getCommonStatValue(extJumpTag, "ext_install_type")
        // A null package becomes empty, giving for example "1000_YH__2" for DownloadModuleTag with
        // install type "2".
        return buildInstallKey(moduleTag, appPkg ?: "", installTypeStr)
    }

    fun buildInstallKey(moduleTag: JumpTarget, appPkg: String, installType: String): String {
        // For DownloadModuleTag, package "a.b" and install type "2" this yields "1000_YH_a.b_2".
        return "${moduleTag.key}_${moduleTag.label}_$appPkg" + "_${installType}"
    }

    fun buildReplaceKey(extJumpTag: String?, appPkg: String?): String {
        if (TextUtils.isEmpty(extJumpTag)) return ""
        val installTypeStr = CdoStatManager.getCommonStatValue(extJumpTag, "ext_install_type")
        return buildInstallKey(RankJumpTarget, appPkg ?: "", installTypeStr)
    }

    fun buildInstallStatKey(extJumpTag: String?, appPkg: String?, startAppCallPkg: String?): String {
        if (TextUtils.isEmpty(extJumpTag)) return ""
        val installTypeStr = CdoStatManager.getCommonStatValue(extJumpTag, "ext_install_type")
        // Only the exact value "1012" selects C4StatEntry; any other value, including null,
        // selects InstalledJumpTargetI6.
        val moduleTag = when (startAppCallPkg) {
            "1012" -> C4StatEntry
            else -> InstalledJumpTargetI6
        }
        return buildInstallKey(moduleTag, appPkg ?: "", installTypeStr)
    }

    fun buildGuideKey(guideResult: GuideResult?, param: ExtJumpParam?): String {
        // Either argument missing returns an empty string rather than a key.
        if (guideResult == null || param == null) return ""
        val pageType = guideResult.guideConfig.guidePageType
        val installTypeStr = CdoStatManager.getCommonStatValue(param.extJumpTag, "ext_install_type")
        // The target is built per call from the guide page type, so the key's leading parts vary
        // with the guide configuration.
        return buildInstallKey(IndexedJumpTarget(pageType), param.pkg ?: "", installTypeStr)
    }

    fun buildFinishKey(moduleTag: JumpTarget, finishParamHelper: JumpLaunchState): String {
        // Same layout as buildInstallKey, but the package and install type come from the launch
        // state's ext and track params.
        return "${moduleTag.key}_${moduleTag.label}_${finishParamHelper.extParam.pkgName}_" + "${finishParamHelper.trackParam.installType}"
    }

    fun buildCancelInstallKey(moduleTag: JumpTarget, extCancelInstallExtParam: CancelInstallExtParam, installType: String): String {
        return "${moduleTag.key}_${moduleTag.label}_${extCancelInstallExtParam.pkgName}_" + installType
    }
}
