package com.oplus.appdetail.modelv2.guide.helper

import androidx.lifecycle.LiveData
import app.scene.SceneState
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.guide.repository.riskScan.ScanState
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk
import com.oplus.appdetail.modelv2.verify.IdentityVerifier
import guidestate.GuideState

/**
 * Read-only view of a guide page's data, status, risk scan and verification.
 */
interface GuideDataSource {

    fun getGuideResult(): GuideResult?

    fun getStatusLiveData(): LiveData<GuideState>

    /**
     * The result may be null or hold null entries. The GuideRiskHelper functions accept that
     * shape.
     */
    fun getRisks(): List<BaseRisk?>?

    fun getRiskDesc(): String

    fun getStrategy(): SceneState

    fun getRiskState(): LiveData<ScanState>

    fun getVerifyResult(): IdentityVerifier?

    fun isSafe(): Boolean

    fun getJumpParam(): ExtJumpParam

    fun getPackageName(): String

    /** The stat page key, which [getPackageName] returns. */
    fun getStatPageKey(): String = getPackageName()

    /** The scene of the risk strategy, under the name the risk dialogs use. */
    fun getCurrentSceneState(): SceneState = getStrategy()

    /** The scan's risks, under the name the risk dialogs use. */
    fun getRiskItems(): List<BaseRisk?>? = getRisks()

}

// The guide's Kotlin callers read these members both as getters and as properties.
val GuideDataSource.guideResult: GuideResult? get() = getGuideResult()
val GuideDataSource.statusLiveData: LiveData<GuideState> get() = getStatusLiveData()
val GuideDataSource.risks: List<BaseRisk?>? get() = getRisks()
val GuideDataSource.riskDesc: String get() = getRiskDesc()
val GuideDataSource.strategy: SceneState get() = getStrategy()
val GuideDataSource.riskState: LiveData<ScanState> get() = getRiskState()
val GuideDataSource.verifyResult: IdentityVerifier? get() = getVerifyResult()
val GuideDataSource.jumpParam: ExtJumpParam get() = getJumpParam()
val GuideDataSource.packageName: String get() = getPackageName()
val GuideDataSource.statPageKey: String get() = getStatPageKey()
val GuideDataSource.currentSceneState: SceneState get() = getCurrentSceneState()
val GuideDataSource.riskItems: List<BaseRisk?>? get() = getRiskItems()
val GuideDataSource.isSafe: Boolean get() = isSafe()
