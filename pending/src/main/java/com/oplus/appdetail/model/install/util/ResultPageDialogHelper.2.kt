package com.oplus.appdetail.model.install.util

import android.app.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.common.util.AppLog

/**
 * Dismisses the dialog when the owner is destroyed. A null owner or a null lifecycle adds no
 * observer, so the dialog is never auto-dismissed.
 */
fun Dialog.bindDismissOnDestroy(lifecycleOwner: LifecycleOwner?) {
    addDismissObserver(lifecycleOwner)
}

private fun Dialog.addDismissObserver(lifecycleOwner: LifecycleOwner?) {
    lifecycleOwner?.lifecycle?.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                // A failed dismiss is only logged, so the observer is still removed below.
                try {
                    if (isShowing) {
                        dismiss()
                    }
                } catch (e: Exception) {
                    AppLog.error("ResultPageDialogHelper", "dismiss dialog error: $e")
                }
                // The observer removes itself so that it runs once and no longer holds the dialog.
                source.lifecycle.removeObserver(this)
            }
        }
    })
}
