/*
 * Measures how long a page stays visible: on resume it sends a start event through CdoStatManager,
 * and on pause it sends an end event with the elapsed milliseconds. startTime links the two calls.
 */
package com.oplus.appdetail.model.finish.card.stat

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import featureflag.FeatureFlags
import card.info.CardPageInfo
import app.stat.CdoStatManager

/**
 * 页面曝光统计，用于记录用户页面停留时间等数据[CdoStatManager.performSimpleEvent]
 */
class ExposurePage(private val cardPageInfo: CardPageInfo) : LifecycleEventObserver {
    /**
     * Zero means no exposure is in progress.
     */
    private var startTime: Long = 0

    /**
     * 结束页面曝光
     */
    fun endExposure() {
        // Without a start first, or on a second end, nothing is sent.
        if (startTime != 0L) {
            // For example, start at 1000 and end at 4500 give a page_show_Time of "3500".
            val resumeTime = System.currentTimeMillis() - startTime
            startTime = 0L
            CdoStatManager.performSimpleEvent(
                "10008",
                "1001",
                cardPageInfo.toStatMap().apply {
                    put("page_show_Time", resumeTime.toString())
                })
        }
    }

    /**
     * 开始页面曝光
     */
    fun startExposure() {
        startTime = System.currentTimeMillis()
        CdoStatManager.performSimpleEvent(
            "10008",
            "1000",
            mutableMapOf<String, String>().apply {
                // The page stats are copied into a new map before the store-mode flag, "1" or "0",
                // is added.
                putAll(cardPageInfo.toStatMap())
                put("is_store_mode", if (FeatureFlags.isStoreMode) "1" else "0")
            })
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            startExposure()
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            endExposure()
        }
    }
}
