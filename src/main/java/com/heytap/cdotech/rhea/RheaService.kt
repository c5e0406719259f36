/*
 * A background service that stores itself in a static field when created, installs a
 * RequestHandlerFactory into ApiDispatcher, and passes each ApiResult on to RheaBridgeService.
 */
package com.heytap.cdotech.rhea

import android.content.Intent
import app.rhea.bridge.RequestHandlerFactory
import app.rhea.bridge.RheaBridgeService
import com.heytap.cdotech.ipc.BackgroundService
import com.heytap.cdotech.ipc.model.ApiResult
import dispatch.ApiDispatcher

class RheaService :BackgroundService(){
    companion object {
        /**
         * Stays null until onCreate runs, so getInstance can return null.
         */
        private var instance: RheaService? = null

        fun getInstance(): RheaService? {
            return instance
        }
    }

    override fun onResult(result: ApiResult?) {
        RheaBridgeService.onResult(result)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ApiDispatcher.getInstance().setFactory(RequestHandlerFactory())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY
    }
}
