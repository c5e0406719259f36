/*
 * Records exposure and clicks for three download dialogs, each identified by a fixed dialog_type
 * string. Every method starts from buildBaseParams and then adds its dialog-specific keys.
 * Exposures use the same "10006"/"1042" event pair as DialogStat, and clicks use "10005"/"1052".
 */
package app.stat

import com.oplus.appdetail.model.guide.repository.ExtJumpParam

/**
 * 下载弹窗统计
 */
object DownloadDialogStat {

    // -------------------- 弹窗曝光 --------------------
    fun reportConfirmDialogShow(param: ExtJumpParam?) {
        val pageStatMap = buildBaseParams(param)
        pageStatMap["dialog_type"] = "Bundle_download_confirmation"
        CdoStatManager.performSimpleEvent("10006", "1042", pageStatMap)
    }

    fun reportPreventionDialogShow(param: ExtJumpParam?, inputAppName: String) {
        val pageStatMap = buildBaseParams(param)
        // inputAppName is stored as enter_app_name, separately from the ext_app_name taken from
        // param.
        pageStatMap["dialog_type"] = "bundle_download_prevention"
        pageStatMap["enter_app_name"] = inputAppName
        CdoStatManager.performSimpleEvent("10006", "1042", pageStatMap)
    }

    fun reportDirectStoreDialogShow(param: ExtJumpParam?, inputAppName: String) {
        val pageStatMap = buildBaseParams(param)
        pageStatMap["dialog_type"] = "Direct_store_download"
        pageStatMap["enter_app_name"] = inputAppName
        CdoStatManager.performSimpleEvent("10006", "1042", pageStatMap)
    }

    // -------------------- 弹窗点击 --------------------
    fun reportConfirmDialogClick(param: ExtJumpParam?, inputAppName: String, clickType: String) {
        // Clicks add btn_type on top of the same base keys, so an exposure and a click built from
        // the same param carry identical ext_p_k, ext_app_name and channel_pkg values.
        val pageStatMap = buildBaseParams(param)
        pageStatMap["dialog_type"] = "Bundle_download_confirmation"
        pageStatMap["btn_type"] = clickType
        pageStatMap["enter_app_name"] = inputAppName
        CdoStatManager.performSimpleEvent("10005", "1052", pageStatMap)
    }

    fun reportPreventionDialogClick(param: ExtJumpParam?, inputAppName: String, clickType: String) {
        val pageStatMap = buildBaseParams(param)
        pageStatMap["dialog_type"] = "bundle_download_prevention"
        pageStatMap["btn_type"] = clickType
        pageStatMap["enter_app_name"] = inputAppName
        CdoStatManager.performSimpleEvent("10005", "1052", pageStatMap)
    }

    fun reportDirectStoreDialogClick(param: ExtJumpParam?, inputAppName: String, clickType: String) {
        val pageStatMap = buildBaseParams(param)
        pageStatMap["dialog_type"] = "Direct_store_download"
        pageStatMap["btn_type"] = clickType
        pageStatMap["enter_app_name"] = inputAppName
        CdoStatManager.performSimpleEvent("10005", "1052", pageStatMap)
    }

    /**
     * Returns a new mutable map on each call, so callers can add keys without affecting other
     * reports. A null param, or a null field within it, gives an empty string for that key, so all
     * three keys are always present.
     */
    private fun buildBaseParams(param: ExtJumpParam?): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("ext_p_k", param?.pkg?:"")
            put("ext_app_name", param?.appName?:"")
            put("channel_pkg", param?.channelPkg?:"")
        }
    }
}
