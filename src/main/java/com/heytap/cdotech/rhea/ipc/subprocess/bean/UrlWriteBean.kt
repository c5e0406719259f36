/*
 * Payload that keeps the given url as oriUrl, next to the plugin name.
 */
package com.heytap.cdotech.rhea.ipc.subprocess.bean

class UrlWriteBean(url: String, pluginName: String) : BaseBean(pluginName) {

    var oriUrl: String = url

}
