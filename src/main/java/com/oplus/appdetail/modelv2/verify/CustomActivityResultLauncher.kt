/*
 * Wraps the Activity Result API so a caller can start an Intent and receive its result through a
 * one-off callback. The instance observes the owner's lifecycle from construction. It registers a
 * StartActivityForResult launcher on ON_CREATE and unregisters it on ON_DESTROY. launch stores the
 * caller's callback as pending, and the shared resultCallback hands the result to it and then
 * clears it.
 */
package com.oplus.appdetail.modelv2.verify

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.common.util.AppLog

class CustomActivityResultLauncher(lifecycleOwner: LifecycleOwner) : LifecycleEventObserver {

    private var intentLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Only one pending callback is held. A second launch before the first result replaces it, so
     * the first caller is never called back.
     */
    private var pendingCallback: ActivityResultCallback<ActivityResult>? = null

    private val owner = lifecycleOwner

    // 注册回调接口来接受返回结果
    private val resultCallback: ActivityResultCallback<ActivityResult> = ActivityResultCallback { result ->
        pendingCallback?.onActivityResult(result)
        // Cleared after delivery so a later result cannot reach the same callback twice.
        pendingCallback = null
    }

    init {
        owner.lifecycle.addObserver(this)
    }

    /**
     * launch with callback bound with this launcher
     */
    fun launch(intent: Intent, callback: ActivityResultCallback<ActivityResult>?) {
        val launcher = intentLauncher
        if (launcher != null) {
            try {
                launcher.launch(intent)
                // The callback is stored only after launch returns without throwing. On failure
                // the caller gets RESULT_CANCELED with an empty Intent instead.
                pendingCallback = callback
            } catch (e: Throwable) {
                e.printStackTrace()
                callback?.onActivityResult(ActivityResult(Activity.RESULT_CANCELED, Intent()))
            }
        } else {
            callback?.onActivityResult(ActivityResult(Activity.RESULT_CANCELED, Intent()))
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // 在onCreate时候注册返回结果的回调
            Lifecycle.Event.ON_CREATE -> {
                // Both branches register the same resultCallback. Any other owner leaves
                // intentLauncher null, so every launch reports RESULT_CANCELED at once.
                when (val ownerInstance = owner) {
                    is Fragment -> {
                        intentLauncher =
                            ownerInstance.registerForActivityResult(
                        ActivityResultContracts.StartActivityForResult(),
                        resultCallback)
                    }
                    is ComponentActivity -> {
                        intentLauncher =
                            ownerInstance.registerForActivityResult(
                                ActivityResultContracts.StartActivityForResult(),
                                resultCallback)
                    }
                    else -> {
                        AppLog.warn("CustomActivityResultLauncher","lifecycleOwner is not Fragment or ComponentActivity!")
                    }
                }
            }
            // Unregisters the launcher but neither nulls the field nor clears pendingCallback.
            Lifecycle.Event.ON_DESTROY -> intentLauncher?.unregister()
            else -> {}
        }
    }
}
