/*
 * Host-side contract with no state of its own: the Int results carry the plugin's codes, the URL
 * and info queries may return null, and the remaining calls return nothing.
 */
package bridge

import android.content.Context

/**
 * What a plugin's bridge class offers the host (SdkManager loads it from the plugin by the class
 * name in ClassNameMap). Results are the plugin's codes: 0 success, -1 failure.
 */
interface BridgeApi {
    fun init(context: Context, args: String): Int
    fun initChannel(context: Context, deviceId: String, localPath: String, hasLoaded: Boolean, logEnable: Boolean): Int
    fun resolveUrl(url: String): String?
    fun requestUrl(url: String): String?
    fun pingUrl(url: String): Int
    fun getInfo(): String?
    fun pause()
    fun resume()
    fun release(): Int
    fun setIpList(ipList: IpList?)
    fun setDebugMode(isDebug: Boolean)
    fun onNetworkChanged(networkType: String)
}
