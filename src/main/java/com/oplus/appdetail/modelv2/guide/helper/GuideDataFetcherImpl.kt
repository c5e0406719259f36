/*
 * Implements GuideDataSource by forwarding each query to the shared, network or risk-scan view
 * model, or by returning a value held from construction. The combined EnhanceGuideState LiveData
 * is read only to answer isSafe. The only state kept here is the risk UI strategy. It is built on
 * the first getStrategy call from the scan data available at that moment and reused afterwards.
 */
package com.oplus.appdetail.modelv2.guide.helper

import androidx.lifecycle.LiveData
import app.common.util.AppLog
import app.scene.SceneState
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.guide.repository.riskScan.ScanState
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk
import com.oplus.appdetail.model.guide.viewModel.GuideShareViewModel
import com.oplus.appdetail.modelv2.guide.viewmodel.GuideNetViewModel
import com.oplus.appdetail.modelv2.guide.viewmodel.RiskScanViewModel
import com.oplus.appdetail.modelv2.verify.IdentityVerifier
import enhance.EnhanceGuideState
import guidestate.GuideState

/**
 * 调用获取数据统一入口
 */
class GuideDataFetcherImpl(
    private val guideShareViewModel: GuideShareViewModel,
    private val guideNetViewModel: GuideNetViewModel,
    private val riskScanViewModel: RiskScanViewModel,
    private val enhanceGuideState: LiveData<EnhanceGuideState>,
    private val verifyInfo: IdentityVerifier?,
    private val statPageKey: String
) : GuideDataSource {

    /**
     * Cached once and never reset, so scan results that arrive after the first getStrategy call do
     * not change it.
     */
    private lateinit var riskUiStrategy: SceneState

    companion object {
        private const val TAG = "GuideDataFetcher"
    }

    override fun getRiskDesc(): String {
        return riskScanViewModel.riskSummary
    }

    override fun getStrategy(): SceneState {
        if (!::riskUiStrategy.isInitialized) {
            val scanResult = riskScanViewModel.scanResult
            val config = scanResult?.riskScanConfig
            // A missing scan result or config gives an empty shield config string, not null.
            val shieldConfigStr = config?.shieldConfigStr ?: ""
            riskUiStrategy = GuideRiskHelper.createStrategy(
                shieldConfigStr,
                guideShareViewModel.extJumpParam,
                riskScanViewModel.riskItems
            )
        }
        AppLog.debug(TAG, "getRiskUiStrategy = $riskUiStrategy")
        return riskUiStrategy
    }

    override fun getGuideResult(): GuideResult? {
        // The lookup uses the channel package and the package of the current jump param; the
        // result may be null.
        return guideNetViewModel.queryGuideResult(
            guideShareViewModel.extJumpParam.channelPkg,
            guideShareViewModel.extJumpParam.pkg
        )
    }

    override fun getRiskState(): LiveData<ScanState> {
        return riskScanViewModel.scanStateLiveData
    }

    override fun getRisks(): List<BaseRisk>? {
        return riskScanViewModel.riskItems
    }

    override fun getVerifyResult(): IdentityVerifier? {
        return this.verifyInfo
    }

    override fun getJumpParam(): ExtJumpParam {
        return guideShareViewModel.extJumpParam
    }

    override fun getStatusLiveData(): LiveData<GuideState> {
        return guideNetViewModel.state
    }

    override fun isSafe(): Boolean {
        // Is true only when the combined state is Safe; null and every other state give false.
        return enhanceGuideState.value is EnhanceGuideState.Safe
    }

    override fun getPackageName(): String {
        // Returns the stat page key passed to the constructor, not the package from the jump
        // param.
        return statPageKey
    }
}
