package com.heytap.cdotech.rhea.ipc.subprocess.bean

/**
 * Reply bean carrying the url the plugin resolved (null when it resolved none).
 */
class ResultGetInfoBean(code: Int?, msg: String?, var url: String?) : ResultBaseBean(code, msg)
