/*
 * Registers a plugin from an InitBean without the shared plugin check. Before that, it stores an
 * optional download key/value pair, taken from the bean's JSON args, into PrefsStore.
 */
package app.ipc.process

import android.content.Context
import app.ipc.ObjectSerializer
import app.prefs2.Logger2
import app.prefs2.RheaPrefs as PrefsStore
import app.rhea.bridge.PluginRegistry
import app.ipc2.ApiResultCallback
import com.heytap.cdotech.ipc.model.ApiRequest
import com.heytap.cdotech.rhea.ipc.subprocess.bean.InitBean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.ResultBaseBean
import org.json.JSONObject

class InitProcessor(
    context: Context?,
    request: ApiRequest?,
    resultHandler: ApiResultCallback?
) : BasePluginProcessor(context, request, resultHandler) {

    override fun execute() {
        val initBean = ObjectSerializer.deserialize(request?.params) as InitBean
        val args = initBean.args
        if (args != null) {
            try {
                // args must be a JSON object holding DOWNLOAD_INFO_KEY and DOWNLOAD_INFO_VALUE
                // strings; e.g. {"DOWNLOAD_INFO_KEY":"k","DOWNLOAD_INFO_VALUE":"v"} saves v under
                // k.
                val jsonObject = JSONObject(args)
                PrefsStore.save(context, jsonObject.getString("DOWNLOAD_INFO_KEY"), jsonObject.getString("DOWNLOAD_INFO_VALUE"))
            } catch (throwable: Throwable) {
                Logger2.debug(TAG, throwable.stackTraceToString())
            }
        }

        // Runs whether or not args were present or parsed successfully.
        PluginRegistry.registerPlugin(initBean)

        result.resultCode = PluginRegistry.getPendingCount()
        result.params = ObjectSerializer.serialize(ResultBaseBean(PluginRegistry.getPendingCount(), null))
        listener.onResult(result)
    }

    companion object {
        private const val TAG = "InitProcessor"
    }
}
