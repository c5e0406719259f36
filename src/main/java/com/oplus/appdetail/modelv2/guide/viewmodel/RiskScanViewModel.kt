/*
 * Runs a risk scan for an externally launched guide page and publishes its progress to the UI
 * through two LiveData streams. startScan builds the scan info, creates a RiskRepository and
 * collects its scan flow. A ScanStateDone emission starts a timed run of scan item labels, and the
 * final state is published only after that run, the permission list setup and an app control
 * support check have finished. reportScanResult reads the repository, scanResult and scanDuration
 * that startScan stores, so calling it earlier reports null or default values.
 */
package com.oplus.appdetail.modelv2.guide.viewmodel

import enhance.EnhanceGuideState
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.AppLog
import app.detail.util.AppPermissionUtil
import app.safeguard.SafeguardSwitchManager
import app.stat.GuideStatReporter
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.approveinstall.ApproveInstallManager
import com.oplus.appdetail.model.external.AppSecurityControl
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.guide.repository.riskScan.RiskRepository
import com.oplus.appdetail.model.guide.repository.riskScan.RiskScanInfo
import com.oplus.appdetail.model.guide.repository.riskScan.ScanResult
import com.oplus.appdetail.model.guide.repository.riskScan.ScanState
import com.oplus.appdetail.model.guide.repository.riskScan.ScanStateDone
import com.oplus.appdetail.model.guide.repository.riskScan.buildScanResult
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk
import com.oplus.appdetail.model.guide.repository.riskScan.getScanDelay as scanDelayOf
import com.oplus.appdetail.modelv2.guide.helper.GuideRiskHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart
import kotlin.math.max

class RiskScanViewModel : ViewModel() {

    /**
     * Holds the latest ScanState; riskItems returns risks only while this value is a ScanResult,
     * and null otherwise.
     */
    val scanStateLiveData = MutableLiveData<ScanState>()
    val scanItemLiveData = MutableLiveData<String>()

    var scanResult: RiskScanInfo? = null

    /**
     * Empty string until startScan has created the repository.
     */
    val riskSummary get() = repository?.officialPackageName ?: ""
    val riskItems: List<BaseRisk>? get() = (scanStateLiveData.value as? ScanResult)?.risks

    /**
     * 上报页面扫描状态埋点
     * @param state 扫描流程进入时状态
     * @param extJumpTag 外部埋点标识
     */
    fun reportExtJumpResult(state: EnhanceGuideState?, extJumpTag: String) {
        // Maps the entry state to a stat code: a result is "2", scanning is "3", and any other
        // state, including null, is "1".
        val scanState = when (state) {
            is EnhanceGuideState.ScanResult -> "2"
            is EnhanceGuideState.Scanning -> "3"
            else -> "1"
        }
        GuideStatReporter.reportPageScanState(extJumpTag, scanState)
    }

    /**
     * 上报扫描结果
     * @param result guide引导数据
     * @param extJumpTag 外部埋点标识
     */
    fun reportScanResult(result: GuideResult?, extJumpTag: String) {
        // 1.上报扫描延迟
        val delayTime: Long = scanResult?.riskScanConfig?.delayTimeForScanResult?.toLong() ?: -1L
        val experimentId = scanResult?.riskScanConfig?.experimentId
        GuideStatReporter.reportWaitingTime(extJumpTag, delayTime, scanDuration, experimentId)

        // 2.上报扫描结果
        val risks = riskItems
        // A null or empty risk list goes through the simple report with fixed codes.
        if(risks.isNullOrEmpty()){
            GuideStatReporter.reportScanApkResultSimple(
                extJumpTag,
                "1",
                "",
                repository?.sha256,
                repository?.scanSource ?: 0,
                "10"
            )
        } else {
            val isApproveApp = ApproveInstallManager.isApproveApp(extJumpParam?.pkg)
            // Names and ids are joined from the full risk list, but labels and the maximum level
            // come only from the risks kept after filtering by the package's approve status.
            val filterRisks = GuideRiskHelper.filterRisks(isApproveApp, risks)
            GuideStatReporter.reportScanApkResult(
                extJumpTag, GuideStatReporter.joinRiskNames(risks), GuideStatReporter.joinRiskIds(risks), "",
                result?.notFiledSplitter, repository?.sha256, repository?.scanSource ?: 0,
                GuideStatReporter.joinRiskLabels(filterRisks), GuideStatReporter.maxRiskLevel(filterRisks)
            )
        }
    }

    private var extJumpParam : ExtJumpParam? = null
    private var repository : RiskRepository? = null

    fun startScan(extJumpParam: ExtJumpParam, guideResult: GuideResult?, customLimitTime : Long) {
        this.extJumpParam = extJumpParam
        // The jump parameter is stored even without a guide result, so later reports can still
        // read its package.
        if (guideResult == null) return
        viewModelScope.launch {
            // also() assigns scanResult even when the build returns null, which clears earlier
            // info before the coroutine stops.
            val info = buildScanResult(extJumpParam, guideResult).also { scanResult = it } ?: return@launch
            //上报扫描延迟
            GuideStatReporter.reportScanDelay(
                extJumpParam.extJumpTag,
                info.riskScanConfig.experimentId,
                info.riskScanConfig.delayTimeForScanResult.toLong(),
                guideResult
            )
            with(RiskRepository(info)) {
                repository = this
                var resultJob: Job? = null
                // Prepares permission lists in parallel on Default. Server-provided lists are used
                // when either is non-empty; otherwise the app's required permissions are used. The
                // final state waits for this job.
                val sensitivePermJob = launch(Dispatchers.Default) {
                    val newPermiss = guideResult.guideContent.newPermiss
                    val newSensitivePermiss = guideResult.guideContent.newSensitivePermiss
                    if((!newPermiss.isNullOrEmpty()) || (!newSensitivePermiss.isNullOrEmpty())){
                        AppPermissionUtil.initFromService(newPermiss,newSensitivePermiss)
                    }else{
                        AppPermissionUtil.initPermissionLists(extJumpParam.appRequirePermissions)
                    }
                }
                scanRiskFlow().onStart {
                    lastScanTime = System.currentTimeMillis()
                }.collect {
                    if (it is ScanStateDone) {
                        scanStateLiveData.value = it
                        // The animation length is the largest of customLimitTime, 3000 ms and the
                        // configured scan delay. Example: limit 2000 ms and delay 5000 ms give
                        // 5000 ms.
                        scanDuration = max(
                            customLimitTime,
                            max(defaultScanTime, scanDelayOf(scanResult).toLong())
                        )
                        // The label animation runs as a child coroutine, and return@collect stops
                        // this emission from being published a second time as a final result.
                        resultJob = launch { updateScanItem(scanDuration) }
                        return@collect
                    }
                    // Later emissions wait for the label animation and the permission job, so the
                    // result is not shown before the labels have run through.
                    resultJob?.join()
                    sensitivePermJob.join()
                    // 获取是否可加白的参数
                    isAppControlSupported = withContext(Dispatchers.IO){
                        AppSecurityControl.isAppControlSupported()
                    }
                    AppLog.debug("RiskScanViewModel", "on scanFinish isAppControlSupported = $isAppControlSupported")
                    scanStateLiveData.value = it
                    // The security broadcast is sent, with a copy of the risk list, only when the
                    // published state is a ScanResult.
                    if (scanStateLiveData.value is ScanResult) {
                        riskItems?.let { list ->
                            sendSecurityBroadcast(list.toList(), extJumpParam)
                        }
                    }
                }
            }
        }
    }

    // 上次扫描时间
    private var lastScanTime = 0L
    // 本次扫描预估时间
    private var scanDuration = defaultScanTime
    // 是否允许加白(默认为false,不允许加白)
    private var isAppControlSupported : Boolean = false

    // 更新扫描内容列表
    private suspend fun updateScanItem(totalTime: Long) {
        flow {
            val isStrict = SafeguardSwitchManager.isSafeguardStrict()
            val scanArray = AppUtil.getAppContext().resources.getStringArray(R.array.depth_scan_items)
            // Each label gets an equal share of the total time. Example: 3000 ms over 6 items
            // gives 500 ms per item.
            val delay = totalTime / scanArray.size
            AppLog.debug("RiskScanViewModel","scanTotalTime = $totalTime, each item delay = $delay")
            scanArray.forEach {
                // In strict mode the bare item is shown; otherwise the scanning prefix string
                // comes first.
                if (isStrict) {
                    emit(it)
                } else {
                    emit(AppUtil.getAppContext().getString(R.string.scanning_virus_and_ads) + it)
                }
                delay(delay)
            }
        }.flowOn(Dispatchers.Default).collect {
            scanItemLiveData.value = it
        }
    }

    companion object {
        /**
         * Lower bound in milliseconds for the scan animation, and the duration reported before any
         * scan has finished.
         */
        private val defaultScanTime = 3000L
    }
}
