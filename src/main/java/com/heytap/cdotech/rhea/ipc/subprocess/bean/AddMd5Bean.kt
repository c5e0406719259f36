/*
 * Serializable payload pairing a plugin name with an md5 string.
 */
package com.heytap.cdotech.rhea.ipc.subprocess.bean

class AddMd5Bean(pluginName: String, var md5: String) : BaseBean(pluginName)
