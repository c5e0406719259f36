package com.heytap.nearx.cloudconfig.datasource

/**
 * 请求离散化功能的参数。服务端的数据格式:1,2,3,4,5,6。
 **/
internal data class IntervalTimeParams(
        /**
         * 是否开启请求离散化开关
         */
        var decentralizedSwitch: Long = 0L,
        /**
         * 请求必须间隔的时间
         */
        var intervalRandom: Long = 0L,
        /**最大时间间隔的时间*/
        var maxInterval: Long = 0L,
        /**第一次离散时间*/
        var discreteTime1: Long = 0L,
        /**第二次离散化时间*/
        var discreteTime2: Long = 0L

)
