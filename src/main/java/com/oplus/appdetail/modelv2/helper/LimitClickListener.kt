package com.oplus.appdetail.modelv2.helper

import android.os.SystemClock
import android.view.View

/**
 * Sets a click listener that takes one click and ignores the clicks that follow within
 * [intervalMs] (a double tap on a card button opens its page once).
 */
fun View.setOnLimitClickListener(intervalMs: Long = 500L, onClick: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= intervalMs) {
            lastClick = now
            onClick(view)
        }
    }
}
