/*
 * Reports install start, finish and error as category "10002" events, and the store-mode flag as a
 * "10006"/"1032" event.
 */
package app.stat

import featureflag.FeatureFlags

object PageEventStat {

    fun reportInstallStarted(pageStatMap: Map<String, String>) =
        CdoStatManager.performSimpleEvent("10002", "225", pageStatMap)

    fun reportInstallFinished(pageStatMap: HashMap<String, String>) =
        CdoStatManager.performSimpleEvent("10002", "226", pageStatMap)

    /**
     * Writes the error keys into the caller's own map, and a null errorMsg is stored as a null
     * value.
     */
    fun reportInstallError(pageStatMap: HashMap<String, String?>, errorCode: Int, errorMsg: String?) {
        // 错误码
        pageStatMap["install_err_code"] = errorCode.toString()
        // 错误信息
        pageStatMap["error_msg"] = errorMsg
        CdoStatManager.performSimpleEvent("10002", "227", pageStatMap)
    }

    fun reportStoreModeEvent(pageStatMap: Map<String, String>) {
        // The copy keeps the source map's iteration order, with is_store_mode added last as "1" or
        // "0".
        val params = LinkedHashMap<String, String>()
        params.putAll(pageStatMap)
        params["is_store_mode"] = (if(FeatureFlags.isStoreMode) 1 else 0).toString()
        CdoStatManager.performSimpleEvent("10006", "1032", params)
    }

}
