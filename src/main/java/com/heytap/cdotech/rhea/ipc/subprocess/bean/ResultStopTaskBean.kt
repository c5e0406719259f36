package com.heytap.cdotech.rhea.ipc.subprocess.bean

/**
 * Reply bean carrying the plugin's ping result for the url (null without a plugin).
 */
class ResultStopTaskBean(code: Int?, msg: String?, var pingResult: Int?) : ResultBaseBean(code, msg)
