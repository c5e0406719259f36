/*
 * Queries a server endpoint for patch information about an APK and delivers the single outcome as
 * a cold Flow. On each collection, queryPatch builds a request from app parameters, device details
 * and signed headers, then hands it to a NetworkLoader together with a callback listener. The flow
 * stays suspended until one of the listener callbacks closes the channel. The success callback
 * emits a QueryResult wrapping the response data, the finish callback emits PatchSuccess and the
 * failure callback emits EmptyResult, and each one closes the flow after sending.
 */
package com.oplus.appdetail.model.patch.repository

import android.os.Build
import app.detail.util.BrandVersion
import com.heytap.cdo.security.domain.pellenix.PatchObitDto
import com.nearme.common.util.AppUtil
import com.nearme.common.util.OpenIdHelper
import com.oplus.appdetail.common.loader.network.NetworkLoader
import com.oplus.appdetail.common.loader.network.NetworkRequest2
import com.oplus.appdetail.common.loader.network.NetworkResponse2
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.patch.EmptyResult
import com.oplus.appdetail.model.patch.PatchResult
import com.oplus.appdetail.model.patch.PatchSuccess
import com.oplus.appdetail.model.patch.QueryResult
import app.appeal.EnvConfig
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import app.listener.MainThreadListener
import app.biometric.OplusOsVersion
import app.caller.OpenIdSigner

class ApkPatchQueryRepository {

    companion object

    /**
     * Nothing runs until the returned flow is collected, and each collection issues its own
     * request. srcApkMD5 is sent as the value of a header whose name is headerKeyMd5, while the
     * three ExtJumpParam fields and patchStoreVersionId go out as request parameters.
     */
    fun queryPatch(
        srcApkMD5: String,
        headerKeyMd5: String,
        patchStoreVersionId: String,
        extJumpParam: ExtJumpParam
    ): Flow<PatchResult> {
        return channelFlow {
            //请求补丁信息
            val openId = OpenIdHelper.getOpenId()
            // The same timestamp string is used for the signature and for the t header, so both
            // carry the identical value; reading the clock twice could make them differ.
            val timestamp = System.currentTimeMillis().toString()
            val packageName = AppUtil.getAppContext().packageName
            val signature = OpenIdSigner.sign(openId, packageName, timestamp)
            val request = NetworkRequest2.Builder()
                .setHost(EnvConfig.getApiHost())
                .setPath("/security/patch/obit")
                .addParam("pkg", extJumpParam.pkg)
                .addParam("channelPkg", extJumpParam.channelPkg)
                .addParam("appVerCode", extJumpParam.appVerCode)
                .addParam("versionId", patchStoreVersionId)
                .addHeader(headerKeyMd5, srcApkMD5)
                .addHeader("t", timestamp)
                .addHeader("id", signature)
                .addHeader("encryptmode", "AES/GCM/NoPadding")
                .addHeader("ch", BrandVersion.getBrandVersion().toString())
                .addHeader("mobile", Build.MODEL)
                .addHeader("os", OplusOsVersion.VersionHolder.versionCode.toString())
                .addHeader("androidos", Build.VERSION.RELEASE)
                .addHeader("android", Build.VERSION.SDK_INT.toString())
                .build()
            // Each callback sends one result and then closes the channel. Sending to an already
            // closed channel fails and a second close has no effect, so only the first callback to
            // close decides what the collector receives.
            val listener = object :
                MainThreadListener<NetworkRequest2, NetworkResponse2<PatchObitDto>>() {

                override fun handleSuccess(
                    request: NetworkRequest2,
                    result: NetworkResponse2<PatchObitDto>
                ) {
                    super.handleSuccess(request, result)
                    // trySendBlocking blocks the callback's thread until the collector has room or
                    // the channel is closed. A failed send closes the flow with a
                    // CancellationException whose cause is the send failure, so collection still
                    // ends.
                    val sendResult = trySendBlocking(QueryResult(result.data))
                    if (sendResult.isSuccess.not()) {
                        close(
                            CancellationException("Send channel fail!").apply {
                                initCause(sendResult.exceptionOrNull())
                            }
                        )
                    } else {
                        close()
                    }
                }

                override fun handleFinish(
                    request: NetworkRequest2,
                    result: NetworkResponse2<PatchObitDto>
                ) {
                    super.handleFinish(request, result)
                    // Sends the PatchSuccess marker rather than the response data, with the same
                    // send-then-close handling.
                    val sendResult = trySendBlocking(PatchSuccess)
                    if (sendResult.isSuccess.not()) {
                        close(
                            CancellationException("Send channel fail!").apply {
                                initCause(sendResult.exceptionOrNull())
                            }
                        )
                    } else {
                        close()
                    }
                }

                override fun handleFailure(
                    request: NetworkRequest2,
                    result: NetworkResponse2<PatchObitDto>
                ) {
                    super.handleFailure(request, result)
                    // A failed request is reported to collectors as an EmptyResult value followed
                    // by normal completion, not as an exception.
                    val sendResult = trySendBlocking(EmptyResult)
                    if (sendResult.isSuccess.not()) {
                        close(
                            CancellationException("Send channel fail!").apply {
                                initCause(sendResult.exceptionOrNull())
                            }
                        )
                    } else {
                        close()
                    }
                }

            }
            object : NetworkLoader<PatchObitDto>() {
                override fun getResultClass(): Class<PatchObitDto> {
                    return PatchObitDto::class.java
                }

                override fun matches(result: PatchObitDto?): Boolean {
                    // The safe call makes the whole chain null when result is null, so this
                    // returns true for a null result, a null downloadUrl or an empty downloadUrl.
                    return result?.downloadUrl.isNullOrEmpty()
                }
            }.load(request, listener, null)
            // Keeps the producer suspended until a listener closes the channel or the collector
            // cancels. Without it the block would return at once and the flow would complete
            // before any callback could send.
            awaitClose {
            }
        }
    }
}
