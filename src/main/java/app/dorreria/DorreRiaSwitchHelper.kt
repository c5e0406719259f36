/*
 * Keeps a persisted welfare on/off switch and a close timestamp, decides whether the welfare offer
 * may show, and sends the related stat events. switchState and closeTime are loaded from
 * preferences when the object initializes and are written back whenever they change.
 * shouldShowWelfare needs the switch off, particularGroup true and the close time unset or
 * expired. Card exposures are counted per week under a stored week-start key, and canShowCard
 * compares that count with a server-supplied welfareFrequency limit.
 */
package app.dorreria

import app.common.util.AppLog
import config.AppDetailConfig
import app.detail.util.PreferenceHelper2
import app.detail.util.WeekDateFormatter
import app.stat.CdoStatManager
import app.stat.GuideStatReporter
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.finish.JumpLaunchState
import java.util.Date

object DorreRiaSwitchHelper{
    private const val TAG = "DorreRiaSwitchHelper"
    private const val WELFARE_SWITCH_STATE = "game_welfare_switch_state"
    //关闭时间记录
    private const val WELFARE_CLOSE_TIME = "game_welfare_close_time_rec"
    /**
     * The count only has meaning together with the week key below, and both are rewritten together
     * when the week changes.
     */
    private const val GAME_WELFARE_CARD_SHOW_COUNT = "game_welfare_card_show_count"
    private const val GAME_WELFARE_CARD_SHOW_WEEK = "game_welfare_card_show_week"

    /**
     * 开关状态:default=false
     */
    private var switchState = PreferenceHelper2.getBoolean(AppUtil.getAppContext(), WELFARE_SWITCH_STATE, false)

    /**
     * 是否是特定灰度用户
     */
    private var particularGroup = false

    /**
     * 关闭时间记录
     */
    private var closeTime = PreferenceHelper2.getLong(AppUtil.getAppContext(), WELFARE_CLOSE_TIME, 0L)

    /**
     * 是否显示游戏福利
     * 如果当前开关为开，不显示。
     * 如果当前开关为关闭，两种情况：
     *  1.如果当前用户不是指定的灰度组，则不显示
     *  2.如果当前用户是指定的灰度组，并且关闭时间超过设定的阈值，则显示
     */
    @JvmStatic
    fun shouldShowWelfare ():Boolean{
        AppLog.debug(TAG, "switchState = $switchState, isParticularGroup = $particularGroup" )
        return if (switchState){
            false
        }else if (!particularGroup){
            false
        }else{
            // isCloseTimedOut can also clear the stored close time, so this check writes to
            // preferences.
            isCloseTimedOut()
        }
    }

    @JvmStatic
    fun getSwitchStateCode():String{
        // The code form "1"/"0" and the name form "on"/"off" from the next method describe the
        // same switchState in different stat fields.
        return if(switchState) "1" else "0"
    }

    @JvmStatic
    fun getSwitchStateName():String{
        return if(switchState) "on" else "off"
    }

    /**
     * 游戏福利开关状态
     */
    @JvmStatic
    fun isSwitchOn() : Boolean{
        return switchState
    }

    /**
     * 在server_exp字段后面拼接字段
     */
    @JvmStatic
    fun appendWelfareDisplay(extJumpTag: String, map: Map<String, Any>?) {
        // A null map, a missing key, or a value whose toString is empty all return before any stat
        // is touched.
        val desc = map?.get("welfare_display") ?: ""
        val isEmptyDsec = desc.toString().isEmpty()
        if (isEmptyDsec) {
            return
        }

        // 在server_exp上拼接 welfare_display 信息
        var appId = CdoStatManager.getCommonStatValue(extJumpTag, "server_exp")
        // The escaped dollar puts a literal $ between entries. For example, an existing "a:1" with
        // desc "x" becomes "a:1$welfare_display:x", while an empty value becomes just
        // "welfare_display:x".
        appId = if (appId.isEmpty()) {
            "welfare_display:$desc"
        } else {
            "$appId\$welfare_display:$desc"
        }
        AppLog.warn("appdetail_install", "recommendResponse appendId = $appId")
        CdoStatManager.updateCommonStat(extJumpTag,"server_exp", appId)
    }

    /**
     * 设置游戏福利开关
     * @param isOnState 开关状态：true:开; false:关
     * @param recordCloseTime 是否需要记录关闭时间：true:记录; false:不记录。默认false
     */
    @JvmStatic
    fun setSwitchState(isOnState : Boolean, recordCloseTime : Boolean = false){
        switchState = isOnState
        PreferenceHelper2.putBoolean(AppUtil.getAppContext(), WELFARE_SWITCH_STATE, switchState)

        //关闭才需要记录关闭时间,默认为 0L
        if (!switchState && recordCloseTime && particularGroup && isCloseTimedOut()){
            closeTime = System.currentTimeMillis()
            PreferenceHelper2.putLong(AppUtil.getAppContext(), WELFARE_CLOSE_TIME, closeTime)
        }
    }

     /**
     * 游戏福利产品一级 消息卡 曝光埋点上报
     * @param installFinishHelper JumpLaunchState
     * @param pageId String
     */
    @JvmStatic
    fun reportCardExposure(installFinishHelper : JumpLaunchState, pageId : String){
        val statMap = HashMap<String, String>()
        fillCommonParams(statMap, installFinishHelper, pageId)

        // The exposure is sent through the click reporter under the "game_welfare" card name, then
        // counted toward this week's show limit.
        GuideStatReporter.reportCardClick("game_welfare", null, statMap)
        recordCardShow()
    }

    /**
     * '设置'的 总开关 点击的埋点上报
     */
    @JvmStatic
    fun reportSwitchSetting() {
        val statMap = HashMap<String, String>()
        // 详情页通用参数
        statMap.putAll(CdoStatManager.getCommonStatMapByTag(AppDetailConfig.getStatId()))
        statMap["page_id"] = "1003"
        // 总开关字段
        statMap["game_welfare_switch_state"] = getSwitchStateCode()
        statMap["switch_state"] = getSwitchStateName()

        GuideStatReporter.reportClickType("setting_benefits_switch", statMap)
    }

    /**
     * 游戏福利产品一级 消息卡 开关点击的埋点上报
     * @param installFinishHelper JumpLaunchState
     * @param pageId String
     * @param clickDefault Boolean
     */
    @JvmStatic
    fun reportInstallPageSwitch(installFinishHelper : JumpLaunchState, pageId : String, clickDefault: Boolean = false){
        val statMap = HashMap<String, String>()
        fillCommonParams(statMap, installFinishHelper, pageId)

        // The mapping is inverted: clickDefault true is sent as "0" and false as "1".
        statMap["click_default"] = if(clickDefault) "0" else "1"
        statMap["switch_state"] = getSwitchStateName()
        GuideStatReporter.reportClickType("install_page_benefits_switch", statMap)
    }

    /**
     * 获取其他非开关相关的字段
     */
    @JvmStatic
    private fun fillCommonParams(statMap: HashMap<String, String>, installFinishHelper: JumpLaunchState, pageId: String) {
        // 内嵌跳转 安装/下载结束页 通用参数
        installFinishHelper.getTrackParam()
            .fillStatMap(statMap)

        // 获取 外露的 字段信息
        val extJumpParam = installFinishHelper.getExtParam()
        // A null package or channel becomes an empty string. The detail-page map merged after
        // these lines overwrites any key it shares with them.
        statMap["ext_p_k"] = extJumpParam.getPkgName() ?: ""
        statMap["channel_pkg"] = extJumpParam.getChannelPkg() ?: ""
        statMap["page_id"] = pageId
        statMap["card_name"] = "game_welfare"

        // 详情页通用参数
        statMap.putAll(CdoStatManager.getCommonStatMapByTag(AppDetailConfig.getStatId()))
    }

    /**
     * 判断当前时间与关闭的时间差是否超过当前设置的天数
     */
    @JvmStatic
    fun isCloseTimedOut():Boolean{

        /**
         * 只有开关的记录时间有效 closeTime > 0 ,
         * 才能判断是否超过了设定的日期
         */
        if (closeTime == 0L){
            // A zero close time means no close is on record, and that counts as timed out.
            return true
        }

        val currentDate = Date()
        AppLog.debug(TAG, "current check time = $currentDate" )

        val currentTime = currentDate.time
        // The same Date is reused. Its time is set to closeTime only so the next log prints it as
        // a date, so closeTimeMillis equals closeTime.
        currentDate.time = closeTime
        val closeTimeMillis = currentDate.time

        AppLog.debug(TAG, "last close time = $currentDate" )
        //Unit : MILLISECONDS
        val timeGapMillis = 30 * 24 * 3600 * 1000L

        // The limit is 30 days, which is 2,592,000,000 ms. The L makes the final multiplication
        // Long, because the product does not fit in an Int. For example, a close 31 days ago
        // exceeds the limit, so the stored time is cleared and true is returned. A clock set
        // before closeTime gives a negative gap and false.
        val isTimeoutOfDays = if(currentTime - closeTimeMillis < timeGapMillis){
            false
        }else{
            //如果超过设定的日期，重置关闭时间为 0
            closeTime = 0L
            PreferenceHelper2.putLong(AppUtil.getAppContext(), WELFARE_CLOSE_TIME, closeTime)
            true
        }

        AppLog.debug(TAG, "isTimeoutOfDays = $isTimeoutOfDays" )

        return isTimeoutOfDays
    }

    /**
     * 记录本周游戏福利产品一级消息卡的展示次数
     */
    private fun recordCardShow() {
        val toWeekMonday = WeekDateFormatter.weekStartDate
        val cacheWeekMonday = PreferenceHelper2.getString(AppUtil.getAppContext(), GAME_WELFARE_CARD_SHOW_WEEK, "")
        AppLog.info("appdetail_install", "DorreRiaShow ：toWeekMonday = $toWeekMonday, cacheWeekMonday = $cacheWeekMonday")
        // In the same week the count goes up by one. In a new week, or when nothing is stored yet,
        // the new week start is saved and the count restarts at 1.
        if (toWeekMonday == cacheWeekMonday) {
            val cacheCount = PreferenceHelper2.getInt(AppUtil.getAppContext(), GAME_WELFARE_CARD_SHOW_COUNT, 0)
            PreferenceHelper2.putInt(AppUtil.getAppContext(), GAME_WELFARE_CARD_SHOW_COUNT, (cacheCount + 1))
        } else {
            PreferenceHelper2.putString(AppUtil.getAppContext(), GAME_WELFARE_CARD_SHOW_WEEK, toWeekMonday)
            PreferenceHelper2.putInt(AppUtil.getAppContext(), GAME_WELFARE_CARD_SHOW_COUNT, 1)
        }
    }

    /**
     * 游戏福利条件:
     * 根据 welfareFrequency 判断本周是否还能展示游戏福利产品一级消息卡
     */
    fun canShowCard(map: Map<String, Any>?): Boolean {
        if (map == null || map.isEmpty()){
            return false
        }
        val frequency = map["welfareFrequency"]
        // Only an Int value counts. A Long, Double or String value gives 0, which hides the card.
        val maxShowTimes = if (frequency is Int) frequency else 0
        AppLog.info("appdetail_install", "DorreRiaShow ：welfareFrequency = $maxShowTimes")

        // 服务端没有设置最大值，不展示
        if (maxShowTimes <= 0) {
            return false
        }

        val toWeekMonday = WeekDateFormatter.weekStartDate
        val cacheWeekMonday = PreferenceHelper2.getString(AppUtil.getAppContext(), GAME_WELFARE_CARD_SHOW_WEEK, "")

        AppLog.info("appdetail_install", "DorreRiaShow ：toWeekMonday = $toWeekMonday , cacheWeekMonday = $cacheWeekMonday")

        // A stored week that differs from the current one means nothing has shown yet this week,
        // so true is returned without reading the count. For example, with a limit of 3 and a
        // count of 3 in the same week, the result is false.
        return if (toWeekMonday == cacheWeekMonday) {
            val showCardTimes = PreferenceHelper2.getInt(AppUtil.getAppContext(), GAME_WELFARE_CARD_SHOW_COUNT, 0)
            AppLog.info("appdetail_install", "DorreRiaShow ：showCardTimes = $showCardTimes , maxShowTimes = $maxShowTimes")
            showCardTimes < maxShowTimes
        } else {
            true
        }
    }
}
