/*
 * Turns a GuideRequestParam into a NetworkRequest2 for the audit host's package query path, with
 * query params, headers and the param's extJumpTag as the request tag. Some values are not taken
 * from the param but looked up at build time: the installed version of the same package, the open
 * id, the SSO id, the welfare switch code and the replaced patch package list. Optional headers
 * are added only when their values are non-empty, and the safe-guard params only when that mode is
 * on.
 */
package com.oplus.appdetail.model.guide.repository.netrequest

import app.appeal.EnvConfig
import app.dorreria.DorreRiaSwitchHelper
import com.nearme.common.util.AppUtil
import com.nearme.common.util.OpenIdHelper
import com.oplus.appdetail.common.loader.network.NetworkRequest2
import com.oplus.appdetail.model.guide.repository.identity.LoginManager
import com.oplus.appdetail.model.patch.PatchFrequencyManager

object PkgQueryRequestFactory {
    fun buildQueryRequest(
        extJumpParam: GuideRequestParam
    ): NetworkRequest2 {
        return NetworkRequest2.Builder().apply {
            setHost(EnvConfig.getAuditHost())
            setPath("/api/queryPkgByName/v1")
            addParam("channelPkg", extJumpParam.channelPkg)
            addParam("pkg", extJumpParam.pkg)
            addParam("appVerCode", extJumpParam.appVerCode)
            addParam("safeRecommendSwitch", extJumpParam.safeRecommendSwitch)
            // Version of the target package as installed on this device, sent as a string next to
            // the APK's appVerCode.
            val installedVersionCode = AppUtil.getAppVersionCode(
                AppUtil.getAppContext(), extJumpParam.pkg
            ).toString()
            addParam("installedAppVerCode", installedVersionCode)
            addParam("appName", extJumpParam.appName)
            addParam("is64Bit", extJumpParam.is64Bit)
            // Example: an installTrackId of "abc" gives "1"; null or "" gives "0".
            addParam("isFullDecouple", if (!extJumpParam.installTrackId.isNullOrEmpty()) "1" else "0")
            addHeader("id", OpenIdHelper.getOpenId())

            if (!extJumpParam.mkAppVersion.isNullOrEmpty()) {
                addHeader("mkappversion", extJumpParam.mkAppVersion)
            }

            if (!extJumpParam.headerMD5.isNullOrEmpty()) {
                addHeader("md5Header", extJumpParam.headerMD5)
            }

            // checkSign is sent only for a non-empty signature, while apkSignature itself is
            // passed to addParam every time.
            if (!extJumpParam.apkSignature.isNullOrEmpty()) {
                addParam("checkSign", "1")
            }
            addParam("apkSignature", extJumpParam.apkSignature)

            // Outside safe-guard mode, the switch, batch and time params are left out of the
            // request entirely.
            if (extJumpParam.isSafeGuardMode) {
                addParam("safeGuardSwitch", extJumpParam.safeGuardSwitch)
                addParam("notifyBatch", extJumpParam.notifyBatch)
                addParam("notifyTime", extJumpParam.notifyTime)
            }

            addParam("userId", LoginManager.getSsoId())
            addParam("welfareSwitch", DorreRiaSwitchHelper.getSwitchStateCode())
            addParam("patchPkgList", PatchFrequencyManager.getReplacedPackages())

            // APK feature code of the calculation file
            addParam("apkDigest", extJumpParam.apkDigest)
            addParam("easyMode", extJumpParam.easyMode)

            setTag(extJumpParam.extJumpTag)
        }.build()
    }
}
