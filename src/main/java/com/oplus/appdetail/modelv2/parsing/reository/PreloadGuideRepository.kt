/*
 * Gathers what is needed before guidance is shown for a parsed APK. It computes the APK digest,
 * builds a guide request from the parse and jump parameters, and loads guide state while the
 * portal experiment config is fetched in parallel on the IO dispatcher. request returns a
 * PreloadResult holding the last guide state, the experiment config and the digest.
 */
package com.oplus.appdetail.modelv2.parsing.reository

import app.common.util.AppLog
import app.installer.ApkInfo2
import app.installer.ApkRiskInfo
import app.safeguard.SafeguardSwitchManager
import app.stat.ParsingEventStat
import com.heytap.cdo.security.domain.expgray.ConfigResult
import com.oplus.appdetail.model.experiment.ExperimentManager
import com.oplus.appdetail.model.guide.repository.netrequest.GuideRepository
import com.oplus.appdetail.model.guide.repository.netrequest.GuideRequestParamHelper
import com.oplus.appdetail.modelv2.helper.NetworkStateHelper
import com.oplus.appdetail.modelv2.parsing.ParsingExtJumpParam
import guidestate.GuideState
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class PreloadGuideRepository {
    suspend fun request(apkParsingInfo: ApkInfo2, apkRiskInfo: ApkRiskInfo, parsingExtJumpParam: ParsingExtJumpParam) = coroutineScope {
        val apkPath = apkParsingInfo.apkPath
        // The digest is "" when the APK path is null or empty, and a track error is reported in
        // that case. It is null when calculateApkDigest returns a failed Result.
        val apkDigest = if (apkPath.isNullOrEmpty()) {
            ParsingEventStat.reportTrackError(parsingExtJumpParam.installTrackId, "apk path empty", -1)
            ""
        } else {
            GuideRequestParamHelper.calculateApkDigest(apkPath, parsingExtJumpParam.installTrackId).getOrNull()
        }
        AppLog.debug("appdetail_parsing", "apkDigest=$apkDigest")
        // request guide/config data
        val guideReqParam = GuideRequestParamHelper.transferToRequestParam(parsingExtJumpParam, apkParsingInfo, apkRiskInfo, apkDigest)
        // The safeguard switch is sent as "1" when it is on and as "0" otherwise.
        guideReqParam.safeGuardSwitch = if (SafeguardSwitchManager.isSafeguardOn()) "1" else "0"
        // experiment config is requested in parallel with the guide request
        val experimentDeferred: Deferred<ConfigResult?> = async(Dispatchers.IO) {
            ExperimentManager.requestPortalExperiments().getOrNull()
        }
        // guide/config data
        val guideRepository = GuideRepository()
        // Only the last state emitted by the flow is kept, and it stays null if the flow emits
        // nothing.
        var requestState: GuideState? = null
        guideRepository.loadDataFlow(
            guideReqParam,
            isNetworkAvailable = NetworkStateHelper.isNetworkAvailable(),
            isPreload = true,
        ).collect { guideState: GuideState ->
            requestState = guideState
        }
        // Awaited only after the guide flow has finished collecting, so the experiment request
        // overlaps the guide load.
        val experimentsResult = experimentDeferred.await()
        PreloadResult(requestState, experimentsResult, apkDigest)
    }
}
