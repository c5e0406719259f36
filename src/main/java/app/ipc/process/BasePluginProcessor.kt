package app.ipc.process

import android.content.Context
import app.ipc.ObjectSerializer
import app.rhea.bridge.PluginRegistry
import app.ipc2.ApiResultCallback
import com.heytap.cdotech.ipc.model.ApiRequest
import com.heytap.cdotech.rhea.ipc.subprocess.bean.BaseBean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.ResultBaseBean
import dispatch.ApiTask

/**
 * Base class for all IPC processors that need plugin lookup.
 */
abstract class BasePluginProcessor(
    context: Context?,
    request: ApiRequest?,
    resultHandler: ApiResultCallback?
) : ApiTask(context, request, resultHandler) {

    /**
     * Extract pluginName from request and look up the plugin.
     * If no plugin is registered under that name, sets the error result and notifies the listener.
     *
     * @return true if plugin found, false if error result was set (caller should return)
     */
    fun checkPlugin(): Boolean {
        // Every subclass's params must deserialize to a BaseBean subtype. Anything else throws
        // here before any reply is sent.
        val baseBean = ObjectSerializer.deserialize(request?.params) as BaseBean
        val sdkManager = PluginRegistry.getPlugin(baseBean.pluginName)
        if (sdkManager == null) {
            // When no plugin is found, the reply goes through the same result and listener.
            // Callers must return on false so they do not reply a second time.
            result.resultCode = PluginRegistry.getStateInstalled()
            result.params = ObjectSerializer.serialize(ResultBaseBean(PluginRegistry.getStateInstalled(), null))
            listener.onResult(result)
            return false
        }
        return true
    }
}
