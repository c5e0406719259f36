/*
 * Payload pairing a plugin name with a device id string.
 */
package com.heytap.cdotech.rhea.ipc.subprocess.bean

class LaunchServerBean(pluginName:String, var deviceId: String) : BaseBean(pluginName)
