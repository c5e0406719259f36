/*
 * Fetches recommendation cards for the install-finish page, either from bytes stored earlier or
 * from the server. preLoadInstallFinishRecommend runs on the background executor: it builds a
 * signed request, converts the reply, serializes it into InstallFinishCache under netCacheId and
 * preloads app icons. getRecommend suspends a coroutine, first tries that cache under trackId, and
 * otherwise sends the same kind of request and resumes from the loader callbacks. The singleton
 * shares one loader and one cache, so a cache hit depends on an earlier pre-load having stored
 * data under the key later passed as trackId.
 */
package com.oplus.appdetail.model.finish.manager

import android.os.Build
import android.text.TextUtils
import com.heytap.cdo.card.domain.dto.AppListCardDto
import com.heytap.cdo.card.domain.dto.ViewLayerWrapDto
import com.heytap.cdo.common.domain.dto.ResourceDto
import com.nearme.common.util.AppUtil
import com.nearme.common.util.MD5Util
import com.nearme.common.util.OpenIdHelper
import com.oplus.appdetail.R
import com.oplus.appdetail.common.loader.network.NetworkLoader
import com.oplus.appdetail.common.loader.network.NetworkRequest2
import com.oplus.appdetail.common.loader.network.NetworkResponse2
import com.oplus.appdetail.model.finish.ExtJumpParam2
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import app.appeal.EnvConfig
import card.ViewLayerConverter
import env.AppEnv
import executor.BackgroundExecutor
import featureflag.FeatureFlags
import app.image.ImageLoadUtils
import torvalix.AutoDeleteSettings
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import app.listener.MainThreadListener
import app.common.util.AppLog
import app.biometric.OplusOsVersion
import app.safeguard.SafeguardSwitchManager
import app.caller.OpenIdSigner
import app.detail.util.BrandVersion
import app.detail.util.MarketAppHelper

/**
 * Private constructor plus the companion instance make this a process-wide singleton, so every
 * caller shares the same loader and cache.
 */
class RecommendManager private constructor() {
    /**
     * 网络加载
     */
    private val recommendLoader: NetworkLoader<ViewLayerWrapDto> =
        object : NetworkLoader<ViewLayerWrapDto>() {
            // Empty when there is no data or the card list exists but has no entries
            override fun matches(data: ViewLayerWrapDto?): Boolean {
                // A null card list does not count as empty here: with cards = null, `null?.size ==
                // 0` becomes `null == 0`, which is false, so only a null dto or a zero-length list
                // match.
                return data == null || data.cards?.size == 0
            }

            override fun getResultClass(): Class<ViewLayerWrapDto> {
                return ViewLayerWrapDto::class.java
            }
        }

    /**
     * 缓存工具类，主要是读取提前下载好的数据
     */
    private val cacheManager: InstallFinishCache<ByteArray> =
        InstallFinishCache.getInstance() as InstallFinishCache<ByteArray>

    companion object {
        private val instance = RecommendManager()
        fun getInstance(): RecommendManager = instance
    }

    /**
     * Stores the whole serialized dto under cacheId, replacing whatever was there. Icons are
     * preloaded only when pkg is non-empty, so the calls that pass a null pkg with a default dto
     * store bytes but fetch no images. Only AppListCardDto cards contribute icons.
     */
    private fun cacheData(dto: ViewLayerWrapDto, cacheId: String?, pkg: String?) {
        AppLog.debug("RecommendManager", "cacheData cacheId = $cacheId, pkg = $pkg")
        val data = AppEnv.getSerializer().serialize(dto)
        cacheManager.putCachedValue(cacheId, data)
        //下载推荐图标
        if (TextUtils.isEmpty(pkg)) {
            return
        }
        dto.cards.forEach {
            if (it is AppListCardDto) {
                val apps = it.apps
                preLoadImages(apps)
            }
        }
    }

    private fun createRequest(
        pkg: String?,
        appName: String?,
        safeRecommendSwitch: String?,
        tag: String?
    ): NetworkRequest2 {
        // The same timeStamp string feeds the signed id, the sign hash and the "t" header, so all
        // three refer to one moment.
        val token = OpenIdHelper.getOpenId()
        val timeStamp = System.currentTimeMillis().toString()
        val id = OpenIdSigner.sign(token, pkg, timeStamp)
        val path = "/security/card/store/installer/result"

        val signBuilder = StringBuffer()
            .append("YOUR_APP_KEY")
            .append("YOUR_APP_SECRET")
            .append(timeStamp)
            .append(path)
            .append(pkg)
        // The hash input is key, secret, timestamp, path and pkg, followed by the decimal length
        // of that concatenation. For example, a 60-character concatenation is hashed as itself
        // plus "60". A null pkg is appended by StringBuffer as the text "null".
        val sign = MD5Util.md5Hex(signBuilder.append(signBuilder.length).toString())

        val builder = NetworkRequest2.Builder().setHost(EnvConfig.getApiHost()).setPath(path)
            .addParam("pkg", pkg).addParam("appName", appName)
            .addHeader("oak", "YOUR_APP_KEY")
            .addHeader("sign", sign)
            .addHeader(
                "t", timeStamp
            )
            .addHeader("ch", BrandVersion.getBrandVersion().toString())
            .addHeader("id", id)
            .addHeader("encryptmode", "AES/GCM/NoPadding")
            .addHeader("mobile", Build.MODEL)
            .addHeader("os", OplusOsVersion.VersionHolder.versionCode.toString())  // os版本
            .addHeader("androidos", Build.VERSION.RELEASE).addHeader(
                "android", Build.VERSION.SDK_INT.toString()
            ).addHeader("ouid_limit_status", "" + OpenIdHelper.getOUIDLimitStatus())  // ouid数据限制状态
            .addHeader(
                "security_guard", "" + SafeguardSwitchManager.loadSwitchStatus()
            )  // 安全卫士权限开关
            .addHeader(
                "auto_delete_apk", AutoDeleteSettings.getInstance().resultCode.toString()
            )
            .addHeader(
                "safeRecommendSwitch",
                safeRecommendSwitch
            )
            .addHeader(
                "pkg-ver", "" + AppUtil.getAppVersionCode(
                    AppUtil.getAppContext()
                )
            )  // 包版本
            .addHeader(
                "mkappversion",
                "" + AppUtil.getAppVersionCode(
                    AppUtil.getAppContext(), MarketAppHelper.getMarketPackage()
                )
            )  // 市场版本
            .addHeader("storeModel", if (FeatureFlags.isStoreMode) "1" else "0")
            .setTag(tag)
        // build() runs once for the log and again for the return value, so the logged request and
        // the returned request are separate objects.
        AppLog.debug(
            "RecommendManager",
            "createNetworkRequest2: Host " + EnvConfig.getApiHost() + ",NetworkRequest2=" + builder.build()
        )
        return builder.build()
    }

    /**
     * Returns true only when it has already resumed the continuation; on false the caller still
     * owns the resume. An empty id, missing or zero-length bytes, a missing serializer or a
     * deserialization exception all give false. Decoded data with a null card list still returns
     * true but resumes with null.
     */
    private fun loadFromPreCache(
        netCacheId: String?,
        continuation: CancellableContinuation<ViewLayerWrapDto?>
    ): Boolean {
        if (TextUtils.isEmpty(netCacheId)) return false
        val cachedValue = cacheManager.getCachedValue(netCacheId)
        if (cachedValue == null || cachedValue.isEmpty()) {
            return false
        } else {
            val serializer = AppEnv.getSerializer()
            serializer ?: return false
            try {
                val dto = serializer.deserialize(
                    cachedValue, ViewLayerWrapDto::class.java,
                    ViewLayerWrapDto()
                )
                if (dto.cards != null) {
                    resumeWithDto(dto, continuation)
                } else {
                    continuation.resume(null)
                }
                return true
            } catch (e: Exception) {
                AppLog.warn("RecommendManager", "loadFromPreCache catch exception msg=${e.message}")
            }
            return false
        }
    }

    /**
     * trackId serves both as the cache key and as the request tag. The network request is made
     * only after a cache miss, so a hit resumes the coroutine without any network traffic.
     */
    private fun loadFromServer(param: ExtJumpParam2, continuation: CancellableContinuation<ViewLayerWrapDto?>) {
        if (loadFromPreCache(param.trackId, continuation)) {
            AppLog.debug("RecommendManager", "loadFromPreCache")
            return
        }
        AppLog.debug(
            "RecommendManager", "preCache noExist, request server data"
        )
        val request = createRequest(param.pkgName, param.appName, param.safeRecommendSwitch, param.trackId)
        recommendLoader.load(
            request, object : MainThreadListener<NetworkRequest2, NetworkResponse2<ViewLayerWrapDto>>() {
                override fun onFinish(
                    networkLoaderRequest: NetworkRequest2,
                    response: NetworkResponse2<ViewLayerWrapDto>
                ) {
                    super.onFinish(networkLoaderRequest, response)
                    continuation.resume(null)
                }

                override fun onFailure(
                    networkLoaderRequest: NetworkRequest2,
                    appSuggestInfoNetworkResponse2: NetworkResponse2<ViewLayerWrapDto>
                ) {
                    super.onFailure(networkLoaderRequest, appSuggestInfoNetworkResponse2)
                    continuation.resume(null)
                }

                // The response goes through the ViewLayerConverter pre- and post-processing before
                // it is handed back, the same steps the pre-load path runs before caching.
                override fun handleSuccess(
                    networkLoaderRequest: NetworkRequest2,
                    response: NetworkResponse2<ViewLayerWrapDto>
                ) {
                    super.handleSuccess(networkLoaderRequest, response)
                    ViewLayerConverter.preprocess(response, response.data)
                    ViewLayerConverter.postprocess(response, response.data)
                    resumeWithDto(response.data, continuation)
                }
            }, null)
    }

    private fun resumeWithDto(dto: ViewLayerWrapDto, continuation: CancellableContinuation<ViewLayerWrapDto?>) {
        continuation.resume(dto)
    }

    private fun preLoadImages(list: List<ResourceDto>) {
        // The icon size is the dp_56 dimension converted to pixels and truncated to an int. Each
        // icon is preloaded at that size, with 12f as the extra argument.
        val size = AppUtil.getAppContext().resources.getDimension(R.dimen.dp_56).toInt()
        AppLog.debug(
            "RecommendManager",
            "preLoadImage: size=$size"
        )
        list.forEach {
            ImageLoadUtils.preloadImage(it.iconUrl, size, 12f)
        }
    }

    /**
     * The tag is extJumpTag, and the result is stored under netCacheId, not trackId, so later
     * reads must use a trackId equal to this netCacheId to find it.
     */
    private fun preLoadInstallFinish(param: ExtJumpParam) {
        val request =
            createRequest(param.pkg, param.appName, param.safeRecommendSwitch, param.extJumpTag)
        recommendLoader.load(
            request, object : MainThreadListener<NetworkRequest2, NetworkResponse2<ViewLayerWrapDto>>() {
                // Only this success path caches the real dto together with pkg, so only here are
                // recommendation icons preloaded.
                override fun onSuccess(
                    networkLoaderRequest: NetworkRequest2,
                    response: NetworkResponse2<ViewLayerWrapDto>
                ) {
                    ViewLayerConverter.preprocess(response, response.data)
                    ViewLayerConverter.postprocess(response, response.data)
                    cacheData(response.data, param.netCacheId, param.pkg)
                }

                override fun onFinish(
                    networkLoaderRequest: NetworkRequest2,
                    response: NetworkResponse2<ViewLayerWrapDto>
                ) {
                    //缓存默认数据
                    cacheData(ViewLayerWrapDto(), param.netCacheId, null)
                }

                override fun onFailure(
                    networkLoaderRequest: NetworkRequest2,
                    response: NetworkResponse2<ViewLayerWrapDto>
                ) {
                    //缓存默认数据
                    cacheData(ViewLayerWrapDto(), param.netCacheId, null)
                }
            }, null
        )
    }

    /**
     * 加载推荐卡片
     * 外层应确保调用及时，避免挂起状态过久
     */
    suspend fun getRecommend(param: ExtJumpParam2?): ViewLayerWrapDto? {
        // A null param resumes with null at once. The labelled return keeps loadFromServer from
        // also running and resuming the same continuation a second time.
        return suspendCancellableCoroutine { continuation ->
            if (param == null) {
                continuation.resume(null)
                return@suspendCancellableCoroutine
            }
            loadFromServer(param, continuation)
        }
    }

    /**
     * 安装结束预加载安装完成页推荐卡片数据
     */
    fun preLoadInstallFinishRecommend(param: ExtJumpParam?) {
        // Without a netCacheId there is no key to store the result under, so nothing is requested.
        if (param == null || TextUtils.isEmpty(param.netCacheId)) {
            AppLog.debug("RecommendManager", "preLoadInstallFinishRecommend failed, installId empty")
            return
        }
        // The request is built and sent from the background executor rather than the caller's
        // thread.
        BackgroundExecutor.execute {
            preLoadInstallFinish(param)
        }
    }
}
