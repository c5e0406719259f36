/*
 * Turns crashes into tracking events. init registers ExceptionRecorder, which logs each
 * CrashEntity as a preset $app_crash event on the tracker for the entity's module. It also gives
 * the default tracker CatchAllConfig when that tracker has no config. Last, it creates a separate
 * launcher whose SdkCrashFilter accepts only crashes whose stack trace names the track package.
 */
package com.oplus.nearx.track.internal.autoevent

import com.oplus.nearx.track.CrashCallback
import com.oplus.nearx.track.CrashConfig
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.TrackLauncher
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import com.oplus.nearx.track.internal.utils.TrackExt
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import crash.CrashEntity
import crashinfo.CrashExtra
import org.json.JSONObject

object CrashAutoEvent {
    fun init() {
        CrashCallback.register(ExceptionRecorder())
        // Only fills a missing config, so a config the app already set is kept; if there is no
        // default instance, the let body is skipped.
        TrackApi.getDefaultInstance()?.let {
            if (it.getCrashConfig() == null) {
                it.setCrashConfig(CatchAllConfig())
            }
        }.also {
            // The also block runs even when getDefaultInstance returned null, so this launcher
            // gets SdkCrashFilter on every init call.
            TrackLauncher.create(
                AppContextHolder.getContext(),
                30388L
            ).setCrashConfig(SdkCrashFilter())
        }
    }

    class ExceptionRecorder : CrashCallback() {
        /**
         * The event goes to the tracker picked by entity.moduleId, and TrackParseUtil fills the
         * event's JSON fields from the entity.
         */
        override fun onCrash(entity: CrashEntity): Boolean {

            TrackApi.getInstance(entity.moduleId)
                .trackEvent(
                    "\$preset_event",
                    "\$app_crash",
                    JSONObject().also {
                        TrackParseUtil.fillCrashInfo(entity, it)
                    }
                )
            TrackExt.getLogger()
                .debug(
                    "TrackCrash",
                    "recordException----->${entity.exception}"
                )

            return true

        }

    }

    // Fallback config that handles every crash
    class CatchAllConfig : CrashConfig {
        override fun getCrashExtra(): CrashExtra? =
            null


        /**
         * Reports the app's version code as a string.
         */
        override fun getVersion(): String = PhoneMsgUtil.getAppVersionCode().toString()

        /**
         * Accepts every crash, including a null thread or throwable.
         */
        override fun shouldHandle(t: Thread?, e: Throwable?): Boolean = true


    }

    // Handles only crashes whose stack trace mentions the track SDK's package
    class SdkCrashFilter : CrashConfig {
        /**
         * A plain substring test on the whole stack trace text, so subpackages of the track
         * package match too.
         */
        override fun shouldHandle(t: Thread, e: Throwable): Boolean =
            TrackExt.getStackTraceString(e)
                .contains("com.oplus.nearx.track")


        override fun getCrashExtra(): CrashExtra? = null

        override fun getVersion(): String {
            return "3.4.12"
        }
    }
}
