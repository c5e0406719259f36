/*
 * Wraps the risk-dialog request in a one-shot flow. The request is built from the guide data
 * source and sent through the network engine that the service router returns. Every outcome,
 * errors included, is emitted as a success or failure value.
 */
package com.oplus.appdetail.modelv2.riskDialog.netrequest

import app.common.util.AppLog
import com.heytap.cdo.security.domain.open.RiskFineResultDto
import com.nearme.network.INetRequestEngine
import com.oplus.appdetail.modelv2.guide.helper.GuideDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import router.ServiceRouter

/** The server answered the risk request (the answer may hold no dialog). */
class ConfigSuccess(val data: RiskFineResultDto) : RiskRequestBase()

/** No usable answer: no network engine, a network or server error, or an empty body. */
class ConfigFailure(val reason: String) : RiskRequestBase()

/**
 * Asks the server which risk dialog to show before the install goes on (POST /security/risk,
 * [RiskDialogConfigRequest]); emits one result.
 */
class DialogConfigRepository {

    /**
     * Cold flow: nothing is sent until it is collected, and each collection sends the request
     * again.
     */
    fun fetchDialogConfig(dataFetcher: GuideDataSource): Flow<RiskRequestBase> = flow {
        val engine = ServiceRouter.getService(INetRequestEngine::class.java)
        val result: RiskRequestBase = if (engine == null) {
            ConfigFailure("no network engine")
        } else {
            try {
                // Blocking call. flowOn below runs it on the IO dispatcher while the collector
                // keeps its own context.
                val dto = engine.request<RiskFineResultDto>(null, RiskDialogConfigRequest(dataFetcher), HashMap())
                if (dto != null) ConfigSuccess(dto) else ConfigFailure("empty response")
            } catch (e: Exception) {
                AppLog.warn(TAG, "fetchDialogConfig failed: $e")
                ConfigFailure(e.toString())
            }
        }
        emit(result)
    }.flowOn(Dispatchers.IO)

    companion object {
        private const val TAG = "DialogConfigRepository"
    }
}
