/*
 * onSwitchStatusChanged overwrites both fields and logs the transition, e.g. "-1 -> 1" on the
 * first report.
 */
package app.detail.util

import app.common.util.AppLog

/**
 * Keeps the last safeguard switch status and when it changed, for the parts of the process that
 * read it later (stats, logs).
 */
object SafeguardStatusTracker {
    private const val TAG = "SafeguardStatusTracker"

    /**
     * Holds -1 until the first report. The two fields are written separately, so a reader may see
     * a new status together with the previous time.
     */
    @Volatile
    var lastStatus: Int = -1
        private set

    @Volatile
    var lastChangeTime: Long = 0L
        private set

    @JvmStatic
    fun onSwitchStatusChanged(newStatus: Int) {
        val old = lastStatus
        lastStatus = newStatus
        lastChangeTime = System.currentTimeMillis()
        AppLog.info(TAG, "onSwitchStatusChanged $old -> $newStatus")
    }
}
