/*
 * Subclasses put their click handling in onDebounceClick, and onClick filters by time, separately
 * for each listener instance.
 */
package ui

import android.os.SystemClock
import android.view.View

/**
 * Click listener that drops the clicks coming within [interval] ms of the last one it passed on.
 */
abstract class DebounceClickListener(private val interval: Long) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        // A lastClickTime of 0 means no click yet, so the first click passes. With interval 500,
        // clicks at 1000 and 1600 pass and one at 1300 is dropped; a dropped click does not
        // restart the timer.
        if (lastClickTime != 0L && now - lastClickTime < interval) {
            return
        }
        lastClickTime = now
        onDebounceClick(v)
    }

    abstract fun onDebounceClick(v: View?)
}
