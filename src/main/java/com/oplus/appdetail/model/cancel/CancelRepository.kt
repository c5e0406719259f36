/*
 * loadCancelDataFlow emits exactly one CancelState. Offline, it checks the VPN at once. Online,
 * requestPage turns the callback-style NetworkLoader into a suspend call limited to 5 seconds.
 * buildRequest signs the call with a timestamp and the package, and ResponseCallback turns each
 * loader outcome into a state and resumes the waiting coroutine at most once. All of it runs on
 * Dispatchers.IO through flowOn.
 */
package com.oplus.appdetail.model.cancel

import android.os.Build
import app.appeal.EnvConfig
import app.appeal.VpnDetector
import app.biometric.OplusOsVersion
import app.caller.OpenIdSigner
import app.common.util.AppLog
import app.detail.util.BrandVersion
import app.listener.MainThreadListener
import app.safeguard.SafeguardSwitchManager
import card.ViewLayerConverter
import com.heytap.cdo.card.domain.dto.ViewLayerWrapDto
import com.nearme.common.util.MD5Util
import com.nearme.common.util.OpenIdHelper
import com.oplus.appdetail.common.loader.network.NetworkLoader
import com.oplus.appdetail.common.loader.network.NetworkRequest2
import com.oplus.appdetail.common.loader.network.NetworkResponse2
import featureflag.FeatureFlags
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * Loads the recommendations of the install-cancelled page (GET
 * /security/app-recommend/cancel/install) and maps every outcome to a CancelState: the page,
 * or RequestError with a negative code (-90 offline, -91 offline behind a VPN, -93 timeout,
 * the network error code otherwise).
 */
class CancelRepository {

    fun loadCancelDataFlow(extParam: CancelInstallExtParam, isNetworkAvailable: Boolean): Flow<CancelState> = flow {
        if (isNetworkAvailable) {
            // requestPage never returns null, so null here only means the 5000 ms limit passed;
            // withTimeoutOrNull then cancels requestPage, and that cancels the loader.
            val state = withTimeoutOrNull(5000) { requestPage(extParam) }
            emit(state ?: CancelState.RequestError(-93))
        } else {
            // No request is made offline; VpnDetector picks between -91 and -90.
            emit(CancelState.RequestError(if (VpnDetector.isVpnUsed2()) -91 else -90))
        }
    }.flowOn(Dispatchers.IO)

    private suspend fun requestPage(extParam: CancelInstallExtParam) =
        suspendCancellableCoroutine<CancelState> { cont ->
            val loader = object : NetworkLoader<ViewLayerWrapDto?>() {
                override fun getResultClass(): Class<ViewLayerWrapDto?> {
                    // The loader expects a nullable-typed class; the cast only changes the static
                    // type.
                    @Suppress("UNCHECKED_CAST")
                    return ViewLayerWrapDto::class.java as Class<ViewLayerWrapDto?>
                }

                // empty: no page or no card list
                override fun matches(dto: ViewLayerWrapDto?): Boolean = dto == null || dto.cards == null
            }
            loader.load(buildRequest(extParam), ResponseCallback(cont), null)
            // If the coroutine is cancelled, as on timeout, the request in flight is cancelled
            // too.
            cont.invokeOnCancellation { loader.cancel() }
        }

    private fun buildRequest(extParam: CancelInstallExtParam): NetworkRequest2 {
        // A missing package becomes an empty string, and that empty value is what gets signed and
        // sent.
        val pkg = extParam.pkgName.orEmpty()
        // Taken once, so the id signature, the sign and the t header all carry the same
        // millisecond value.
        val time = System.currentTimeMillis().toString()
        val id = OpenIdSigner.sign(OpenIdHelper.getOpenId(), pkg, time)
        // The sign covers key, secret, time, path and package, followed by their length.
        val signBuilder = StringBuffer()
            .append("YOUR_APP_KEY")
            .append("YOUR_APP_SECRET")
            .append(time)
            .append(PATH)
            .append(pkg)
        // The length of the joined text so far is appended in decimal before hashing: a
        // 75-character text gets "75" added, then its MD5 hex is taken.
        val sign = MD5Util.md5Hex(signBuilder.append(signBuilder.length).toString())
        return NetworkRequest2.Builder()
            .setHost(EnvConfig.getApiHost())
            .setPath(PATH)
            .addParam("pkg", pkg)
            .addParam("appName", extParam.extJumpParam.appName.orEmpty())
            .addHeader("oak", "YOUR_APP_KEY")
            .addHeader("sign", sign)
            .addHeader("t", time)
            .addHeader("ch", BrandVersion.getBrandVersion().toString())
            .addHeader("id", id)
            .addHeader("encryptmode", "AES/GCM/NoPadding")
            .addHeader("mobile", Build.MODEL)
            .addHeader("os", OplusOsVersion.VersionHolder.versionCode.toString())
            .addHeader("androidos", Build.VERSION.RELEASE)
            .addHeader("android", Build.VERSION.SDK_INT.toString())
            .addHeader("ouid_limit_status", OpenIdHelper.getOUIDLimitStatus().toString())
            .addHeader("security_guard", "" + SafeguardSwitchManager.loadSwitchStatus())
            .addHeader("storeModel", if (FeatureFlags.isStoreMode) "1" else "0")
            .setTag(extParam.extJumpParam.extJumpTag)
            .build()
    }

    private class ResponseCallback(
        private val cont: CancellableContinuation<CancelState>,
    ) : MainThreadListener<NetworkRequest2, NetworkResponse2<ViewLayerWrapDto?>>() {

        override fun onSuccess(request: NetworkRequest2, response: NetworkResponse2<ViewLayerWrapDto?>) {
            ViewLayerConverter.convertHeaders(response, response.data)
            ViewLayerConverter.convertData(response, response.data)
            val dto = response.data
            // The conversions run before data is read; a missing body still resumes the coroutine,
            // as RequestError(-200).
            resume(if (dto != null) CancelState.RequestResponse(dto) else CancelState.RequestError(-200))
        }

        // a page without cards: nothing to recommend
        override fun onFinish(request: NetworkRequest2, response: NetworkResponse2<ViewLayerWrapDto?>) {
            resume(CancelState.RequestError(-201))
        }

        override fun onFailure(request: NetworkRequest2, response: NetworkResponse2<ViewLayerWrapDto?>) {
            val error = response.error
            AppLog.warn(TAG, "cancel recommend failed: ${error?.errorCode}, ${error?.message}")
            // Uses the network error code, or -200 when the response carries no error object.
            resume(CancelState.RequestError(error?.errorCode ?: -200))
        }

        private fun resume(state: CancelState) {
            // Only the first outcome reaches the coroutine. Later callbacks, or ones that arrive
            // after timeout or cancellation, are dropped, since resuming twice would throw.
            if (cont.isActive) {
                cont.resume(state)
            }
        }
    }

    private companion object {
        const val TAG = "CancelRepository"
        const val PATH = "/security/app-recommend/cancel/install"
    }
}
