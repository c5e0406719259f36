// Stand-in for the tracking SDK's shared logger (top-level `logger`, not available): d(tag, msg)
// writes a debug line to logcat.
package com.oplus.nearx.track.internal.utils

import android.util.Log

class TrackLogger {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}

val logger: TrackLogger = TrackLogger()
