/*
 * Wraps a plugin IPC client. init disables RheaSwitch and starts the client once. bindDevice
 * forwards to launchServer. urlRewrite turns the asynchronous writeUrl callback into a blocking
 * call: it posts a timeout task and the request to the client's handler, then waits on lock until
 * the result callback or the timeout replaces a sentinel. All three touch the shared rewriteUrl
 * holder only while holding lock.
 */
package plugin.rhea

import android.content.Context
import app.callback.DataCallback
import app.ipc.ObjectSerializer
import app.ipc.RheaSwitch
import app.prefs2.Logger2
import com.heytap.cdotech.rhea.ipc.subprocess.bean.ResultReWriteBean
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import plugin.ipc.PluginIpcClient

class RheaPlugin(
    private val md5: String,
    private val signature: String,
    private val pluginName: String,
    private val pluginType: String,
    private val extractSo: Boolean,
    private val params: JSONObject?
) {

    // 锁object
    private val lock = Any()

    // 是否已经初始化
    private val initialized = AtomicBoolean(false)

    // binder代理
    private val binderProxy = PluginIpcClient()

    fun init(context: Context, timeout: Long, callback: DataCallback?) {
        RheaSwitch.setEnabled(false)
        Logger2.log("RheaSDK", "init->" + initialized.get())

        // 初始化插件
        binderProxy.timeoutMillis = timeout;
        // Only the first init call initializes the client; later calls still overwrite
        // timeoutMillis.
        if (initialized.compareAndSet(false, true)) {
            binderProxy.initialize(
                context, md5, signature, pluginName, pluginType, extractSo, "$params", callback
            )
        }
    }

    fun bindDevice(pluginName: String, deviceId: String, callback: DataCallback?) {
        binderProxy.launchServer(pluginName, deviceId, callback)
    }

    @Throws(InterruptedException::class)
    fun urlRewrite(pluginName: String, url: String): String? {
        // Without a connection, the url comes back unchanged and no waiting happens.
        if (!binderProxy.isConnected()) {
            Logger2.log("RheaSDK", "urlRewrite,binder is die")
            return url
        }
        val rewriteUrl: Ref.ObjectRef<String?> = Ref.ObjectRef<String?>()
        // A new String object serves as a sentinel. The wait loop compares by identity, so any
        // value assigned by a callback ends the wait, whatever its content.
        val pending = String(CharArray(0))
        rewriteUrl.element = pending
        val timeoutTask = Runnable { onRewriteTimeout(rewriteUrl, url) }
        binderProxy.handler.postDelayed(timeoutTask, binderProxy.timeoutMillis)
        binderProxy.handler.post { requestRewrite(pluginName, url, rewriteUrl) }
        // The loop re-checks after each wakeup. The caller must not be on the handler's thread,
        // because the posted request and timeout run there.
        synchronized(lock) { while (rewriteUrl.element === pending) (lock as Object).wait() }
        // Removes this call's pending timeout before returning.
        binderProxy.handler.removeCallbacks(timeoutTask)
        return rewriteUrl.element
    }

    private fun onRewriteTimeout(rewriteUrl: Ref.ObjectRef<String?>, url: String) {
        synchronized(lock) {
            // Falls back to the original url so the waiting caller receives it when no reply
            // arrives in time.
            rewriteUrl.element = url
            Logger2.log("RheaSDK", "rewrite:$url is timeout")
            (lock as Object).notifyAll()
        }
    }

    private fun requestRewrite(pluginName: String, url: String, rewriteUrl: Ref.ObjectRef<String?>) {
        binderProxy.writeUrl(pluginName, url) { bs -> onRewriteResult(rewriteUrl, bs) }
    }

    private fun onRewriteResult(rewriteUrl: Ref.ObjectRef<String?>, bs: ByteArray?) {
        synchronized(lock) {
            // The reply bytes must deserialize to a ResultReWriteBean; otherwise the cast throws.
            val rewriteBean: ResultReWriteBean = ObjectSerializer.deserialize(bs) as ResultReWriteBean
            rewriteUrl.element = rewriteBean.rewriteUrl
            (lock as Object).notifyAll()
        }
    }

    companion object {
        private var sequence = 1
    }
}
