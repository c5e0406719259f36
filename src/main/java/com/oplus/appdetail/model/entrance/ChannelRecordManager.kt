/*
 * Tracks, per channel key, how many installs happened today and whether installs are blocked for
 * the rest of the day. Each record is persisted as JSON in a private preference file and mirrored
 * in an in-memory cache. Every public method reads through getRecordBean, which serves the cache
 * first and otherwise loads, parses and caches the stored JSON. A channel needs a non-empty
 * frequencyConfig from updateChannelConfig first: without it, recordInstall does nothing and
 * isInterceptInstall returns false. Dates are compared as yyyy-MM-dd strings, so a record from any
 * other day is reset on its next check or install.
 */
package com.oplus.appdetail.model.entrance

import android.content.Context
import app.router.CdoRouter
import app.prefs.MmkvService
import app.common.util.AppLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode

object ChannelRecordManager {
    private const val TAG = "ChannelRecordManager"
    private val prefs = CdoRouter.getService(MmkvService::class.java)
        ?.getSharedPreferences("channel_install_record", Context.MODE_PRIVATE)

    private val sDateFormat by lazy(LazyThreadSafetyMode.NONE) {
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }
    /**
     * Beans are mutated in place, so a change to a cached bean is seen by later reads even before
     * it is written to prefs.
     */
    private val recordCache = ConcurrentHashMap<String, ChannelRecordBean>()

    @JvmOverloads
    private fun removeRecord(channel: String) {
        if (prefs?.contains(channel) == true) {
            prefs?.edit()?.remove(channel)?.apply()
        }
        if (recordCache.containsKey(channel)) {
            recordCache.remove(channel)
        }
    }

    @JvmOverloads
    private fun getRecordBean(channel: String): ChannelRecordBean? {
        // A cache hit wins. On a miss, an absent key, an empty stored string or unparsable JSON
        // gives null, and only a parsed bean is cached.
        return (recordCache[channel] ?: prefs
            ?.takeIf { it.contains(channel) }
            ?.getString(channel, "")
            ?.takeIf { it.isNotEmpty() }?.let {
                ChannelRecordBean.fromJson(it)
            }?.also {
                recordCache[channel] = it
            }).apply {
                AppLog.debug(TAG, "$channel getRecordBean: ${this.toString()}")
            }
    }

    /**
     * 将当天install禁止
     */
    @JvmOverloads
    fun forbidInstallToday(channel: String) {
        val record = getRecordBean(channel)
        record ?: return
        val currentDate = sDateFormat.format(Date(System.currentTimeMillis()))
        // Only a record already stamped with today's date is flagged; a record from another day is
        // left unchanged.
        if (currentDate == record.historyDate) {
            record.forbiddenToday = true
            prefs?.edit()?.putString(channel, record.toJson())?.apply()
        }
    }

    @JvmOverloads
    fun getNextInstallCount(channel: String): Int {
        val record = getRecordBean(channel)
        return (record?.historyCount ?: 0) + 1
    }

    @JvmOverloads
    fun isInterceptInstall(channel: String): Boolean {
        val record = getRecordBean(channel)
        val installControlList = record?.frequencyConfig
        //渠道配置非管控渠道，不管控
        if (installControlList.isNullOrEmpty()) {
            AppLog.debug(TAG, "$channel is not in config list, skip control")
            return false
        }

        // This cannot be null, because a null record gives a null config, which returned above.
        record!!
        //记录数据为空
        if (record.historyDate.isEmpty()) {
            AppLog.debug(TAG, "$channel record data is empty")
            return false
        }

        val currentDate = sDateFormat.format(Date(System.currentTimeMillis()))
        AppLog.debug(
            TAG, "$channel, historyDate = ${record.historyDate}" +
                    ", currentDate = $currentDate"
        )
        // A record from another day has its date, count and flag cleared while keeping its config,
        // is saved, and the install is allowed.
        if (record.historyDate != currentDate) {
            record.resetRecord()
            prefs?.edit()?.putString(channel, record.toJson())?.apply()
            return false
        }

        //当天install被禁止
        if (record.forbiddenToday) {
            AppLog.debug(TAG, "$channel forbidden install today")
            return true
        }
        AppLog.debug(
            TAG,
            "$channel, historyCount = ${record.historyCount}" +
                    ", config = ${record.frequencyConfig}"
        )
        return record.isInterceptCurrentInstall()
    }

    @JvmOverloads
    fun isForbiddenToday(channel: String): Boolean {
        val record = getRecordBean(channel)
        return record?.forbiddenToday == true
    }

    @JvmOverloads
    fun updateChannelConfig(channel: String?, frequencyConfig: String?) {
        AppLog.debug(TAG, "updateChannelConfig: channel = $channel, frequencyConfig = $frequencyConfig")
        if (channel.isNullOrEmpty() || frequencyConfig.isNullOrEmpty()) {
            return
        }
        // "-1" means no control: the stored and cached record are both dropped, so later checks
        // find no config.
        if (frequencyConfig == "-1") {
            removeRecord(channel)
            return
        }
        // Existing date and count are kept, and only a changed config is written; sending the same
        // config twice writes once.
        val record = getRecordBean(channel)?: ChannelRecordBean()
        if (record.frequencyConfig != frequencyConfig) {
            record.frequencyConfig = frequencyConfig
            recordCache[channel] = record
            prefs?.edit()?.putString(channel, record.toJson())?.apply()
        }
    }

    @JvmOverloads
    fun recordInstall(channel: String) {
        val oldRecord = getRecordBean(channel)
        val installControlList = oldRecord?.frequencyConfig
        if (oldRecord == null || installControlList.isNullOrEmpty()) {
            AppLog.debug(TAG, "$channel is not in control list")
            return
        }
        AppLog.debug(TAG, "oldRecord: $oldRecord")
        val currentDate = sDateFormat.format(Date(System.currentTimeMillis()))
        // On the first install of a new day the record is reset, stamped with today, and the count
        // becomes 1.
        if (oldRecord.historyDate != currentDate) {
            oldRecord.resetRecord()
            oldRecord.historyDate = currentDate
            oldRecord.historyCount++
            prefs?.edit()?.putString(channel, oldRecord.toJson())?.apply()
        } else if (!oldRecord.forbiddenToday) {
            // On the same day the count grows only while not forbidden; once forbidden, the count
            // stays as it is.
            oldRecord.historyCount++
            prefs?.edit()?.putString(channel, oldRecord.toJson())?.apply()
        }
        AppLog.debug(TAG, "newRecord: $oldRecord")
    }

}
