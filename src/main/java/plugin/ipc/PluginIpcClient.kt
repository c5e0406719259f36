/*
 * Client for a plugin host service (RheaService) reached over IPC. initialize stores the plugin
 * identity, calls the base init with the main looper and posts an init request with code 0.
 * queryPlugin, launchServer and writeUrl post requests with codes 13, 14 and 5. The overridden
 * postRequest wraps every callback: late replies are dropped, and a reply whose code equals
 * PluginRegistry.getStateInstalled() triggers re-initialization, then a plugin query, then a
 * resend of the original request. That retry reads the lateinit fields, so initialize must have
 * run before any request that can trigger it.
 */
package plugin.ipc

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import app.callback.DataCallback
import app.ipc.ObjectSerializer
import app.prefs2.Logger2
import app.rhea.bridge.PluginRegistry
import com.heytap.cdotech.ipc.model.ApiRequest
import com.heytap.cdotech.rhea.RheaService
import com.heytap.cdotech.rhea.ipc.subprocess.bean.BaseBean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.InitBean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.LaunchServerBean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.ResultBaseBean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.UrlWriteBean
import ipc.IpcClient

class PluginIpcClient : IpcClient() {


  lateinit var md5: String
  lateinit var signature: String
  lateinit var pluginName: String
  lateinit var pluginType: String
  lateinit var context: Context
  private var bindContext: Context? = null

  /**
   * Milliseconds allowed between posting a request and its reply; a later reply is only logged,
   * and the caller's callback is never called.
   */
  internal var timeoutMillis: Long = 5000
  val handler: Handler

  init {
    // handler runs its work on this dedicated background looper rather than the main thread.
    val thread = HandlerThread("ipcMainInternalImpl")
    thread.start()
    handler = Handler(thread.looper)
  }


  /**
   * IPC是否已经连接
   */
  fun isConnected(): Boolean {
    // Reports false when there is no messenger or no binder yet, as well as when the binder has
    // died.
    return serviceMessenger?.binder?.isBinderAlive ?: false
  }

  private var verbose = false

  fun isVerbose(): Boolean {
    return verbose
  }

  fun queryPlugin(pluginName: String, callback: DataCallback?) {
    postRequest(buildRequest(13, BaseBean(pluginName)), callback)
  }

  fun launchServer(pluginName: String, deviceId: String, callback: DataCallback?) {
    postRequest(buildRequest(14, LaunchServerBean(pluginName, deviceId)), callback)
  }

  fun writeUrl(pluginName: String, url: String, callback: DataCallback?) {
    postRequest(buildRequest(5, UrlWriteBean(url, pluginName)), callback)
  }


  override fun bindService3(context: Context?, serviceConnection: ServiceConnection?) {
    Log.d("IPCMainInternal", "start bind background process")
    this.bindContext = context
    if (context != null) {
      // Binding runs on a new thread; with a null context nothing is bound, though bindContext is
      // still cleared.
      Thread(Runnable { this.bindRheaService(serviceConnection, context) }).start()
    }
  }

  override fun postRequest(request: ApiRequest?, callback: DataCallback?) {
    val startTime = System.currentTimeMillis()
    super.postRequest(request, object : DataCallback {
      override fun onData(data: ByteArray?) {
        Logger2.log("IPCMainInternal", request?.requestCode.toString() + " copy time -> " + System.currentTimeMillis())
        // With timeoutMillis at 5000, a reply arriving 6200 ms after posting is logged with its
        // total time and discarded.
        if (System.currentTimeMillis() - startTime > timeoutMillis) {
          Logger2.log("IPCMainInternal", request?.requestCode.toString() + "通信超时，总耗时" + (System.currentTimeMillis() - startTime))
          return
        }
        val result = ObjectSerializer.deserialize(data) as ResultBaseBean?

        if (result != null && result.code == PluginRegistry.getStateInstalled()) {
          Logger2.log("IPCMainInternal", "初始化失败，重新初始化后重试")
          // Reads the lateinit fields set by initialize; before the first initialize call this
          // throws UninitializedPropertyAccessException.
          initialize(context, md5, signature, pluginName, pluginType, isVerbose(), null, object : DataCallback {
            override fun onData(data: ByteArray?) {
              queryPlugin(pluginName, object : DataCallback {
                override fun onData(data: ByteArray?) {
                  super@PluginIpcClient.postRequest(request, callback)
                }
              })
            }
          })
        } else if (callback != null) {
          callback!!.onData(data)
        }
      }
    })
  }

  /**
   * 绑定RheaService
   */
  private fun bindRheaService(serviceConnection: ServiceConnection?, context: Context) {
    // Without a ServiceConnection nothing is bound. The application context ties the binding to
    // the application rather than to the caller's context.
    if (serviceConnection != null) {
      val service = Intent(context.applicationContext, RheaService::class.java)
      context.applicationContext.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)
    }
  }

  /**
   * 创建包装对象
   */
  private fun buildRequest(requestType: Int, requestObject: Any): ApiRequest {
    // requestCode selects the operation on the service side; params carries the serialized bean.
    val request = ApiRequest()
    request.requestCode = requestType
    request.params = ObjectSerializer.serialize(requestObject)
    return request
  }

  /**
   * 初始化API
   *
   * @param context
   */
  fun initialize(context: Context, md5: String, signature: String, pluginName: String, pluginType: String, verbose: Boolean, testDirPath: String?, callback: DataCallback?) {
    // Fields are stored before the init request is sent, so the retry path in postRequest can
    // replay them later.
    this.context = context
    this.md5 = md5
    this.signature = signature
    this.pluginName = pluginName
    this.pluginType = pluginType
    this.verbose = verbose
    super.init(context, Looper.getMainLooper())
    postRequest(buildRequest(0, InitBean(md5, signature, pluginName, pluginType, verbose, testDirPath)), callback)
  }
}
