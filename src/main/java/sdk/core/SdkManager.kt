/*
 * Loads a bridge implementation from a plugin and forwards calls to it. SdkManager holds the app
 * id, secret, context and key-value store. `initialize` stores the context and starts the plugin
 * through PluginManager. The bridge is loaded on first use and cached, and every bridge method
 * goes through `getBridgeApi`, returning null when no bridge is available. `setAppId` and
 * `setAppSecret` must be called before `initialize` or any bridge call.
 */
package sdk.core

import android.content.Context
import bridge.BridgeApi
import bridge.IpList
import com.heytap.cdotech.base.util.NetworkUtil
import app.prefs2.Logger2 as SdkLogger
import plugin.PluginManager
import app.rhea.PluginInitializer
import app.rhea.RheaController
import app.storage.kv.KeyValueStore
import app.prefs2.Logger2 as LogUtil
import app.prefs2.RheaPrefs as PrefsUtil

class SdkManager {
    private var mBridgeApi: BridgeApi? = null
    private var networkCallback: NetworkCallback = NetworkCallback(this)
    private var reporter: RheaController? = null
    var context: Context? = null
        private set
    private var appId: String? = null
    private var appSecret: String? = null
    private var logEnabled: Boolean? = true

    var callback: KeyValueStore? = null
        get() = field
        set(callback) {
            // The setter also passes the store to PluginManager, so the assignment in the
            // constructor reaches PluginManager too.
            field = callback
            PluginManager.setDataStore(callback)
        }

    // Loads the bridge implementation from the plugin on first use.
    fun getBridgeApi(): BridgeApi? {
        // A loaded bridge is kept. A null load result is retried on the next call. This needs
        // context, appId, appSecret and a ClassNameMap entry for appId, or a `!!` throws
        // NullPointerException.
        if (mBridgeApi == null) {
            mBridgeApi = PluginManager.loadClass(
                context!!,
                appId!!,
                appSecret!!,
                ClassNameMap.classNames[appId]!! as String
            )?.newInstance() as BridgeApi?
        }

        LogUtil.log("Hera", "loadBridgeApi()::" + mBridgeApi?.javaClass?.name)
        return mBridgeApi
    }

    fun resolveUrl(url: String): String? {
        return getBridgeApi()?.resolveUrl(url)
    }

    fun getBridgeInfo(): String? {
        return getBridgeApi()?.getInfo()
    }

    constructor() {
        reporter = RheaController(this)
        // The default store reads and writes through PrefsUtil with the current context, which
        // stays null until `initialize` sets it.
        callback = object : KeyValueStore {
            override fun remove(key: String) {
               PrefsUtil.remove(context, key)
            }

            override fun getValue(key: String): String? {
               return PrefsUtil.get(context, key)
            }

            override fun putValue(key: String, value: String) {
               PrefsUtil.put(context, key, value)
            }

        }
    }

    fun initialize(context: Context) {
        this.context = context
        // The plugin is registered only when the reporter reports healthy. A null answer from
        // `isHealthy` throws here.
        if (reporter?.isHealthy()!!) {
            PluginInitializer(context, callback, appId!!, appSecret!!).register()
        }

        // This runs whether or not the health check passed. It unwraps logEnabled, which starts as
        // true.
        val res = PluginManager.initPlugin(context, appId!!, appSecret!!, logEnabled!!)
        SdkLogger.debug("Hera", "初始化结果：$res")
    }

    fun initBridge(context: Context): Int? {
        val r = getBridgeApi()?.init(context, "")
        SdkLogger.debug("Hera", "通道SDK初始化结果（0=成功，-1=失败）：$r")
        return r
    }

    fun initChannel(
        context: Context,
        deviceId: String,
        localPath: String,
        hasLoaded: Boolean,
        logEnable: Boolean
    ): Int? {
        val r = getBridgeApi()?.initChannel(
            context,
            deviceId,
            localPath,
            hasLoaded,
            logEnable
        )
        SdkLogger.debug("Hera", "通道SDK初始化结果（0=成功，-1=失败）：$r")
        return r
    }

    fun registerNetworkListener() {
        NetworkUtil.NetworkChangeReceiver.addObserver(networkCallback)
    }

    fun pauseBridge() {
        getBridgeApi()?.pause()
    }

    fun releaseBridge(): Int? {
        // The observer is removed first, so later network changes no longer call into the released
        // bridge.
        NetworkUtil.NetworkChangeReceiver.removeObserver(networkCallback)
        return getBridgeApi()?.release()
    }

    fun resumeBridge() {
        getBridgeApi()?.resume()
    }

    /**
     * Passing null is accepted here, but `initialize` would then throw when it unwraps the value.
     */
    fun setLogEnabled(logEnabled: Boolean?) {
        this.logEnabled = logEnabled
    }

    fun setIpList(ipList: IpList?) {
        getBridgeApi()?.setIpList(ipList)
    }

    fun setDebugMode(isDebug: Boolean) {
        getBridgeApi()?.setDebugMode(isDebug)
    }

    fun setAppId(appId: String?) {
        this.appId = appId
    }

    fun setAppSecret(appSecret: String?) {
        this.appSecret = appSecret
    }

    fun pingUrl(url: String): Int? {
        return getBridgeApi()?.pingUrl(url)
    }

    fun requestUrl(url: String): String? {
        return getBridgeApi()?.requestUrl(url)
    }

    /**
     * Forwards connectivity changes to the manager's bridge, but only after
     * `registerNetworkListener` has added it as an observer.
     */
    class NetworkCallback(private val manager: SdkManager) : NetworkUtil.NetworkObserver {

        override fun onMobileConnected() {
            manager.getBridgeApi()?.onNetworkChanged("mobile")
        }

        override fun onWifiConnected() {
            manager.getBridgeApi()?.onNetworkChanged("wifi")
        }

        override fun onDisconnected() {
            // A disconnect is reported to the bridge as an empty network name.
            manager.getBridgeApi()?.onNetworkChanged("")
        }
    }

    companion object {
        /**
         * Forwards straight to PluginManager, so it can be called without an SdkManager instance.
         */
        fun registerMd5(md5: String) {
            PluginManager.addMd5(md5)
        }

        fun registerSignature(signature: String) {
            PluginManager.addSignature(signature)
        }
    }
}
