/*
 * Reads patch settings from a GuideResult once, at construction, and exposes them through getters
 * and flag checks. Missing strings become empty, so every getter returns a non-null value.
 */
package com.oplus.appdetail.model.patch

import com.heytap.cdo.security.domain.pellenix.GuideResult

class DiffJobConfig(guideResult: GuideResult) {
    private val patchObit = guideResult.patchObit ?: ""
    private val patchDigest = guideResult.patchDigest ?: ""
    /**
     * Falls back to 15000 when the timeout is absent or not a whole number; for example, "abc" and
     * "1.5" both give 15000.
     */
    private val patchTimeout = guideResult.patchTimeout?.toLongOrNull() ?: 15000
    private val patchStoreVersionId = guideResult.patchStoreVersionId ?: ""

    companion object

    /**
     * 是否开启差分更新
     */
    fun isObitEnabled(): Boolean {
        return patchObit == "1"
    }

    /**
     * 获取digest类型
     * 非 digest_v1 时使用 md5_v2
     */
    fun getDigestType() = if (patchDigest == "digest_v1") "md5_v1" else "md5_v2"

    /**
     * 原始digest类型
     */
    fun getPatchDigest() = patchDigest

    /**
     * 差分更新超时时间
     */
    fun getTimeoutMillis() = patchTimeout

    /**
     * 升级方式
     */
    fun getPatchObit() = patchObit

    /**
     * 差分Id
     */
    fun getStoreVersionId() = patchStoreVersionId

    /**
     * 需要差分升级
     */
    fun isNeedPatch(): Boolean {
        // True for "1" or "2"; any other value, including the empty default, means no patch.
        // isObitEnabled is narrower and accepts only "1".
        return patchObit == "2" || patchObit == "1"
    }

    override fun toString(): String {
        return "DiffJobConfig: patchObit = $patchObit, digestType = $patchDigest, timeout = $patchTimeout," +
                " patchStoreVersionId = $patchStoreVersionId"
    }
}
