/*
 * An OkHttp interceptor that adds a TAP-APP-CONF-VER header to each request. The header lists
 * product id and version pairs for every app id from ContextManager.d(). After the call, the same
 * header on the response is parsed by applyGatewayUpdate. Ids starting with "compass_" are passed
 * to each app's TrackApi. Other ids go to the upload manager of TrackApi.j().
 */
package app.cloudconfig

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.upload.TrackUploadManager
import com.oplus.nearx.track.internal.utils.t_2
import kotlin.random.Random
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 云控版本更新拦截器
 */
class CloudCtrlUpdateInterceptor : Interceptor {

	companion object {
	}

	/**
	 * The map is keyed by product id, so if two apps report the same product, the last one wins.
	 * If there are no app ids, the header is an empty string.
	 */
	private fun buildConfigVersionHeader(): String {
		return mutableMapOf<String, String>()
			.also { map ->
				ContextManager.d()?.forEach { appId ->
					TrackApi.i(appId).u().f().forEach { version ->
						t_2.b().b(
							"CloudCtrlUpdateInterceptor",
							"appId=[$appId] productVersion=$version"
						)
						map[version.first] = version.second.toInt().toString()
					}
				}
			}.map {
				"${it.key}:${it.value}"
			}.joinToString(",")
	}

	/**
	 * The header is added before proceeding, and the response is returned unchanged after any
	 * update has been handled.
	 */
	override fun intercept(chain: Interceptor.Chain): Response {
		val buildConfigHeader = buildConfigVersionHeader()
		var request = chain.a().h()
			.d("TAP-APP-CONF-VER", buildConfigHeader)
			.b()
		val proceed = chain.proceed(request)
		val result = proceed.D("TAP-APP-CONF-VER")
		// Update handling runs only when the response carries the header.
		result?.let { applyGatewayUpdate(it) }
		return proceed
	}

	//576:2323,60092:234234
	fun applyGatewayUpdate(result: String) {
		t_2.b().b("GatewayUpdate", "gateway exists update, result=[$result]")
		// For example, "576:2323,60092:234234" yields the pairs ("576", 2323) and ("60092",
		// 234234).
		val split = result.split(",")
		split.forEach { item ->
			val split = item.split(":")
			// Items without a colon are skipped. Parts after the second field are ignored.
			if (split.count() < 2) {
				return@forEach
			}
			val productId: String = split.first()
			// A version that is not a number becomes 0 instead of throwing.
			val productVersion: Int = split[1].toIntOrNull() ?: 0
			when {
				productId.startsWith("compass_") -> {
					// If one app throws, the remaining apps for this item are skipped, but later
					// items still run.
					try {
						ContextManager.d()?.forEach {
							TrackApi.i(it).u().m(productId, productVersion)
						}
					} catch (t: Throwable) {
						t_2.b().d(
							"CloudCtrlUpdateInterceptor",
							"Throwable error=[$t]"
						)
					}
				}
				else -> {
					val api = TrackApi.j()
					if (api != null) {
						val uploadManager = api.y() as TrackUploadManager
						// A random value from 0 up to, but not including, 600000.
						val random = Random.nextLong(0, 600 * 1000)
						// Id "50351" passes 50351 as the first argument, and every other id passes
						// 1281.
						if (productId == "50351") {
							uploadManager.q().c(50351, random, productId, productVersion)
						} else {
							uploadManager.q().c(1281, random, productId, productVersion)
						}
					} else {
						t_2.b().q(
							"CloudCtrlUpdateInterceptor",
							"trackApi for app is null"
						)
					}
				}
			}
		}
	}
}
