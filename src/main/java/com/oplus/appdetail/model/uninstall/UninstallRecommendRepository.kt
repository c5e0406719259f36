/*
 * Loads uninstall recommendation content as a Flow of PageState. With network available, it sends
 * one signed request to /security/app-recommend/uninstall through a NetworkLoader, bridges the
 * callback into a suspend call with suspendCancellableCoroutine, and caps the wait at 5000 ms.
 * Without network, it emits an error code chosen by VPN detection. ResponseCallback resumes the
 * continuation with a PageResponse or a PageRequestError, and cancelling the coroutine cancels the
 * loader. The flow runs upstream on Dispatchers.IO.
 */
package com.oplus.appdetail.model.uninstall

import android.os.Build
import app.appeal.EnvConfig
import app.appeal.VpnDetector
import app.caller.OpenIdSigner
import app.common.util.AppLog
import app.detail.util.BrandVersion
import app.listener.MainThreadListener
import app.safeguard.SafeguardSwitchManager
import app.biometric.OplusOsVersion as OsVersion
import app.uninstall.state.PageRequestError
import app.uninstall.state.PageResponse
import app.uninstall.state.PageState
import com.heytap.cdo.card.domain.dto.ViewLayerWrapDto
import com.nearme.common.util.MD5Util
import com.nearme.common.util.OpenIdHelper
import com.oplus.appdetail.common.loader.network.NetworkLoader
import com.oplus.appdetail.common.loader.network.NetworkRequest2
import com.oplus.appdetail.common.loader.network.NetworkResponse2
import card.ViewLayerConverter
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import featureflag.FeatureFlags
import kotlin.coroutines.resume

class UninstallRecommendRepository {

	/**
	 * The flow is cold, so each collection builds and sends a new request.
	 */
	fun loadDataFlow(pkg: String?, isNetworkAvailable: Boolean): Flow<PageState> = flow {
		if (isNetworkAvailable) {
			// After 5000 ms, withTimeoutOrNull cancels the suspended request, which triggers
			// invokeOnCancellation, and returns null; that null is emitted as code -93.
			val pageData = withTimeoutOrNull(5000) { requestPageContent(pkg) }
			if(pageData == null)
				emit(PageRequestError(-93))
			else
				emit(pageData)
		} else {
			// Gives -91 when a VPN is detected and -90 otherwise, without attempting any request.
			emit(PageRequestError(if (VpnDetector.isVpnUsed2()) -91 else -90))
		}
	}.flowOn(Dispatchers.IO)

	private suspend fun requestPageContent(
		pkg: String?,
	) = suspendCancellableCoroutine<PageState> { cont ->
		val networkLoader = object : NetworkLoader<ViewLayerWrapDto?>() {
			override fun getResultClass(): Class<ViewLayerWrapDto?> {
				@Suppress("UNCHECKED_CAST")
				return ViewLayerWrapDto::class.java as Class<ViewLayerWrapDto?>
			}

			override fun matches(dto: ViewLayerWrapDto?): Boolean {
				return dto == null || dto.cards == null
			}
		}

		networkLoader.load(buildRequest(pkg), ResponseCallback(cont), null)
		// Covers both timeout and collector cancellation, since either one cancels this
		// continuation and so stops the loader.
		cont.invokeOnCancellation {
			networkLoader.cancel()
		}
	}

	private fun buildRequest(pkg: String?): NetworkRequest2 {
		// A null package becomes an empty string for the signature and the pkg param, while
		// OpenIdSigner still receives the original value.
		var pkg1 = pkg
		if (pkg1 == null) {
			pkg1 = ""
		}
		// The same timestamp feeds the openId signature, the MD5 sign input and the t header, so
		// all three must be built from this one value.
		val time = System.currentTimeMillis()
		val openId = OpenIdHelper.getOpenId()
		val openIdHold = OpenIdSigner.sign(openId, pkg, time.toString())

		// The sign input is app key, secret, timestamp, path and package in that order, followed
		// by the length of everything appended so far; the MD5 hex of the whole string goes into
		// the sign header.
		val signBuilder = StringBuffer()
		signBuilder.append("YOUR_APP_KEY")
		signBuilder.append("YOUR_APP_SECRET")
		signBuilder.append(time)
		signBuilder.append("/security/app-recommend/uninstall")
		signBuilder.append(pkg1)
		signBuilder.append(signBuilder.length)
		val sign = MD5Util.md5Hex(signBuilder.toString())

		return NetworkRequest2.Builder()
			.setHost(EnvConfig.getApiHost())
			.setPath("/security/app-recommend/uninstall")
			.addParam("pkg", pkg1)
			.addHeader("oak", "YOUR_APP_KEY")
			.addHeader("sign", sign)
			.addHeader("t", time.toString())
			.addHeader("ch", BrandVersion.getBrandVersion().toString())
			.addHeader("id", openIdHold)
			.addHeader("encryptmode", "AES/GCM/NoPadding")
			.addHeader("mobile", Build.MODEL)
			.addHeader("os", OsVersion.VersionHolder.versionCode.toString())
			.addHeader("androidos", Build.VERSION.RELEASE)
			.addHeader("android", Build.VERSION.SDK_INT.toString())
			.addHeader("ouid_limit_status", OpenIdHelper.getOUIDLimitStatus().toString())
			.addHeader("security_guard", "" + SafeguardSwitchManager.loadSwitchStatus())
			.addHeader("storeModel", if (FeatureFlags.isStoreMode) "1" else "0")
			.build()
	}

	/**
	 * Holds the request's continuation and turns loader callbacks into PageState values for
	 * requestPageContent.
	 */
	class ResponseCallback internal constructor(
		private val cont: CancellableContinuation<PageState>,
	) : MainThreadListener<NetworkRequest2, NetworkResponse2<ViewLayerWrapDto?>>() {

		override fun handleStart(request: NetworkRequest2) {

		}

		override fun onFailure(
			request: NetworkRequest2,
			response: NetworkResponse2<ViewLayerWrapDto?>,
		) {
			// Stays -200 when the failed response carries no error object.
			var error = -200
			response.error?.let { it ->
				AppLog.warn("appdetail_uninstall", "showError=${it.errorCode},msg=${it.message}")
				error = it.errorCode
			}
			cont.resume(PageRequestError(error))
		}

		override fun handleSuccess(
			request: NetworkRequest2,
			response: NetworkResponse2<ViewLayerWrapDto?>,
		) {
			// Headers and data are converted before the data is read; a null dto leads to no
			// resume here.
			ViewLayerConverter.convertHeaders(response, response.data)
			ViewLayerConverter.convertData(response, response.data)
			val dto = response.data
			if(dto != null)
				cont.resume(PageResponse(dto))
		}

		override fun handleFinish(
			request: NetworkRequest2,
			response: NetworkResponse2<ViewLayerWrapDto?>,
		) {
			cont.resume(PageRequestError(-92))
		}
	}

}
