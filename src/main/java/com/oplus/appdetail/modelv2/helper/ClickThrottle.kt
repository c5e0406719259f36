/*
 * Per-view click debounce that stores the time of the last passed click in a view tag.
 */
package com.oplus.appdetail.modelv2.helper

import android.os.SystemClock
import android.view.View
import com.oplus.appdetail.R

/**
 * True for a click on [view] that comes at least [intervalMs] after the last one that passed (the
 * time is kept on the view), so a double tap on a link opens its dialog once.
 */
fun passesClickThrottle(view: View, intervalMs: Long = 500L): Boolean {
    val now = SystemClock.elapsedRealtime()
    val last = view.getTag(R.id.click_throttle_time) as? Long
    // With 500 ms, a click at 0 passes, a click at 300 is dropped without updating the time, and a
    // click at 600 passes.
    if (last != null && now - last < intervalMs) {
        return false
    }
    view.setTag(R.id.click_throttle_time, now)
    return true
}
