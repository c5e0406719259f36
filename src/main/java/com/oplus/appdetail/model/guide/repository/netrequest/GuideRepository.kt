/*
 * Turns a guide request into a one-shot flow of GuideState, running on Dispatchers.IO. Unless
 * forceLoad is set, it first looks in GuideResultCache under the installTrackId and stops at any
 * cached state that is not a GuideFetchState. Otherwise the callback-based NetworkLoader is
 * wrapped in a suspendCancellableCoroutine. GuideResultCallback caches the result, reports
 * statistics and resumes that coroutine with HasGuide, CachedResultState or a GuideFetchState
 * carrying an error code. The negative codes -90 to -93 are produced here for offline, VPN,
 * empty-response and timeout cases.
 */
package com.oplus.appdetail.model.guide.repository.netrequest

import android.text.TextUtils
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.common.loader.network.NetworkLoader
import com.oplus.appdetail.common.loader.network.NetworkRequest2
import com.oplus.appdetail.common.loader.network.NetworkResponse2
import com.oplus.appdetail.model.entrance.ChannelWhiteListHelper
import com.oplus.appdetail.modelv2.helper.EasyModeHelper
import app.appeal.VpnDetector
import app.common.util.AppLog
import app.detail.support.GuideStatBuilder
import app.listener.MainThreadListener
import app.stat.CdoStatManager
import app.stat.GuideStatReporter
import guidestate.CachedResultState
import guidestate.GuideFetchState
import guidestate.GuideState
import guidestate.HasGuide
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 数据仓库
 * 负责处理引导页数据（网络、缓存）的获取逻辑。
 *
 * 职责：
 * 1. 决定数据是从网络获取还是直接使用缓存。
 * 2. 将网络请求异步化，并进行结果的上报。
 * 3. 处理特殊情况（如网络不可用、TimeOut等）。
 *
 */
class GuideRepository {

    companion object {
        /**
         * Delay in milliseconds before emitting any result other than HasGuide, in both the online
         * and offline paths.
         */
        private const val timeLimit: Long = 1000
        /**
         * Upper bound in milliseconds for the whole network call; when it expires, loadDataFlow
         * emits GuideFetchState(-93).
         */
        private const val GUIDE_LOAD_TIMEOUT: Long = 5000
        private val TAG = "GuideRepository"
    }


    /**
     * 加载数据并返回状态流
     * @param extJumpParam 跳转参数
     * @param isNetworkAvailable 网络是否可用
     * @param isPreload 是否是预加载（用于正确区分预加载和真实展示的请求）
     * @param forceLoad 强制加载，不使用缓存
     *
     */
    fun loadDataFlow(
        extJumpParam: GuideRequestParam,
        isNetworkAvailable: Boolean,
        isPreload: Boolean = false,
        forceLoad: Boolean = false,
    ): Flow<GuideState> = flow {
        // 非强制加载且有installTrackId，尝试从缓存获取数据
        if (!TextUtils.isEmpty(extJumpParam.installTrackId) && !forceLoad) {
            // Cache lookup keyed by installTrackId; the `!!` is reached only after the isEmpty
            // check has ruled out null.
            val cachedResult = GuideResultCache.getGuideResultWrapper(
                extJumpParam.installTrackId!!,
                isPreload
            )

            // A cached GuideFetchState is not emitted; control falls through to a fresh network
            // request instead.
            if (cachedResult !is GuideFetchState) {
                AppLog.debug(TAG, "loadGuideData from cache $cachedResult")
                emit(cachedResult)
                return@flow
            }
        }

        //  以下情况需要请求网络数据
        //  1. installTrackId为空
        //  2. installTrackId不为空，但是缓存中的数据为错误状态
        //  3. 强制加载，不使用缓存
        GuideStatBuilder.clearStatCache()
        // The caller supplies isNetworkAvailable; this method does not test connectivity itself.
        if (isNetworkAvailable) {
            // 带缓存策略（callback缓存）
            val needCache = !TextUtils.isEmpty(extJumpParam.installTrackId)
            // withTimeoutOrNull cancels loadGuidDate after 5000 ms and yields null. That
            // cancellation reaches the invokeOnCancellation handler, which cancels the loader.
            val result = withTimeoutOrNull(GUIDE_LOAD_TIMEOUT) {
                loadGuidDate(extJumpParam, needCache, isPreload)
            }

            // A null result covers both a timeout and a cancellation, and both are reported and
            // emitted as -93.
            if (result == null) {
                // 加载超时或协程被取消
                reportError(
                    extJumpParam.extJumpTag,
                    -93,
                    "time out by coroutine"
                )
                emit(GuideFetchState(-93))
            } else {
                if (result !is HasGuide) {
                    // HasGuide is emitted at once, while CachedResultState or an error waits 1000
                    // ms first. This wait runs outside the timeout, so the total time can reach
                    // 6000 ms.
                    delay(timeMillis = timeLimit)
                }
                emit(result)
            }
        } else {
            // 使用VPN时为-91，否则为-90
            val errorCode = if (VpnDetector.isVpnUsed2()) {
                -91
            } else {
                -90
            }

            reportError(
                extJumpParam.extJumpTag, errorCode, "network unavailable"
            )
            // The offline error is also held back by timeLimit, matching the delay used for
            // non-guide network results.
            delay(timeMillis = timeLimit)
            emit(GuideFetchState(errorCode))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * 接口请求
     *
     * @param isPreload 是否是预加载
     */
    private suspend fun loadGuidDate(
        extJumpParam: GuideRequestParam,
        needCache: Boolean,
        isPreload: Boolean
    ): GuideState = suspendCancellableCoroutine { continuation ->
        val listener = GuideResultCallback(needCache, extJumpParam, this, continuation, isPreload)
        // Anonymous loader bound to GuideResult. It is created fresh for each call so it can be
        // cancelled individually.
        val networkLoader = object : NetworkLoader<GuideResult>() {
            override fun getResultClass(): Class<GuideResult> = GuideResult::class.java

            // Returns true when the response, its guideConfig or its guideContent is null.
            override fun matches(nullWrapResult: GuideResult?): Boolean {
                return nullWrapResult == null || nullWrapResult.guideConfig == null || nullWrapResult.guideContent == null

            }

        }

        // Starts the request with the callback as listener; the null and 2 arguments are passed
        // through unchanged.
        networkLoader.loadWithMode(
            PkgQueryRequestFactory.buildQueryRequest(extJumpParam),
            listener,
            null,
            2
        )

        // Ties coroutine cancellation, such as the timeout above, to cancelling the in-flight
        // network load.
        continuation.invokeOnCancellation {
            networkLoader.cancel()
        }
    }

    /**
     * 上报引导页统计
     *
     * @param extJumpParam 外跳参数
     * @param result       请求结果
     * @param reqId        请求Id
     */
    private fun reportGuideStats(
        extJumpParam: GuideRequestParam,
        result: GuideResult,
        reqId: String?
    ) {
        // Reports whether simple mode is enabled on the device and whether easy mode is active for
        // this result, both under the jump tag.
        GuideStatReporter.reportSimpleMode(
            extJumpParam.extJumpTag,
            EasyModeHelper.isSimpleModeEnabled(AppUtil.getAppContext()),
            EasyModeHelper.isEasyModeActive(AppUtil.getAppContext(), result),
        )

        EasyModeHelper.reportEasyModeExp(extJumpParam.extJumpTag, result.easyModePlan)

        // Statistic fields built from the result are merged into the common stat map for this jump
        // tag. Later entries are added with further updateCommonStatMapByTag calls.
        val guidePageMap: Map<String, String> = GuideStatBuilder.buildStatMap(result)
        CdoStatManager.updateCommonStatMapByTag(
            extJumpParam.extJumpTag,
            guidePageMap
        )

        // 隐私清理按钮颜色A：灰色，B：蓝色
        var buttonColor = "A"
        // Only buttonColor "1" maps to "B". A null guideConfig or any other value keeps "A".
        if (result.guideConfig?.buttonColor == "1") {
            buttonColor = "B"
        }
        CdoStatManager.updateCommonStatMapByTag(
            extJumpParam.extJumpTag, mapOf("bottom_button_color" to buttonColor)
        )

        // "1" when the calling channel package has a true status in ChannelWhiteListHelper,
        // otherwise "0".
        val isCustomizeApp =
            if (ChannelWhiteListHelper.getChannelStatus(extJumpParam.channelPkg)) "1" else "0"
        CdoStatManager.updateCommonStatMapByTag(
            extJumpParam.extJumpTag, mapOf("is_customize_app" to isCustomizeApp)
        )

        // 安防页面退出统计
        val clearStatMap = HashMap<String, String>()
        // A response without a req-id header is recorded as "noReqId".
        clearStatMap["req_id"] = reqId ?: "noReqId"
        clearStatMap["show_ad_url"] =
            "${result.guideContent.exposeBeginUrls}"
        clearStatMap["click_ad_url"] = "${result.guideContent.clickUrls}"
        clearStatMap["ad_id"] = "${result.guideContent.adId}"
        clearStatMap["pos_id"] = "${result.guideContent.adPos}"
        // Records "true" or "false" depending on whether adContent is non-empty, and the string
        // "null" when adContent is null.
        clearStatMap["ad_content"] =
            "${result.guideContent.adContent?.isNotEmpty()}"
        clearStatMap["ad_trace_id"] =
            "${result.guideContent.adTraceId}"
        clearStatMap["ad_channel"] =
            "${result.guideContent.adChannelId}"
        GuideStatReporter.reportScanCancel(extJumpParam.extJumpTag, clearStatMap)
    }

    /**
     * 上报错误统计
     */
    private fun reportError(extJumpTag: String, errorCode: Int, msg: String) {
        GuideStatReporter.reportScanNetError(extJumpTag, errorCode, msg)
    }

    /**
     * Bridges NetworkLoader callbacks to the suspended loadGuidDate call by resuming the
     * continuation it holds. needCache and isPreload control caching and ad exposure.
     */
    class GuideResultCallback internal constructor(
        private val needCache: Boolean,
        private val extJumpParam: GuideRequestParam,
        private val repository: GuideRepository,
        private val continuation: CancellableContinuation<GuideState>,
        private val isPreload: Boolean  // 预加载标志，用于区分是否是预加载请求
    ) : MainThreadListener<NetworkRequest2, NetworkResponse2<GuideResult>>() {

        override fun handleStart(request: NetworkRequest2) {
            AppLog.warn(TAG, "showLoadingView")
        }

        override fun handleSuccess(
            request: NetworkRequest2,
            response: NetworkResponse2<GuideResult>
        ) {
            AppLog.warn(TAG, "showContentView")
            val result: GuideResult? = response.data
            if (result != null) {
                // needCache is true only when installTrackId is non-empty, so the `?: ""` fallback
                // should not take effect.
                if (needCache) {
                    GuideResultCache.cacheGuideResult(
                        result,
                        extJumpParam.installTrackId ?: ""
                    )
                }

                // 统计上报
                val headers = response.headers
                // reqId stays null when the response has no headers or no "req-id" entry.
                var reqId: String? = null
                if (null != headers) {
                    reqId = headers["req-id"]
                }

                // Statistics are reported before the continuation is resumed, for both guide and
                // no-guide results.
                repository.reportGuideStats(extJumpParam, result, reqId)

                // type==0 则代表没有引导页，直接使用缓存跳转
                if (result.guideConfig.guidePageType == 0) {
                    AppLog.warn(
                        TAG,
                        "loadData not guide = " + result.guideConfig
                    )
                    // CachedResultState 用于处理HTTP成功但业务判断无需显示引导页的场景
                    continuation.resume(CachedResultState(result))
                } else {
                    // 只有在有引导页时才使用 HasGuide
                    continuation.resume(HasGuide(result))

                    // 广告曝光上报
                    if (!isPreload) {
                        // Ad exposure is reported after resuming and only for non-preload
                        // requests, so a preload does not count as a shown ad.
                        ad.AdHelper.reportAdExposure(
                            ad.AdHelper.fromGuideContent(result.guideContent)
                        )
                    }
                }
            }
        }

        override fun handleFailure(
            request: NetworkRequest2,
            response: NetworkResponse2<GuideResult>
        ) {
            val error = response.error
            // The loader's own error code is used when an error object is present, and -200 is
            // used when the failure carries none.
            val errorCode = if (error != null) {
                AppLog.warn(
                    TAG,
                    "showError=" + error.errorCode + ",msg=" + error.message
                )
                error.errorCode
            } else {
                -200
            }
            repository.reportError(
                extJumpParam.extJumpTag,
                errorCode,
                response.error?.message ?: "unknown error"
            )
            // A failure resumes with a GuideFetchState. Because loadDataFlow treats it as a
            // non-guide result, it is emitted after the 1000 ms delay.
            continuation.resume(GuideFetchState(errorCode))
        }

        /**
         * Unconditionally reports -92 "response empty" and resumes with GuideFetchState(-92).
         */
        override fun handleFinish(
            request: NetworkRequest2,
            response: NetworkResponse2<GuideResult>
        ) {
            repository.reportError(
                extJumpParam.extJumpTag,
                -92,
                "response empty"
            )
            continuation.resume(GuideFetchState(-92))
        }
    }
}
