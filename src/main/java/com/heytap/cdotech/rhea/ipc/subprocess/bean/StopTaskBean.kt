/*
 * Payload pairing a url with a plugin name; the url comes first in the constructor.
 */
package com.heytap.cdotech.rhea.ipc.subprocess.bean

class StopTaskBean(var url: String, pluginName: String) : BaseBean(pluginName)
