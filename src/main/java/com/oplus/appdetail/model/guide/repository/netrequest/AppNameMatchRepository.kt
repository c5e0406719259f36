/*
 * Queries a server app-search endpoint with a given app name and delivers the outcome as a Flow of
 * MatchResult running on Dispatchers.IO. startMatch first checks network availability and emits
 * ErrorMatchResult when it is missing. Otherwise it emits NoMatchResult, then waits up to five
 * seconds for requestNet. requestNet sends the request built by createRequest, which adds device
 * and environment headers, and suspends until NameMatchCallback resumes it. A timeout yields
 * ErrorMatchResult; otherwise whatever the callback produced is emitted as the last item.
 */
package com.oplus.appdetail.model.guide.repository.netrequest

import android.os.Build
import app.detail.util.BrandVersion
import com.heytap.cdo.common.domain.dto.ResourceDto
import com.nearme.common.util.OpenIdHelper
import com.oplus.appdetail.common.loader.network.NetworkLoader
import com.oplus.appdetail.common.loader.network.NetworkRequest2
import com.oplus.appdetail.common.loader.network.NetworkResponse2
import app.appeal.EnvConfig
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import app.listener.MainThreadListener
import app.common.util.AppLog
import app.biometric.OplusOsVersion
import app.safeguard.SafeguardSwitchManager

class AppNameMatchRepository {

    private fun createRequest(appName:String?):NetworkRequest2{
        // A null name is sent as an empty appName parameter.
        val finalAppName = appName ?: ""
        val currentTime = System.currentTimeMillis()
        return NetworkRequest2.Builder()
            .setHost(EnvConfig.getApiHost())
            .setPath("/security/search/app")
            .addParam("appName",finalAppName)
            .addHeader("t",currentTime.toString())
            .addHeader("ch",BrandVersion.getBrandVersion().toString())
            .addHeader("id", OpenIdHelper.getOpenId())
            .addHeader("mobile", Build.MODEL)
            .addHeader("os", OplusOsVersion.VersionHolder.versionCode.toString())
            .addHeader("androidos", Build.VERSION.RELEASE)
            .addHeader("android", Build.VERSION.SDK_INT.toString())
            .addHeader("ouid_limit_status", OpenIdHelper.getOUIDLimitStatus().toString())
            .addHeader("security_guard", "${SafeguardSwitchManager.loadSwitchStatus()}")
            .build();
    }

    /**
     * Bridges the callback-based NetworkLoader into a suspend call: the coroutine resumes when
     * NameMatchCallback reports. Cancelling it, including through the timeout in startMatch,
     * cancels the loader.
     */
    private suspend fun requestNet(appName:String): MatchResult? = suspendCancellableCoroutine{ cont->
        val callback = NameMatchCallback(cont)
        val networkLoader = object : NetworkLoader<ResourceDto>(){
            // Returns false as soon as appName or iconUrl is non-empty, and true when data is null
            // or both fields are null or empty.
            override fun matches(data: ResourceDto?): Boolean {
                data?.let{
                    if(!it.appName.isNullOrEmpty()){
                        return false
                    }
                    if(!it.iconUrl.isNullOrEmpty()){
                        return false
                    }
                }
                return true
            }

            override fun getResultClass(): Class<ResourceDto> {
                return ResourceDto::class.java
            }

        }
        networkLoader.load(createRequest(appName),callback,null)
        cont.invokeOnCancellation {
            networkLoader.cancel()
        }
    }

    fun startMatch(inputAppName:String): Flow<MatchResult>{
        return flow {
            // A fresh NetWorkRepository is used for a single reading: state is refreshed,
            // availability is read, and listening is stopped before any request.
            val netWorkRepository = NetWorkRepository()
            netWorkRepository.updateNetWorkState()
            val isNetWorkSuccess =  netWorkRepository.isNetworkAvailable()//是否能城镇网络请求
            netWorkRepository.stopListening()
            if(!isNetWorkSuccess){
                emit(ErrorMatchResult)
                return@flow
            }
            // NoMatchResult is emitted before the request starts, so collectors receive it ahead
            // of the final result.
            emit(NoMatchResult)
            // Null here only means the 5000 ms timeout expired, because every NameMatchCallback
            // path resumes with a non-null result.
            val responseData = withTimeoutOrNull(5000L) {
                    requestNet(inputAppName)
            }
            if(responseData == null){
                emit(ErrorMatchResult)
                return@flow
            }else{
                emit(responseData)
                return@flow
            }

        }.flowOn(Dispatchers.IO)
    }

    /**
     * Each callback resumes the continuation with one MatchResult. A non-null response body
     * becomes AppNameMatchRes, while a failure, a null body or onFinish each give
     * ErrorMatchResult.
     */
    private class NameMatchCallback(private val continuation: CancellableContinuation<MatchResult?>)
        : MainThreadListener<NetworkRequest2, NetworkResponse2<ResourceDto>>() {
        override fun onFailure(
            request: NetworkRequest2,
            response: NetworkResponse2<ResourceDto>
        ) {
            AppLog.debug("AppNameMatchRepository","onResponseError")
            continuation.resume(ErrorMatchResult)
        }

        override fun onSuccess(request: NetworkRequest2, response: NetworkResponse2<ResourceDto>) {
            val data = response.data
            data?.let {
                AppLog.debug("AppNameMatchRepository","onUIResponse $it")
                continuation.resume(AppNameMatchRes(it))
                return
            }
            AppLog.debug("AppNameMatchRepository","onUIResponse data is null")
            continuation.resume(ErrorMatchResult)
        }

        override fun onFinish(request: NetworkRequest2, response: NetworkResponse2<ResourceDto>) {
            AppLog.debug("AppNameMatchRepository","onUIResponseEmpty")
            continuation.resume(ErrorMatchResult)
        }

    }
}
