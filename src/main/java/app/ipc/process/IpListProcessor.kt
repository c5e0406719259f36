/*
 * Forwards the request's ipList to the named plugin's setIpList and answers with getPendingCount
 * in a ResultBaseBean.
 */
package app.ipc.process

import android.content.Context
import app.ipc.ObjectSerializer
import app.rhea.bridge.PluginRegistry
import app.ipc2.ApiResultCallback
import com.heytap.cdotech.ipc.model.ApiRequest
import com.heytap.cdotech.rhea.ipc.subprocess.bean.IpListBean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.ResultBaseBean

class IpListProcessor(
    context: Context?,
    request: ApiRequest?,
    resultHandler: ApiResultCallback?
) : BasePluginProcessor(context, request, resultHandler) {

    override fun execute() {
        // On a missing plugin checkPlugin has already replied, so returning avoids a second
        // onResult.
        if (!checkPlugin()) return

        // The params are deserialized again, now as IpListBean, since checkPlugin read them only
        // as BaseBean.
        val ipListBean = ObjectSerializer.deserialize(request?.params) as IpListBean
        val sdkManager = PluginRegistry.getPlugin(ipListBean.pluginName)
        if (sdkManager != null) {
            sdkManager.setIpList(ipListBean.ipList)
        }

        result.resultCode = PluginRegistry.getPendingCount()
        result.params = ObjectSerializer.serialize(ResultBaseBean(PluginRegistry.getPendingCount(), null))
        listener.onResult(result)
    }
}
