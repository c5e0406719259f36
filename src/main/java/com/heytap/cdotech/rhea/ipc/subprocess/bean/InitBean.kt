/*
 * Payload carrying a plugin's md5, signature, type, .so extraction flag and nullable args.
 */
package com.heytap.cdotech.rhea.ipc.subprocess.bean

class InitBean(
    var md5:String,
    var signature:String,
    override var pluginName: String,
    var pluginType:String,
    var extractSo: Boolean,
    var args:String?
): BaseBean(pluginName)
