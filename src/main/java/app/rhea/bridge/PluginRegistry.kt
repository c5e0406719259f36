/*
 * Keeps one process-wide map from plugin name to an SdkManager. registerPlugin registers the md5
 * and signature, builds a manager and initializes it against the RheaService instance. It then
 * stores the manager under its plugin name, and getPlugin looks it up later by that name.
 */
package app.rhea.bridge

import com.heytap.cdotech.rhea.RheaService
import com.heytap.cdotech.rhea.ipc.subprocess.bean.InitBean
import sdk.core.SdkManager

/**
 * 插件注册表
 */
object PluginRegistry {

    /** 等待中 */
    var STATE_PENDING = 0
        private set

    /** 已安装 */
    var STATE_INSTALLED = 1
        private set

    /** 安装失败 */
    private var STATE_FAILED = 2

    private var plugins: HashMap<String?, SdkManager>? = hashMapOf()

    fun getPendingCount(): Int = STATE_PENDING

    fun getStateInstalled(): Int = STATE_INSTALLED

    fun getPlugin(pluginName: String): SdkManager? {
        return plugins?.get(pluginName)
    }

    /** 注册插件 */
    fun registerPlugin(init: InitBean?): SdkManager {
        SdkManager.registerMd5(init?.md5!!)
        SdkManager.registerSignature(init?.signature!!)
        val sdkManager = SdkManager().apply {
            setAppId(init?.pluginName)
            setAppSecret(init?.pluginType)
            setLogEnabled(init?.extractSo)
        }
        val rhea = RheaService.getInstance()!!
        sdkManager.initialize(context = rhea)
        // If the name is already present, the first manager stays in the map; the newly built one
        // is still returned but not stored.
        if (plugins?.containsKey(init?.pluginName)?.not()!!) {
            plugins?.put(init?.pluginName, sdkManager)
        }
        return sdkManager
    }
}
