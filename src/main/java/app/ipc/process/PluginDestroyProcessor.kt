/*
 * Calls registerNetworkListener on the plugin named in the request and answers with
 * getPendingCount in resultCode and in a ResultBaseBean.
 */
package app.ipc.process

import android.content.Context
import app.ipc.ObjectSerializer
import app.rhea.bridge.PluginRegistry
import app.ipc2.ApiResultCallback
import com.heytap.cdotech.ipc.model.ApiRequest
import com.heytap.cdotech.rhea.ipc.subprocess.bean.BaseBean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.ResultBaseBean

class PluginDestroyProcessor(
    context: Context?,
    request: ApiRequest?,
    resultHandler: ApiResultCallback?
) : BasePluginProcessor(context, request, resultHandler) {

    override fun execute() {
        // A failed check has already sent the getStateInstalled error, so execution must stop
        // here.
        if (!checkPlugin()) return

        val baseBean = ObjectSerializer.deserialize(request?.params) as BaseBean
        val sdkManager = PluginRegistry.getPlugin(baseBean.pluginName)
        if (sdkManager != null) {
            sdkManager.registerNetworkListener()
        }

        // This reply is sent only on the success path; the error path replied inside checkPlugin.
        result.resultCode = PluginRegistry.getPendingCount()
        result.params = ObjectSerializer.serialize(ResultBaseBean(PluginRegistry.getPendingCount(), null))
        listener.onResult(result)
    }
}
