/*
 * Runs a risk scan for one app and shares its progress with observers through LiveData. startScan
 * builds a RiskRepository from the given ScanInfo and collects its scan flow in viewModelScope. A
 * ScanFailure emission is published at once and starts a cycling scan-status text on scanItem. Any
 * other state waits for that text to finish, decides whether the app should be controlled, holds
 * for the minimum scan time and is then published. The query methods read the latest published
 * ScanState or the repository, so they report null or false until startScan has run.
 */
package com.oplus.appdetail.model.guide.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.experiment.ExperimentConfig
import com.oplus.appdetail.model.external.AppSecurityControl
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.guide.repository.riskScan.RiskRepository
import com.oplus.appdetail.model.guide.repository.riskScan.RiskUtils
import com.oplus.appdetail.model.guide.repository.riskScan.ScanFailure
import com.oplus.appdetail.model.guide.repository.riskScan.ScanInfo
import com.oplus.appdetail.model.guide.repository.riskScan.ScanResult
import com.oplus.appdetail.model.guide.repository.riskScan.ScanState
import com.oplus.appdetail.model.guide.repository.riskScan.risk.RiskItem
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.LogUtil
import config.FeatureSwitch

class RiskViewModel : ViewModel() {

    companion object {
        private const val TAG = "RiskViewModel"

        /**
         * Each scan-status line stays visible this long, so the whole animation lasts 750 ms times
         * the number of entries in risk_items.
         */
        private const val MIN_SHOW_SCAN_TEXT_TIME = 1 * 750L
    }

    private val scanResult: MutableLiveData<ScanState> = MutableLiveData()

    private val scanItem: MutableLiveData<String> = MutableLiveData()

    /**
     * A new repository is created on each startScan call; while this is null, the
     * repository-backed queries report false or fall back to the unfiltered risks.
     */
    private var repository: RiskRepository? = null

    /**
     * Set true when the scan flow starts, and cleared only after the final state has been
     * published.
     */
    private var scanning = false

    var scanStartTime = 0L
        private set

    val isAppShouldBeControlled: Boolean
        get() = appShouldBeControlled

    private var appShouldBeControlled = false

    /**
     * When special risks are enabled, special risks are dropped and null entries are kept;
     * otherwise every scan risk is returned unchanged.
     */
    fun getRisks(): List<RiskItem?>? {
        return repository?.takeIf { it.isSpecialRiskEnabled() }?.let {
            scanRisks?.filterNot { it != null && RiskUtils.isSpecialRisk(it) }
        } ?: scanRisks
    }

    fun isScanComplete(): Boolean {
        return repository?.isScanComplete() == true
    }

    /**
     * Returns null whenever special risks are disabled, even if the list holds special risks.
     */
    fun findFirstRisk(): RiskItem? {
        return scanRisks?.firstOrNull { repository?.isSpecialRiskEnabled() == true && it != null && RiskUtils.isSpecialRisk(it) }
    }

    /**
     * Suspends until every status line has been shown; the strings are built on IO, but scanItem
     * is set on the collecting dispatcher.
     */
    private suspend fun updateScanItem() {
        flow {
            val context = AppUtil.getAppContext()
            val resources = context.resources
            val append = if (FeatureSwitch.isEnabled()) {
                resources.getString(R.string.risk_scan_status_text_with_disk)
            } else {
                resources.getString(R.string.scanning_virus_and_ads)
            }
            val animationItem = resources.getStringArray(R.array.risk_items)
            for (item in animationItem) {
                emit(append + item)
                delay(MIN_SHOW_SCAN_TEXT_TIME)
            }
        }.flowOn(Dispatchers.IO).collect {
            scanItem.value = it
        }
    }

    fun getScanItem(): MutableLiveData<String> = scanItem

    fun getScanResultLiveData(): MutableLiveData<ScanState> = scanResult

    val scanState: ScanState?
        get() = scanResult.value

    fun hasRepositoryResult(): Boolean {
        return repository?.hasResult() == true
    }

    fun hasApkParsingError(): Boolean {
        val scanRisks = scanRisks ?: return false
        return scanRisks.any { it?.getRiskName() == "Android.Riskware.AppDetailNet.ApkParsingError" }
    }

    fun isScanning() = scanning

    /**
     * Returns null when no scan has started; param must not be null because of the !! operator.
     */
    fun handleRisks(risks: List<RiskItem>, param: ExtJumpParam?): Unit? {
        return repository?.handleRisks(risks, param!!)
    }

    fun setAppShouldBeControlled(appControlled: Boolean) {
        appShouldBeControlled = appControlled
    }

    fun startScan(scanResultInfo: ScanInfo?, customerLimitTime: Long) {
        scanResultInfo ?: return
        viewModelScope.launch {
            repository = RiskRepository(scanResultInfo)
            var scanUpdateJob: Job? = null
            repository?.startScan()
                ?.onStart {
                    this@RiskViewModel.scanning = true
                    scanStartTime = System.currentTimeMillis()
                }
                ?.collect {
                    if (it is ScanFailure) {
                        scanResult.value = it
                        // This job is a child of the outer launch, so the later join waits for the
                        // whole status animation.
                        scanUpdateJob = launch {
                            updateScanItem()
                        }
                    } else {
                        // If a failure was seen first, publishing the final state waits here until
                        // the status text has gone through all its items.
                        scanUpdateJob?.join()
                        val isAppControlSupported = withContext(Dispatchers.IO) {
                            AppSecurityControl.isAppControlSupported()
                        }
                        LogUtil.log(
                            TAG,
                            "on scanFinish isAppControlSupported = $isAppControlSupported"
                        )
                        // Control needs platform support, a complete scan, and either the new mode
                        // style experiment or the feature switch.
                        setAppShouldBeControlled(isAppControlSupported && isScanComplete() && (ExperimentConfig.useNewModeStyle() || FeatureSwitch.isEnabled()))

                        LogUtil.log(
                            TAG,
                            "on scanFinish appShouldBeControlled=$isAppShouldBeControlled"
                        )
                        val delayTime = System.currentTimeMillis() - scanStartTime
                        // Keep the scanning state visible for at least the configured minimum time
                        val totalTime = max(0L, max(customerLimitTime, scanResultInfo.getScanConfig().getMinScanTime() - delayTime))
                        LogUtil.log(TAG, "startScan scanTime=$delayTime,delay=$totalTime")
                        delay(totalTime)
                        scanResult.value = it
                        scanning = false
                    }
                }
        }
    }

    /**
     * Only a ScanResult carries risks, so a failure or a missing state yields null.
     */
    val scanRisks: List<RiskItem?>?
        get() = ((scanResult.value as? ScanResult)?.mRisks)
}
