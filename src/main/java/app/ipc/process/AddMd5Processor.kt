/*
 * Handles an add-MD5 request. After the shared plugin check it resolves the request's md5 value
 * through the named plugin. If that yields a URL, it hands the URL to PluginManager.addMd5, then
 * answers with getPendingCount.
 */
package app.ipc.process

import android.content.Context
import app.ipc.ObjectSerializer
import app.prefs2.Logger2
import app.rhea.bridge.PluginRegistry
import app.ipc2.ApiResultCallback
import com.heytap.cdotech.ipc.model.ApiRequest
import com.heytap.cdotech.rhea.ipc.subprocess.bean.AddMd5Bean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.ResultBaseBean
import plugin.PluginManager

class AddMd5Processor(
    context: Context?,
    request: ApiRequest?,
    resultHandler: ApiResultCallback?
) : BasePluginProcessor(context, request, resultHandler) {

    override fun execute() {
        // checkPlugin has already sent the error result when no plugin is registered, so returning
        // here keeps onResult to a single call.
        if (!checkPlugin()) return

        val addMd5Bean = ObjectSerializer.deserialize(request?.params) as AddMd5Bean
        val sdkManager = PluginRegistry.getPlugin(addMd5Bean.pluginName)
        Logger2.debug(TAG, "getInfo->" + addMd5Bean.md5)
        sdkManager?.resolveUrl(addMd5Bean.md5)?.let { url ->
            PluginManager.addMd5(url)
        }

        result.resultCode = PluginRegistry.getPendingCount()
        result.params = ObjectSerializer.serialize(ResultBaseBean(PluginRegistry.getPendingCount(), null))
        listener.onResult(result)
    }

    companion object {
        private const val TAG = "GetInfoProcessor"
    }
}
