/*
 * Holds per-install data in process memory so one screen can store it and a later screen can read
 * it by the same key. Each kind of data has its own map, created on first use. The cache methods
 * write, the getters read, and clearCache drops the key from every map. Entries stay until
 * clearCache is called for that key.
 */
package com.oplus.appdetail.modelv2.helper

import com.heytap.cdo.security.domain.expgray.ConfigResult
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk
import java.util.HashMap
import kotlin.LazyThreadSafetyMode

/**
 * In-memory caches keyed by install id
 */
object ShareDataManager {
    /**
     * Created lazily without synchronization, on the first cache, get or clear call that touches
     * it.
     */
    private val guideResultCacheMap: HashMap<String, GuideResult> by lazy(
        LazyThreadSafetyMode.NONE
    ) {
        HashMap()
    }

    private val configResultCacheMap: HashMap<String, ConfigResult> by lazy(
        LazyThreadSafetyMode.NONE
    ) {
        HashMap()
    }

    private val apkRiskCacheMap: HashMap<String, List<BaseRisk>> by lazy(
        LazyThreadSafetyMode.NONE
    ) {
        HashMap()
    }

    private val extCacheMap: HashMap<String, HashMap<String, String>> by lazy(
        LazyThreadSafetyMode.NONE
    ) {
        HashMap()
    }

    private val extJumpParamCacheMap: HashMap<String, ExtJumpParam> by lazy(
        LazyThreadSafetyMode.NONE
    ) {
        HashMap()
    }

    @JvmStatic
    fun cacheConfigResult(installId: String, result: ConfigResult?) {
        // A null result is ignored rather than removing the entry, so an older value for the same
        // key stays readable; a non-null one replaces it.
        result?.let { configResultCacheMap[installId] = it }
    }

    @JvmStatic
    fun cacheGuideResult(installId: String, result: GuideResult?) {
        result?.let { guideResultCacheMap[installId] = it }
    }

    @JvmStatic
    fun cacheExtJumpParam(installId: String, param: ExtJumpParam?) {
        param?.let { extJumpParamCacheMap[installId] = it }
    }

    @JvmStatic
    fun cacheApkRisks(installId: String, list: List<BaseRisk>?) {
        // Null and empty lists are both skipped, so getApkRisks returns either null or a non-empty
        // list.
        list?.takeIf { it.isNotEmpty() }?.let { apkRiskCacheMap[installId] = it }
    }

    @JvmStatic
    fun clearCache(installId: String) {
        // Removes the key from all five maps; keys that are not present are simply ignored.
        extCacheMap.remove(installId)
        apkRiskCacheMap.remove(installId)
        guideResultCacheMap.remove(installId)
        configResultCacheMap.remove(installId)
        extJumpParamCacheMap.remove(installId)
    }

    @JvmStatic
    fun getApkRisks(installId: String): List<BaseRisk>? {
        return apkRiskCacheMap[installId]
    }

    @JvmStatic
    fun getConfigResult(installId: String): ConfigResult? {
        return configResultCacheMap[installId]
    }

    @JvmStatic
    fun getExtJumpParam(installId: String): ExtJumpParam? {
        return extJumpParamCacheMap[installId]
    }

    @JvmStatic
    fun getGuideResult(installId: String): GuideResult? {
        return guideResultCacheMap[installId]
    }

}
