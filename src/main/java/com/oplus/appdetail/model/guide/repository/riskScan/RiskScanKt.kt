/*
 * Turns external jump parameters and a server GuideResult into a RiskScanInfo. App identity goes
 * into ApkInfo2, guide settings go into RiskScanConfig, and device-side checks append ClientRisk
 * entries in a fixed order. getScanDelay reads the resulting delay back and falls back to 0 when
 * any part is missing.
 */
package com.oplus.appdetail.model.guide.repository.riskScan

import android.net.Uri
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.modelv2.helper.NetworkStateHelper
import app.common.util.AppLog
import app.detail.support.RootAppDetector

fun buildScanResult(extJumpParam: ExtJumpParam, guideResult: GuideResult): RiskScanInfo? {
    val packageUri = extJumpParam.packageUri
    // Without a package URI no scan info is built, so callers must handle null.
    if (packageUri.isNullOrEmpty()) return null
    val uri = Uri.parse(packageUri)
    val appVerCode = extJumpParam.appVerCode?.toIntOrNull() ?: 0
    val apkInfo = ApkInfo2(
        extJumpTag = extJumpParam.extJumpTag,
        packageUri = uri,
        channelPkg = extJumpParam.channelPkg,
        pkg = extJumpParam.pkg,
        appName = extJumpParam.appName,
        appSign = extJumpParam.apkSignature,
        verCode = appVerCode,
    )
    val guideCfg = guideResult.guideConfig
    // scanTime may be fractional and is truncated, then multiplied by 1000 to get milliseconds:
    // "2.7" gives 2, then 2000. A missing or unparseable value gives 0.
    val riskScanConfig = RiskScanConfig(
        experimentId = guideCfg?.experimentId ?: "",
        delayTimeForScanResult = guideCfg?.scanTime?.toBigDecimalOrNull()?.toInt()?.times(1000) ?: 0,
        shieldConfigStr = guideCfg?.shieldWarning ?: "",
        riskDtos = guideResult.riskDtoList,
        newICPStyle = guideResult.notFiledSplitter == "1"
    )
    AppLog.debug("ScanInfo", riskScanConfig.toString())
    val clientRisks = mutableListOf<ClientRisk>()
    // Any non-empty type returned by RootAppDetector adds ROOT_APP.
    val rootType = RootAppDetector.findRootAppType(apkInfo.channelPkg,  apkInfo.pkg,  appVerCode);
    if (rootType.isNullOrEmpty().not()){
        clientRisks.add(ClientRisk.ROOT_APP)
    }
    if (!NetworkStateHelper.isNetworkAvailable()) {
        clientRisks.add(ClientRisk.SAFE_GUARD_ON_NO_NET)
    }
    // Any value other than "1", including null, is treated as 32-bit.
    if (extJumpParam.is64Bit != "1") {
        clientRisks.add(ClientRisk.APK_32BIT)
    }
    if (guideCfg?.showWarning == "1000") {
        clientRisks.add(ClientRisk.APK_SIGNATURE_INCOMPATIBLE)
    }
    return RiskScanInfo(
        apkInfo = apkInfo,
        riskScanConfig = riskScanConfig,
        clientRisks = clientRisks
    )
}

/**
 * 获取扫描结果的延迟时间（毫秒）
 */
public fun getScanDelay(scanInfo: RiskScanInfo?): Long = scanInfo?.riskScanConfig?.delayTimeForScanResult?.toLong() ?: 0L
