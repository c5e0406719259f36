/*
 * Passes the request's url to the named plugin's pingUrl and returns that call's result in a
 * ResultStopTaskBean next to getPendingCount.
 */
package app.ipc.process

import android.content.Context
import app.ipc.ObjectSerializer
import app.rhea.bridge.PluginRegistry
import app.ipc2.ApiResultCallback
import com.heytap.cdotech.ipc.model.ApiRequest
import com.heytap.cdotech.rhea.ipc.subprocess.bean.ResultStopTaskBean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.StopTaskBean

class StopTaskProcessor(
    context: Context?,
    request: ApiRequest?,
    resultHandler: ApiResultCallback?
) : BasePluginProcessor(context, request, resultHandler) {

    override fun execute() {
        // On an unregistered name checkPlugin has already replied with getStateInstalled, so
        // nothing further runs.
        if (!checkPlugin()) return

        val stopTaskBean = ObjectSerializer.deserialize(request?.params) as StopTaskBean
        val sdkManager = PluginRegistry.getPlugin(stopTaskBean.pluginName)
        // Null if pingUrl returns null; it is serialized as-is.
        val pingResult = sdkManager?.pingUrl(stopTaskBean.url)

        result.resultCode = PluginRegistry.getPendingCount()
        result.params = ObjectSerializer.serialize(
            ResultStopTaskBean(PluginRegistry.getPendingCount(), null, pingResult)
        )
        listener.onResult(result)
    }
}
