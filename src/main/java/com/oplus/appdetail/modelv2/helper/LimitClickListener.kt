/*
 * Extension that installs a DebounceClickListener on a view and forwards each click that passes to
 * a lambda.
 */
package com.oplus.appdetail.modelv2.helper

import android.view.View
import ui.DebounceClickListener

/**
 * Sets a click listener that takes one click and ignores the clicks that follow within
 * [intervalMs] (a double tap on a card button opens its page once).
 */
fun View.setOnLimitClickListener(intervalMs: Long = 500L, onClick: (View) -> Unit) {
    setOnClickListener(object : DebounceClickListener(intervalMs) {
        override fun onDebounceClick(v: View?) {
            // A null view argument falls back to the view the listener was set on, so onClick
            // always gets a view.
            onClick(v ?: this@setOnLimitClickListener)
        }
    })
}
