/*
 * Reports dialog exposure and dialog button clicks. Each method copies the caller's page map into
 * a new HashMap, adds the dialog keys, and passes the map to CdoStatManager.performSimpleEvent
 * with a fixed event pair.
 */
package app.stat

object DialogStat {

    /**
     * 弹窗曝光
     * @param pageStatMap 基础页面统计参数
     * @param dialogType 弹窗类型
     */
    @JvmStatic
    fun reportDialogShow(
        pageStatMap: Map<String, String>,
        dialogType: String
    ) {
        // Copying leaves the caller's pageStatMap untouched, and a dialog_type already present in
        // it is overwritten here.
        val params = HashMap(pageStatMap).apply {
            put("dialog_type", dialogType)
        }
        CdoStatManager.performSimpleEvent(
            "10006", "1042", params
        )
    }

    /**
     * 弹窗点击
     * @param pageStatMap 基础页面统计参数
     * @param dialogType 弹窗类型
     * @param clickType 点击按钮类型
     */
    @JvmStatic
    fun reportDialogClick(
        pageStatMap: Map<String, String>,
        dialogType: String,
        clickType: String
    ) {
        val params = HashMap(pageStatMap).apply {
            put("dialog_type", dialogType)
            put("btn_type", clickType)
        }
        CdoStatManager.performSimpleEvent(
            "10005", "1052", params
        )
    }
}
