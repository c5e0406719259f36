package com.heytap.cdotech.rhea.ipc.subprocess.bean

/**
 * Reply bean carrying the plugin's release result (null without a plugin).
 */
class ResultReleaseBean(code: Int?, msg: String?, var releaseResult: Int?) : ResultBaseBean(code, msg)
