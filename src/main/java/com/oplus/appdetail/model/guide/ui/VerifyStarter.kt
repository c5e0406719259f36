/*
 * Singleton that launches the intent carried by a guide event so that a result comes back.
 */
package com.oplus.appdetail.model.guide.ui

import android.app.Activity
import id.GuideEvent

/**
 * Starts the guide page a verification asks for.
 */
class VerifyStarter private constructor() {

    @Suppress("DEPRECATION")
    fun handleVerifyState(activity: Activity, event: GuideEvent) {
        // The result returns to the activity's onActivityResult under event.requestCode.
        activity.startActivityForResult(event.intent, event.requestCode)
    }

    companion object {
        val instance: VerifyStarter by lazy { VerifyStarter() }
    }
}
