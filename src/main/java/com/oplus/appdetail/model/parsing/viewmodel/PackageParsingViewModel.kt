/*
 * Parses a package's details into a guide request and holds the resulting guide state for the
 * screen. loadData first builds guideIntent on the IO dispatcher, then turns the parsed info into
 * request params, refreshes network state and collects GuideRepository's flow into resultLiveData
 * through ResultCollector. guideResult, bit32Display and isSpecialGuideType read the latest
 * LiveData value, so they fall back to defaults until a state carrying a result arrives.
 * parsingResult is not assigned here; packageName, buildDisplayName and isRiskCheckRequired return
 * empty or false while it is null.
 */
package com.oplus.appdetail.model.parsing.viewmodel

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.heytap.cdo.security.domain.pellenix.GuideResult
import app.detail.util.BrandUtils
import com.oplus.appdetail.install.AppInstallManager
import com.oplus.appdetail.model.guide.repository.netrequest.GuideRepository
import com.oplus.appdetail.model.guide.repository.netrequest.GuideRequestParamHelper
import com.oplus.appdetail.model.guide.repository.netrequest.NetWorkRepository
import com.oplus.appdetail.modelv2.parsing.ParsingExtJumpParam
import com.oplus.appdetail.modelv2.parsing.reository.PackageParsingRepository.Companion as MemberAppRegistry
import app.installer.ApkInfo2 as ApkParsingInfo
import app.installer.ApkRiskInfo
import app.installer.OperationResult as InstallStatus
import app.installer.ParsingResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.common.util.AppLog as LogUtil
import app.stat.ParsingEventStat as ParsingMonitor
import guidestate.CachedResultState as GuideContentEvent
import guidestate.HasGuide as GuideResultEvent
import guidestate.GuideState
import app.safeguard.SafeguardSwitchManager as FeatureSwitch

class PackageParsingViewModel(
    val parsingExtJumpParam: ParsingExtJumpParam
) : ViewModel() {

    val resultLiveData = MutableLiveData<GuideState>()
    var parsingResult: ParsingResult? = null
    var startTime: Long = 0L
    private val networkRepo by lazy { NetWorkRepository() }
    var guideIntent: Intent? = null
    val pendingParams: HashMap<String, String> = HashMap()

    val bit32Display: String
        get() {
            // A null or empty value becomes "0", so callers always get a non-empty string.
            val display = guideResult?.bit32Display.takeUnless { it.isNullOrEmpty() } ?: "0"
            LogUtil.debug("appdetail_PackageParsingViewModel", "bit32Display = $display")
            return display
        }

    /**
     * Returns "" when parsingResult is null.
     */
    fun buildDisplayName(versionName: String? = null): String {
        val info = parsingResult ?: return ""
        // An empty argument counts as absent, so buildDisplayName("") with label "Foo" and parsed
        // version "1.2" gives "Foo(1.2)".
        val version = versionName.takeUnless { it.isNullOrEmpty() } ?: info.apkInfo?.versionName
        return "${info.apkInfo?.appLabel}($version)"
    }

    fun isApkInfoValid(apkInfo: ApkParsingInfo): Boolean {
        val packageName = apkInfo.packageName
        // apkSize must parse as a positive Long, so "0", "abc" or null fail the check.
        val coreFieldsValid = !packageName.isNullOrEmpty() && (apkInfo.apkSize?.toLongOrNull() ?: 0L) > 0L

        if (!coreFieldsValid) {
            LogUtil.debug("appdetail_PackageParsingViewModel", "parsingResult core fields invalid ")
            return false
        }

        // Member apps must carry the current device brand in their package name
        val brandValid = if (packageName in MemberAppRegistry.MEMBER_PACKAGES) {
            // OnePlus is checked before Heytap, and any other brand falls back to "oplus".
            val brandPrefix = when {
                BrandUtils.isOneplusBrand() -> "oneplus"
                BrandUtils.isHeytapBrand() -> "heytap"
                else                   -> "oplus"
            }
            // A substring match anywhere in the package name is enough.
            val brandMatched = packageName?.contains(brandPrefix) == true
            LogUtil.debug("appdetail_PackageParsingViewModel", "brand match result for member app: $brandMatched")
            brandMatched
        } else true

        return coreFieldsValid && brandValid
    }

    fun startInstallParsing(
        intent: Intent,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<InstallStatus>
    ) {
        // All three install calls share installTrackId, which ties the observer and the staging
        // query to the task started here.
        viewModelScope.launch {
            ParsingMonitor.reportPageStat(pendingParams)
            // Resets the base that elapsedTime measures from.
            startTime = System.currentTimeMillis()
            AppInstallManager.startInstallTask(
                intent,
                parsingExtJumpParam.installTrackId,
                parsingExtJumpParam.isFromPackageInstaller()
            )
            AppInstallManager.observeInstallState(
                parsingExtJumpParam.installTrackId,
                lifecycleOwner,
                observer
            )
            AppInstallManager.queryInstallStaging(parsingExtJumpParam.installTrackId)
        }
    }

    val packageName: String get() = parsingResult?.apkInfo?.packageName ?: ""

    /**
     * Only these two state types carry a result, so any other state, or no value yet, gives null.
     */
    val guideResult: GuideResult? get() = when (val state = resultLiveData.value) {
        is GuideResultEvent -> state.result
        is GuideContentEvent -> state.result
        else -> null
    }

    /**
     * Measured from the epoch if startInstallParsing has not run, since startTime starts at 0.
     */
    val elapsedTime: Long get() = System.currentTimeMillis() - startTime

    // True when the 64-bit flag is set and differs from "1"
    val isRiskCheckRequired: Boolean get() {
        // "0" gives true, while "1", "" or null give false.
        return parsingResult?.apkRiskInfo?.is64Bit?.let { it.isNotEmpty() && it != "1" } ?: false
    }

    fun loadData(apkParsingInfo: ApkParsingInfo, apkRiskInfo: ApkRiskInfo): Job {
        // The returned Job lets the caller cancel the load, which also stops the flow collection
        // below.
        return viewModelScope.launch {
            LogUtil.info("appdetail_parsing", "${Thread.currentThread()}")
            // Runs first and suspends on IO, so guideIntent is set before any guide state is
            // posted.
            buildGuideIntent(apkParsingInfo, apkRiskInfo)
            val params = GuideRequestParamHelper.transferToRequestParam(parsingExtJumpParam, apkParsingInfo, apkRiskInfo, null)
            // The request carries the switch as "1" or "0".
            params.safeGuardSwitch = if (FeatureSwitch.isSafeguardOn()) "1" else "0"
            // Refreshes the state before isNetworkAvailable is read on the next line.
            networkRepo.updateNetWorkState()
            // The third argument is fixed to true here, and collect suspends until the flow
            // completes or the job is cancelled.
            GuideRepository().loadDataFlow(params, networkRepo.isNetworkAvailable(), true)
                .collect(ResultCollector(this@PackageParsingViewModel))
        }
    }

    val isSpecialGuideType: Boolean get() {
        val guideType = guideResult?.guideConfig?.getGuidePageType()
        LogUtil.debug("appdetail_PackageParsingViewModel", "guideType = $guideType")
        // Only page type 3 counts; a missing result or config gives false.
        return guideType != null && guideType == 3
    }

    private suspend fun buildGuideIntent(apkParsingInfo: ApkParsingInfo, apkRiskInfo: ApkRiskInfo) {
        withContext(Dispatchers.IO) {
            val uriBuilder = Uri.Builder()
                .scheme("appdetail")
                .authority("details")
                .appendQueryParameter("channelPkg", parsingExtJumpParam.channelPkg)
                .appendQueryParameter("channelName", parsingExtJumpParam.channelName)
                .appendQueryParameter("pkgName", apkParsingInfo.packageName)
                .appendQueryParameter("appName", apkParsingInfo.appLabel)
                .appendQueryParameter("appVersionCode", apkParsingInfo.versionCode)
                .appendQueryParameter("appVersionName", apkParsingInfo.versionName)
                .appendQueryParameter("safeRecommendSwitch", apkParsingInfo.safeRecommendSwitch)
                .appendQueryParameter("is64Bit", apkRiskInfo.is64Bit)
                .appendQueryParameter("appHasLaunch", apkRiskInfo.appHasLaunch)
                .appendQueryParameter("apkSignature", apkRiskInfo.apkSignature)
                .appendQueryParameter("appSize", apkParsingInfo.apkSize)
                .appendQueryParameter("showAutoDeleteApk", apkParsingInfo.showAutoDeleteApk.toString())
                .appendQueryParameter("autoDeleteApkSwitch", apkParsingInfo.autoDeleteApkSwitch.toString())
                .appendQueryParameter("installerVersion", apkParsingInfo.installerVersion)
                .appendQueryParameter("installId", apkParsingInfo.installId)

            if (!apkParsingInfo.apkPath.isNullOrEmpty()) {
                val uri = Uri.fromFile(File(apkParsingInfo.apkPath!!)).toString()
                LogUtil.info("appdetail_parsing", "apkPath=${apkParsingInfo.apkPath},uri=$uri")
                uriBuilder.appendQueryParameter("mPackageUri", uri)
            }

            // The raw path and tracking fields also travel as extras next to the URI.
            val extras = Bundle().apply {
                putString("appFilePath", apkParsingInfo.apkPath)
                putString("installTrackId", parsingExtJumpParam.installTrackId)
                putString("appDetailLaunchCaller", parsingExtJumpParam.launchCaller)
            }

            // Each loadData call replaces the previous intent.
            guideIntent = Intent().apply {
                data = uriBuilder.build()
                LogUtil.info("appdetail_PackageParsingViewModel", "guideIntent data = ${uriBuilder.build()}")
                putExtras(extras)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Because networkRepo is lazy, this creates the repository if it was never used before
        // stopping it.
        networkRepo.stopListening()
    }
}
