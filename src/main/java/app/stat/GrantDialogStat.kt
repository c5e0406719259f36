/*
 * Reports clicks on the install-grant dialogs and the page exposure count. Each click method sends
 * two events in order. First comes a page event ("10002"/"222") carrying the base map plus
 * channel_install_permission. Then comes a "10005"/"1040" click event, with dialog and button keys
 * added to that same params map.
 */
package app.stat

object GrantDialogStat {

    /**
     * Wraps the map in a new HashMap, so keys added to params after this call do not appear in the
     * page event.
     */
    private fun reportPageEvent(extraParams: Map<String, String>) =
        CdoStatManager.performSimpleEvent("10002", "222", HashMap(extraParams))

    fun reportCheckedDialogClick(
        pageStatMap: Map<String, String>,
        checked: Boolean,
        btnType: String,
        channelPermission: String
    ) {
        val params = HashMap(pageStatMap)
        // 渠道授权状态
        params["channel_install_permission"] = channelPermission
        reportPageEvent(params)
        // 对话框类型：1=勾选对话框 2=未勾选对话框
        params["dialog_type"] = 1.toString()
        // 是否勾选：0=false 1=true
        params["checked_box"] = if (checked) "1" else "0"
        // 点击类型
        params["btn_type"] = btnType
        CdoStatManager.performSimpleEvent("10005", "1040", params)
    }

    fun reportChannelPermissionClick(
        pageStatMap: Map<String, String>,
        btnType: String,
        channelPermission: String
    ) {
        val params = HashMap(pageStatMap)
        // 渠道授权状态
        params["channel_install_permission"] = channelPermission
        reportPageEvent(params)
        // 对话框类型：1=勾选对话框 2=未勾选对话框
        params["dialog_type"] = 2.toString()
        // 点击类型
        params["btn_type"] = btnType
        CdoStatManager.performSimpleEvent("10005", "1040", params)
    }

    /**
     * count is recorded as its decimal string, for example 3 becomes "3".
     */
    fun reportExposureCount(pageStatMap: Map<String, String>, count: Int) {
        val params = HashMap(pageStatMap)
        // 页面曝光次数
        params["page_exposure_count"] = count.toString()
        CdoStatManager.performSimpleEvent("10006", "1030", params)
    }

}
