/*
 * Reads getBridgeInfo from the named plugin and sends it back in a ResultVersionBean together with
 * getPendingCount.
 */
package app.ipc.process

import android.content.Context
import app.ipc.ObjectSerializer
import app.rhea.bridge.PluginRegistry
import app.ipc2.ApiResultCallback
import com.heytap.cdotech.ipc.model.ApiRequest
import com.heytap.cdotech.rhea.ipc.subprocess.bean.BaseBean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.ResultVersionBean

class VersionProcessor(
    context: Context?,
    request: ApiRequest?,
    resultHandler: ApiResultCallback?
) : BasePluginProcessor(context, request, resultHandler) {

    override fun execute() {
        // checkPlugin replies with getStateInstalled on its own when the name is unknown, hence
        // the early return.
        if (!checkPlugin()) return

        val baseBean = ObjectSerializer.deserialize(request?.params) as BaseBean
        val sdkManager = PluginRegistry.getPlugin(baseBean.pluginName)
        // May be null and is passed through unchanged.
        val bridgeInfo = sdkManager?.getBridgeInfo()

        result.resultCode = PluginRegistry.getPendingCount()
        result.params = ObjectSerializer.serialize(ResultVersionBean(PluginRegistry.getPendingCount(), null, bridgeInfo))
        listener.onResult(result)
    }
}
