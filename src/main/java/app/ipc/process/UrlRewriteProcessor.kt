/*
 * Rewrites a URL through the named plugin's requestUrl and returns it in a ResultReWriteBean. When
 * no rewritten value comes back, the original URL is returned instead.
 */
package app.ipc.process

import android.content.Context
import app.ipc.ObjectSerializer
import app.prefs2.Logger2
import app.rhea.bridge.PluginRegistry
import app.ipc2.ApiResultCallback
import com.heytap.cdotech.ipc.model.ApiRequest
import com.heytap.cdotech.rhea.ipc.subprocess.bean.ResultReWriteBean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.UrlWriteBean

class UrlRewriteProcessor(
    context: Context?,
    request: ApiRequest?,
    resultHandler: ApiResultCallback?
) : BasePluginProcessor(context, request, resultHandler) {

    override fun execute() {
        if (!checkPlugin()) return

        val urlWriteBean = ObjectSerializer.deserialize(request?.params) as UrlWriteBean
        val sdkManager = PluginRegistry.getPlugin(urlWriteBean.pluginName)
        // Null when the plugin returns null or is absent.
        val rewriteUrl = sdkManager?.requestUrl(urlWriteBean.oriUrl)
        Logger2.debug(TAG, "rewriteUrl->$rewriteUrl")

        result.resultCode = PluginRegistry.getPendingCount()
        // Elvis fallback: if rewriteUrl is null the caller gets oriUrl back unchanged, e.g.
        // requestUrl returning null for "a" yields "a".
        result.params = ObjectSerializer.serialize(ResultReWriteBean(PluginRegistry.getPendingCount(), null, rewriteUrl ?: urlWriteBean.oriUrl))
        listener.onResult(result)
    }

    companion object {
        private const val TAG = "UrlWriteProcessor"
    }
}
