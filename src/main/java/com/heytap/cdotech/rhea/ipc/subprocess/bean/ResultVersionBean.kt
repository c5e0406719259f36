package com.heytap.cdotech.rhea.ipc.subprocess.bean

/**
 * Reply bean carrying the plugin bridge's info (null without a plugin).
 */
class ResultVersionBean(code: Int?, msg: String?, var bridgeInfo: String?) : ResultBaseBean(code, msg)
