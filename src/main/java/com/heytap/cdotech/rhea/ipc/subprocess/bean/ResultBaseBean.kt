package com.heytap.cdotech.rhea.ipc.subprocess.bean

import java.io.Serializable

/**
 * The reply bean of the plugin IPC service: a code (for most requests the registry's state, for a
 * channel launch the plugin's own result, null when no plugin answered) and a message.
 */
open class ResultBaseBean(var code: Int?, var msg: String?) : Serializable
