/*
 * Calls releaseBridge on the named plugin and returns its result inside a ResultReleaseBean, with
 * getPendingCount as the code.
 */
package app.ipc.process

import android.content.Context
import app.ipc.ObjectSerializer
import app.rhea.bridge.PluginRegistry
import app.ipc2.ApiResultCallback
import com.heytap.cdotech.ipc.model.ApiRequest
import com.heytap.cdotech.rhea.ipc.subprocess.bean.BaseBean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.ResultReleaseBean

class ReleaseProcessor(
    context: Context?,
    request: ApiRequest?,
    resultHandler: ApiResultCallback?
) : BasePluginProcessor(context, request, resultHandler) {

    override fun execute() {
        // Stops early after checkPlugin's own error reply.
        if (!checkPlugin()) return

        val baseBean = ObjectSerializer.deserialize(request?.params) as BaseBean
        val sdkManager = PluginRegistry.getPlugin(baseBean.pluginName)
        // Null when the plugin is absent or releaseBridge returns null; the value is forwarded
        // unchanged.
        val releaseResult = sdkManager?.releaseBridge()

        result.resultCode = PluginRegistry.getPendingCount()
        result.params = ObjectSerializer.serialize(ResultReleaseBean(PluginRegistry.getPendingCount(), null, releaseResult))
        listener.onResult(result)
    }
}
