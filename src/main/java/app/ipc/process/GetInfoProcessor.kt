/*
 * Answers a get-info request by resolving the request's url through the named plugin and returning
 * the resolved value in a ResultGetInfoBean alongside getPendingCount.
 */
package app.ipc.process

import android.content.Context
import app.ipc.ObjectSerializer
import app.prefs2.Logger2
import app.rhea.bridge.PluginRegistry
import app.ipc2.ApiResultCallback
import com.heytap.cdotech.ipc.model.ApiRequest
import com.heytap.cdotech.rhea.ipc.subprocess.bean.GetInfoBean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.ResultGetInfoBean

class GetInfoProcessor(
    context: Context?,
    request: ApiRequest?,
    resultHandler: ApiResultCallback?
) : BasePluginProcessor(context, request, resultHandler) {

    override fun execute() {
        if (!checkPlugin()) return

        val getInfoBean = ObjectSerializer.deserialize(request?.params) as GetInfoBean
        val sdkManager = PluginRegistry.getPlugin(getInfoBean.pluginName)
        Logger2.debug(TAG, "getInfo->" + getInfoBean.url)
        // Null when the plugin returns null or is absent; it is sent as-is, with no fallback to
        // the original url.
        val resolvedUrl = sdkManager?.resolveUrl(getInfoBean.url)

        result.resultCode = PluginRegistry.getPendingCount()
        result.params = ObjectSerializer.serialize(
            ResultGetInfoBean(PluginRegistry.getPendingCount(), null, resolvedUrl,)
        )
        // Delivers the single response, reached only when checkPlugin passed.
        listener.onResult(result)
    }

    companion object {
        private const val TAG = "GetInfoProcessor"
    }
}
