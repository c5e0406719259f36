/*
 * Accepts a request and does nothing: no plugin lookup, no result set, and the listener is never
 * called.
 */
package app.ipc.process

import android.content.Context
import app.ipc2.ApiResultCallback
import com.heytap.cdotech.ipc.model.ApiRequest
import dispatch.ApiTask

class NoOpProcessor(
    context: Context?,
    request: ApiRequest?,
    resultHandler: ApiResultCallback?
) : ApiTask(context, request, resultHandler) {

    override fun execute() {
        // no-op
    }
}
