/*
 * Stores serialized GuideResult objects in one shared memory cache, named by CACHE_KEY and keyed
 * by install track id. Writes serialize the result; reads deserialize it and keep it only when
 * both config and content are present. The wrapper turns a read into a guide state, and removal
 * deletes the entry.
 */
package com.oplus.appdetail.model.guide.repository.netrequest

import android.text.TextUtils
import app.router.CdoRouter
import ad.AdHelper
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.nearme.cache.BasicCacheProvider
import com.nearme.cache.PlatformCache
import guidestate.CachedResultState
import guidestate.GuideFetchState
import guidestate.GuideState
import guidestate.HasGuide
import env.AppEnv

object GuideResultCache {
    @JvmStatic
    fun cacheGuideResult(guideResult: GuideResult, installTrackId: String) {
        val bcp = CdoRouter.getService(BasicCacheProvider::class.java)
        if (bcp != null) {
            // Nothing is stored when the cache provider or serializer is missing or the serialized
            // bytes are empty.
            AppEnv.getSerializer()?.serialize(guideResult)?.takeIf { it.isNotEmpty() }?.let {
                bcp.getMemoryCache(CACHE_KEY).put(installTrackId, it)
            }
        }
    }

    @JvmStatic
    fun getGuideResult(installTrackId: String): GuideResult? {
        val bcp = CdoRouter.getService(BasicCacheProvider::class.java)
        val cacheByte = bcp?.let { it.getMemoryCache(CACHE_KEY).get<String, ByteArray?>(installTrackId) }
        if (cacheByte != null && cacheByte.isNotEmpty()) {
            // The nulled fields let the check below reject a result whose data did not
            // deserialize.
            val defaultInstance = GuideResult().also {
                it.guideConfig = null
                it.guideContent = null
            }
            val cacheResult = AppEnv.getSerializer()?.deserialize(cacheByte, GuideResult::class.java, defaultInstance)
            if (cacheResult?.guideConfig != null && cacheResult.guideContent != null) {
                return cacheResult
            }
        }
        return null
    }

    @JvmStatic
    fun getGuideResultWrapper(installTrackId: String, removeCache: Boolean): GuideState {
        return getGuideResult(installTrackId)?.let {
            // A page type of 0 returns a cached state without reporting ad exposure, while a cache
            // miss gives GuideFetchState(-92).
            if (it.guideConfig.guidePageType == 0) return CachedResultState(it)
            AdHelper.reportAdExposure(AdHelper.fromGuideContent(it.guideContent))
            HasGuide(it)
        } ?: GuideFetchState(-92)
    }

    @JvmStatic
    fun removeGuideResult(installTrackId: String?) {
        // Null or empty ids return early, and removal only happens when the memory cache is a
        // PlatformCache.
        if (TextUtils.isEmpty(installTrackId)) return
        val bcp = CdoRouter.getService(BasicCacheProvider::class.java)
        (bcp?.getMemoryCache(CACHE_KEY) as? PlatformCache)?.cache?.remove(installTrackId)
    }

    private const val CACHE_KEY = "install_guide_server_data"
}
