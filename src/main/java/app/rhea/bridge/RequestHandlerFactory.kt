/*
 * Maps the numeric request code of an incoming ApiRequest to the processor task that handles it,
 * for ApiDispatcher to run; each processor gets the same context, request and result callback.
 */
package app.rhea.bridge

import android.content.Context
import app.ipc.process.AddMd5Processor
import app.ipc.process.GetInfoProcessor
import app.ipc.process.InitProcessor
import app.ipc.process.IpListProcessor
import app.ipc.process.LaunchServerProcessor
import app.ipc.process.NoOpProcessor
import app.ipc.process.PluginCloseProcessor
import app.ipc.process.PluginDestroyProcessor
import app.ipc.process.PluginFlagProcessor
import app.ipc.process.PluginResetProcessor
import app.ipc.process.ReleaseProcessor
import app.ipc.process.StopTaskProcessor
import app.ipc.process.UrlRewriteProcessor
import app.ipc.process.VersionProcessor
import app.ipc2.ApiResultCallback
import com.heytap.cdotech.ipc.model.ApiRequest
import dispatch.ApiDispatcher
import dispatch.ApiTask

/**
 * 请求处理器工厂
 */
class RequestHandlerFactory : ApiDispatcher.ApiFactory {

    /**
     * The choice rests on requestCode alone. A null request, code 13, negative codes and anything
     * above 14 all fall through to null, so no task exists for them. Supporting a new request type
     * means adding a branch here.
     */
    override fun create(context: Context?, request: ApiRequest?, callback: ApiResultCallback?): ApiTask? {
        return when (request?.requestCode) {
            // The codes are fixed integers that senders set on the request, so renumbering a
            // branch sends existing requests to a different processor.
            0 -> InitProcessor(context, request, callback)
            1 -> NoOpProcessor(context, request, callback)
            2 -> ReleaseProcessor(context, request, callback)
            3 -> PluginCloseProcessor(context, request, callback)
            4 -> PluginResetProcessor(context, request, callback)
            5 -> UrlRewriteProcessor(context, request, callback)
            6 -> VersionProcessor(context, request, callback)
            7 -> GetInfoProcessor(context, request, callback)
            8 -> StopTaskProcessor(context, request, callback)
            9 -> PluginDestroyProcessor(context, request, callback)
            10 -> PluginFlagProcessor(context, request, callback)
            11 -> IpListProcessor(context, request, callback)
            12 -> AddMd5Processor(context, request, callback)
            14 -> LaunchServerProcessor(context, request, callback)
            else -> null
        }
    }
}
