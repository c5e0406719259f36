package com.heytap.cdotech.rhea.ipc.subprocess.bean

/**
 * Reply bean carrying the rewritten url (the original one when the plugin gave none).
 */
class ResultReWriteBean(code: Int?, msg: String?, var rewriteUrl: String?) : ResultBaseBean(code, msg)
