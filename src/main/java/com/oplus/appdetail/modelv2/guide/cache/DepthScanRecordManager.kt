/*
 * Keeps one persisted deep-scan record: a scan count plus low, mid and high risk tallies. The
 * record is cached in memory and loaded lazily from preferences as JSON on first access. Each
 * recorded scan replaces it with a copy built through DepthScanRecord.Builder and saves that copy
 * at once. recordRisks decides which counters to bump, while clear resets both the cache and the
 * stored string.
 */
package com.oplus.appdetail.modelv2.guide.cache

import com.google.gson.Gson
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk
import app.common.util.AppLog
import app.detail.util.PreferenceHelper2
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

object DepthScanRecordManager {

    private const val TAG = "DepthScanRecordManager"

    private val sGson by lazy(LazyThreadSafetyMode.NONE) { Gson() }

    private const val PREF_KEY_DEPTH_SCAN_RECORD = "key_depth_scan_record"

    private var depthScanRecord: DepthScanRecord? = null

    @JvmStatic
    fun clear() {
        // Resetting only an already loaded cache is enough here. When nothing is cached, the next
        // read loads the empty string stored below and builds a fresh record.
        depthScanRecord?.let {
            depthScanRecord = DepthScanRecord()
        }
        PreferenceHelper2.put(
            AppUtil.getAppContext(),
            PREF_KEY_DEPTH_SCAN_RECORD,
            ""
        )
    }

    @JvmStatic
    fun getDepthScanRecord(): DepthScanRecord {
        if (depthScanRecord == null)
            // loadRecord assigns the field in both its success path and its catch path, and the
            // non-null assertion below relies on that.
            loadRecord()
        return depthScanRecord!!
    }

    @JvmStatic
    private fun loadRecord() {
        try {
            val jsonStr = PreferenceHelper2.get(
                AppUtil.getAppContext(),
                PREF_KEY_DEPTH_SCAN_RECORD,
                ""
            )
            // An empty string means nothing was saved yet or the record was cleared. A read or
            // parse failure goes to the catch and also starts from an empty record.
            depthScanRecord = if (jsonStr.isEmpty()) {
                DepthScanRecord()
            } else {
                sGson.fromJson(jsonStr, DepthScanRecord::class.java)
            }
        } catch (e: Throwable) {
            AppLog.debug(TAG, "init data fail $e")
            depthScanRecord = DepthScanRecord()
        }
    }

    @JvmStatic
    private fun saveRecord() {
        if (depthScanRecord == null) return
        try {
            val content = sGson.toJson(getDepthScanRecord())
            PreferenceHelper2.put(
                AppUtil.getAppContext(),
                PREF_KEY_DEPTH_SCAN_RECORD,
                content
            )
        } catch (e: Throwable) {
            AppLog.debug(TAG, "save fail $e")
        }
    }

    /**
     * 记录扫描结果，按风险等级分档计数
     */
    @JvmStatic
    fun recordRisks(risks: List<BaseRisk>) {
        if (risks.isEmpty()) {
            // 无风险，仅增加扫描次数
            incrementScanCount()
            return
        }
        var low = 0
        var mid = 0
        for (risk in risks) {
            // Thresholds depend on riskV3. With it, level 4 is high and 2 or 3 is mid. Without it,
            // 3 is high and 2 is mid. Level 1 is low in both. For example, a single riskV3 risk at
            // level 3 ends in addRiskCounts(0, 1, 0).
            val isHigh = (risk.riskV3 && risk.riskLevel == 4) ||
                    (!risk.riskV3 && risk.riskLevel == 3)
            val isMid = (risk.riskV3 && risk.riskLevel >= 2) ||
                    (!risk.riskV3 && risk.riskLevel == 2)
            val isLow = risk.riskLevel == 1
            if (isHigh) {
                addRiskCounts(low = low, mid = mid, high = 1)
                return// 最高优先级命中，可提前退出
            } else if (isMid) {
                mid = 1
            } else if (isLow && mid == 0) {
                low = 1
            }
        }
        // Each call adds exactly one scan and at most one to each risk tally, however many risks
        // the list holds.
        addRiskCounts(low = low, mid = mid, high = 0)
    }

    /** 累加各等级风险计数 */
    @JvmStatic
    private fun addRiskCounts(low: Int, mid: Int, high: Int) {
        val oldRecord = getDepthScanRecord()
        depthScanRecord = DepthScanRecord.Builder(oldRecord)
            .setScanCount(oldRecord.scanCount + 1)
            .setLowRiskCount(oldRecord.lowRiskCount + low)
            .setMidRiskCount(oldRecord.midRiskCount + mid)
            .setHighRiskCount(oldRecord.highRiskCount + high)
            .build()
        saveRecord()
    }

    @JvmStatic
    private fun incrementScanCount() {
        val oldRecord = getDepthScanRecord()
        depthScanRecord = DepthScanRecord.Builder(oldRecord)
            .setScanCount(oldRecord.scanCount + 1)
            .build()
        saveRecord()
    }
}
