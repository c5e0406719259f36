/*
 * Spreads cloud-config requests over time using a throttle window and random delay ceilings parsed
 * from a six-field comma string, plus the time of the last check. loadConfig must run first,
 * reading both values back through SPUtils. updateParams and updateLastCheckTime change the
 * in-memory value and its stored copy together. shouldRequest gates a request on elapsed time, and
 * getRequestDelay picks a random wait whose ceiling depends on whether maxInterval has passed.
 */
package com.heytap.nearx.cloudconfig.datasource

import android.text.TextUtils
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.basekit.sp.SPUtils

internal class DiscreteTimeManager(cloudConfigCtrl: CloudConfigCtrl) {

    /**
     * 请求分散化功能参数
     */
    private var intervalParams: IntervalTimeParams = IntervalTimeParams()
    private val logger = cloudConfigCtrl.logger
    /**
     * 上次更新时间点
     */
    private var lastCheckTime: Long = 0

    /**
     * Turns six comma fields into five values, scaling all but the switch from minutes to
     * milliseconds; "1,1440,2880,10080,3,10" gives switch 1, interval random in [86400000,
     * 172800000], max 604800000, discrete times 180000 and 600000. A field count other than six, a
     * non-numeric field, or a second field above the third (random() on an empty range throws)
     * returns the all-zero defaults.
     */
    private fun parseDelayParams(timeParams: String): List<Long> {
        try {
            val split = timeParams.split(",")
            if (split.size != 6) {
                //参数错误
                logger.log("Delay", "服务端设置未配置离散参数或格式不正确")
                return defaultDelays
            }
            return listOf(
                    split[0].toLong(),//开关项
                    (split[1].toLong() * 60 * 1000..split[2].toLong() * 60 * 1000).random(),//请求间隔时间，在区间内随机
                    split[3].toLong() * 60 * 1000,//最大间隔时间
                    split[4].toLong() * 60 * 1000,//离散时间1
                    split[5].toLong() * 60 * 1000//离散时间2
            )
        } catch (e: Exception) {
            //参数错误
            logger.log("Delay", "服务端设置未配置离散参数或格式不正确")
            return defaultDelays
        }
    }

    /**
     * 更新需要的参数
     * @param timeParams String 需要更新的参数
     */
    private fun updateIntervalParams(timeParams: String) {
        // Fills a fresh object and swaps it in at the end, so readers that copy intervalParams to
        // a local see one complete set.
        val params = IntervalTimeParams()
        parseDelayParams(timeParams)
                .let {
                    params.decentralizedSwitch = it[0]
                    params.intervalRandom = it[1]
                    params.maxInterval = it[2]
                    params.discreteTime1 = it[3]
                    params.discreteTime2 = it[4]
                }
        intervalParams = params
    }

    /**
     * 更新上次更新时间点
     * @param time Long
     */
    private fun setLastCheckTime(time: Long) {
        lastCheckTime = time
    }

    /**
     * 离散化的开关
     * @return true，开关打开；false，开关关闭
     */
    fun isDecentralizedEnabled(): Boolean {
        return intervalParams.decentralizedSwitch == 1L
    }

    /**
     * 获取随机延迟的时间
     * 距上次更新的间隔不小于最大间隔时，在[0, 离散时间1]内随机；否则在[0, 离散时间2]内随机
     * @return 返回应该延迟的时间,单位ms
     */
    fun getRequestDelay(): Long {
        val params = intervalParams
        // With the success defaults, at least seven days since the last check caps the delay at
        // 180000 ms, otherwise at 600000 ms; a lastCheckTime of 0 always takes the first branch.
        val maxDelay = if (System.currentTimeMillis() - lastCheckTime >= params.maxInterval) {
            logger.log("Delay", "离散时间1: ${params.discreteTime1 / 1000}" + "seconds")
            params.discreteTime1
        } else {
            logger.log("Delay", "离散时间2: ${params.discreteTime2 / 1000}" + "seconds")
            params.discreteTime2
        }
        // A ceiling of 0, as with the all-zero parameters, yields a delay of exactly 0.
        val delay = (0L..maxDelay).random()
        logger.log("Delay", "请求延迟时间: ${delay / 1000}" + "seconds")
        return delay
    }

    /**
     * 加载离散化的配置
     * @param isDefault Boolean 没有保存的参数时，true使用默认开启的参数，false使用关闭的参数
     * @param intervalParamsKey String 离散参数的存储key
     * @param lastCheckUpdateTimeKey String 上次更新时间点的存储key
     */
    fun loadConfig(isDefault: Boolean, intervalParamsKey: String, lastCheckUpdateTimeKey: String) {
        val intervalTimeParams = SPUtils.getString(intervalParamsKey)
        //加载上次更新时间点
        setLastCheckTime(SPUtils.getLong(lastCheckUpdateTimeKey))
        //加载需要的参数
        if (TextUtils.isEmpty(intervalTimeParams)) {
            if (isDefault) {
                updateIntervalParams(DEFAULT_INTERVAL_PARAM_SUCCESS)
            } else {
                updateIntervalParams(DEFAULT_INTERVAL_PARAM)
            }
        } else {
            intervalTimeParams?.let {
                updateIntervalParams(it)
            }
        }
        logger.log("Delay", "intervalParameter is $intervalParams")
    }

    /**
     * 请求的间隔达到一定值才能更新
     * @return true，当前请求满足间隔时间；
     * false,当前请求不满足间隔时间.
     */
    fun shouldRequest(): Boolean {
        val params = intervalParams
        // With the all-zero parameters the window is 0, so any non-negative elapsed time passes.
        if (System.currentTimeMillis() - lastCheckTime < params.intervalRandom) {
            logger.log("Delay", "当前时间不满足请求必须间隔时间:${params.intervalRandom / 1000 / 60}" + "minutes")
            return false
        }
        return true
    }

    /**
     * 存储参数
     * @param intervalParamsKey String
     * @param partingProductMinutes String
     */
    fun updateParams(intervalParamsKey: String, partingProductMinutes: String) {
        updateIntervalParams(partingProductMinutes)
        // The raw string is stored even when parsing fell back to defaults, so the next loadConfig
        // parses it again the same way.
        SPUtils.putString(intervalParamsKey, partingProductMinutes)
    }

    /**
     * 更新上次更新时间点
     * @param lastCheckUpdateTimeKey String
     * @param lastCheckTime Long
     */
    fun updateLastCheckTime(lastCheckUpdateTimeKey: String, lastCheckTime: Long) {
        setLastCheckTime(lastCheckTime)
        // Memory is updated before storage, so this instance sees the new time even if the write
        // is delayed.
        SPUtils.putLong(lastCheckUpdateTimeKey, lastCheckTime)
    }

    companion object {
        //请求离散化开关。0，请求离散化开关关闭；1，开启
        private const val DEFAULT_INTERVAL_PARAM = "0,0,0,0,0,0"
        private const val DEFAULT_INTERVAL_PARAM_SUCCESS = "1,1440,2880,10080,3,10"
        /**
         * Six zeros to match the field count, though updateIntervalParams reads only the first
         * five.
         */
        private val defaultDelays = LongArray(6).toList()
    }

}
