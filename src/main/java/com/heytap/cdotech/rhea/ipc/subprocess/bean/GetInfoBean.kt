/*
 * Serializable payload pairing a plugin name with a url string.
 */
package com.heytap.cdotech.rhea.ipc.subprocess.bean

class GetInfoBean(pluginName: String, var url: String) : BaseBean(pluginName)
