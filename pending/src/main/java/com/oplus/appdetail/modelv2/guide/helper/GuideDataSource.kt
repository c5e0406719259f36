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

}
