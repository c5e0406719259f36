/*
 * Starts the named plugin's bridge, choosing the call by plugin version. Older versions use
 * initBridge(context); newer ones use initChannel with the device id and a cache subdirectory.
 * That call's return value is sent back as the result bean's code, while resultCode carries
 * getPendingCount.
 */
package app.ipc.process

import android.content.Context
import app.ipc.ObjectSerializer
import app.prefs2.Logger2
import app.rhea.bridge.PluginRegistry
import app.ipc2.ApiResultCallback
import com.heytap.cdotech.ipc.model.ApiRequest
import com.heytap.cdotech.rhea.ipc.subprocess.bean.LaunchServerBean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.ResultBaseBean
import java.io.File
import plugin.PluginManager

class LaunchServerProcessor(
    context: Context?,
    request: ApiRequest?,
    resultHandler: ApiResultCallback?
) : BasePluginProcessor(context, request, resultHandler) {

    override fun execute() {
        if (!checkPlugin()) return

        try {
            // Cast to a nullable type, so null params skip the work. In that case, with a null
            // plugin, or when anything throws, no result reaches the listener.
            val launchServerBean = ObjectSerializer.deserialize(request?.params) as LaunchServerBean?
            if (launchServerBean != null) {
                val pluginName = launchServerBean.pluginName
                val deviceId = launchServerBean.deviceId
                val sdkManager = PluginRegistry.getPlugin(pluginName)
                if (sdkManager != null) {
                    // Version 200001 or lower takes initBridge; e.g. 200001 goes to initBridge and
                    // 200002 to initChannel.
                    val initBridge: Int?
                    if (PluginManager.getPluginVersion(pluginName) <= 200001) {
                        Logger2.debug(TAG, "launch server use no deviceID")
                        initBridge = sdkManager.initBridge(context)
                    } else {
                        // Working directory for initChannel, created on demand under the app's
                        // cache directory.
                        val absolutePath = context.cacheDir.absolutePath + "/rhea_p2p"
                        if (!File(absolutePath).exists()) {
                            Logger2.debug(
                                TAG,
                                "path:" + absolutePath + " is not exist,create dir"
                            )
                            File(absolutePath).mkdir()
                        }
                        initBridge = sdkManager.initChannel(context, deviceId, absolutePath, false, false)
                    }

                    result.resultCode = PluginRegistry.getPendingCount()
                    result.params = ObjectSerializer.serialize(ResultBaseBean(initBridge, null))
                    listener.onResult(result)
                }
            }
        } catch (throwable: Throwable) {
            // Catches any Throwable, including cast failures from the deserialization above, and
            // only logs it.
            Logger2.debug(TAG, throwable.stackTraceToString())
        }
    }

    companion object {
        private const val TAG = "LaunchServerProcessor"
    }
}
