/*
 * Holds one channel's install date, daily install count, daily block flag and slash-separated
 * frequency config. It serializes itself to and from JSON through one shared Gson instance.
 */
package com.oplus.appdetail.model.entrance

import com.google.gson.Gson
import app.common.util.AppLog

data class ChannelRecordBean(
    var historyDate: String = "",   //历史日期
    var historyCount: Int = 0,      //历史安装次数
    var forbiddenToday: Boolean = false,    //当天安装被禁止
    var frequencyConfig: String = ""    //管控频率配置，-1不拦截
) {

    fun isInterceptCurrentInstall(): Boolean {
        // The next install number is matched exactly against the slash-separated values; e.g.
        // config "3/5" with historyCount 2 checks "3" and intercepts.
        return frequencyConfig.split("/").contains((historyCount + 1).toString())
    }

    fun resetRecord() {
        AppLog.debug(TAG, "reset record")
        historyDate = ""
        historyCount = 0
        forbiddenToday = false
    }

    companion object {
        private const val TAG = "ChannelRecordBean"
        private val sGson = Gson()

        /**
         * A parse failure is logged and yields null instead of throwing.
         */
        fun fromJson(jsonStr: String): ChannelRecordBean? {
            return runCatching {
                sGson.fromJson(jsonStr, ChannelRecordBean::class.java)
            }.onFailure {
                AppLog.debug(TAG, "fromJson error: $it")
            }.getOrNull()
        }
    }

    fun toJson() = sGson.toJson(this)
}
