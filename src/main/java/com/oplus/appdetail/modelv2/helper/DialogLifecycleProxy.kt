/*
 * Dismisses an AlertDialog when the given Lifecycle reaches ON_DESTROY, registering itself on
 * construction and removing itself afterwards.
 */
package com.oplus.appdetail.modelv2.helper

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class DialogLifecycleProxy(private var dialog: AlertDialog?, private val lifecycle: Lifecycle): LifecycleEventObserver {
    init {
        lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
            }
            // Dropping the reference and unregistering means later events do nothing and the
            // dialog is not held past destroy.
            dialog = null
            lifecycle.removeObserver(this)
        }
    }
}
