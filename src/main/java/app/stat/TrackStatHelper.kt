/*
 * Initializes the tracking SDK lazily on the first trackEvent and then forwards events through
 * TrackApi. The setup uses double-checked locking on TrackInitState, so concurrent callers on any
 * instance run it once. The flag is set only after every step succeeds, so a failed attempt is
 * retried on the next event.
 */
package app.stat

import android.app.Application
import app.common.util.AppLog
import app.detail.util.BrandVersion
import app.display.GuideDisplayInfo
import com.nearme.common.util.AppUtil
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.utils.b_2

/**
 * 数据上报工具类.
 */
class TrackStatHelper {

    /**
     * Returns false only when the app context is not an Application.
     */
    private fun ensureStatSdkInit(): Boolean {
        if (TrackInitState.initialized) {
            return true
        }
        synchronized(TrackInitState.lock) {
            if (TrackInitState.initialized) {
                return true
            }
            b_2.b(GuideDisplayInfo.statAppCode)
            val trackApi = TrackApi.u
            trackApi.f(true)
            val statTraceUrlDebug = GuideDisplayInfo.debuggable
            // The region and the debug flag read here go into the SDK config.
            val sentAreaCode = AppUtil.getRegion()
            val trackConfig = TrackApi.c_2.a_2(sentAreaCode)
                .c(statTraceUrlDebug)
                .d(true)
                .a()
            val application =
                AppUtil.getAppContext() as? Application ?: run {
                    AppLog.warn("StaticV3Helper", "initStatSdk getApplication null!")
                    // Returning here releases the lock with initialized still false, so the next
                    // call tries again.
                    return false
                }
            trackApi.l(application, trackConfig)
            val track3Dot0EventConfig =
                TrackApi.b_2.a_2(
                    "YOUR_APP_ID",
                    "YOUR_APP_SECRET"
                )
                    .f(
                        BrandVersion.getBrandVersion().toString()
                    ).a()
            trackApi.i(GuideDisplayInfo.statAppCode)
                .A(track3Dot0EventConfig)
            // The flag is set last, so a thread that sees true on the volatile read finds setup
            // already complete.
            TrackInitState.initialized = true
        }
        return true
    }

    fun trackEvent(category: String, name: String, statMap: Map<String, String>) {
        try {
            if (!ensureStatSdkInit()) {
                return
            }
            TrackApi.u.i(GuideDisplayInfo.statAppCode)
                .F(category, name, statMap)
        } catch (e: Throwable) {
            AppLog.error("StaticV3Helper", "trackEvent error: ${e.message}")
        }
    }

}
