/*
 * Decides whether the install result page should show the super guard or the self-upgrade dialog,
 * builds those dialogs and a high-risk warning dialog, and reports their stats.
 * getSuperGuardDialogType and getUpgradeDialogType read show counts and timestamps from
 * PreferenceHelper2. The super guard counters are written only by showSuperGuardDialog, but the
 * upgrade counters are written by the check itself. Button and link clicks go to listeners that
 * call forwardDialogStat, which merges the common tag stats, the dialog type and the current
 * switch status before sending. Each shown dialog is tied to its Activity lifecycle through
 * bindDismissOnDestroy.
 */
package com.oplus.appdetail.model.install.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import com.heytap.cdo.card.domain.dto.installer.ResultPageInfo
import com.heytap.cdo.card.domain.dto.installer.SelfUpdateInfoDto
import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.external.JumpUrlBuilder as InstallStatKeyBuilder
import app.common.util.AppLog
import app.stat.CdoStatManager
import app.stat.GuideStatReporter
import app.safeguard.SafeguardSwitchManager
import app.detail.util.ActivityUtils
import app.detail.util.BrandUtils
import app.detail.util.MarketAppHelper
import app.detail.util.PreferenceHelper2
import app.detail.util.SpannableHelper
import app.detail.util.UiUtil
import app.guide.GuidePageUtil
import app.image.ImageLoadUtils
import ad.AdHelper
import torvalix.ExtJumpHelper
import app.dialog.AlertDialogBuilder
import java.util.Calendar
import android.app.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * 结果页弹窗帮助类
 */
object ResultPageDialogHelper {

    private const val TAG = "ResultPageDialogHelper"

    /**
     * 转发弹窗统计事件
     */
    @JvmStatic
    fun forwardDialogStat(
        helper: ResultPageDialogHelper,
        eventId: String,
        eventType: String,
        statMap: Map<String, String>?,
        extJumpTag: String?,
        dialogType: String
    ) {
        // This is a public bridge to the private sendDialogStat, so the listener classes can send
        // stats. Every call shown here passes ResultPageDialogHelper itself as helper.
        helper.sendDialogStat(eventId, eventType, statMap, extJumpTag, dialogType)
    }

    /**
     * 查询超级守护弹窗触发条件
     * @param data 结果页详细数据
     * @return ResultPageDialogType 结果页触发弹窗类型
     */
    @JvmStatic
    fun getSuperGuardDialogType(data: ResultPageInfo?): ResultPageDialogType {
        val context = AppUtil.getAppContext()

        // 如果是折叠屏或平板，或者超级守护开关为开启状态等，则不弹窗
        if (BrandUtils.isFoldDeviceOrTablet() ||
            SafeguardSwitchManager.loadSwitchStatus() == 3 ||
            ActivityUtils.isRestricted(context)
        ) {
            // The log repeats the first two checks but not isRestricted, so a DEFAULT logged with
            // both values false came from the restricted check.
            AppLog.debug(
                TAG, "checkSuperGuardDialog: condition not match, " +
                        "isFoldDeviceOrTablet=${BrandUtils.isFoldDeviceOrTablet()}, " +
                        "superGuardIsOpen=${SafeguardSwitchManager.loadSwitchStatus() == 3}"
            )
            return ResultPageDialogType.DEFAULT
        }

        // 1. 如果数据接口中isGuardSwitch不为true, 则不需要弹窗
        if (data == null || data.isGuardSwitch != true) {
            // A null response and a null or false isGuardSwitch are treated the same way.
            AppLog.debug(TAG, "checkSuperGuardDialog: isGuardSwitch is not true")
            return ResultPageDialogType.DEFAULT
        }

        // 2. 读取弹窗已展示次数和上次展示时间
        val showTimes = PreferenceHelper2.getInt(
            context,
            "appdetail_key_super_guard_dialog_show_times", 0
        )
        // Both values default to 0 before any show. A lastShowTime of 0 makes the elapsed time
        // equal to the full epoch time, so the time branch below passes on the first run.
        val lastShowTime = PreferenceHelper2.getLong(
            context,
            "appdetail_key_super_guard_dialog_show_time", 0L
        )
        // The 24L promotes the product to Long before it could overflow Int. For example, 30 days
        // gives 2592000000, which is above Int's maximum.
        val guardDays = data.guardDays * 24L * 60 * 60 * 1000  // 数据接口中给的是天

        AppLog.debug(
            TAG, "checkSuperGuardDialog: showTimes=$showTimes, lastShowTime=$lastShowTime, " +
                    "guardPuTimes=${data.guardPuTimes}, guardDays=${data.guardDays}"
        )

        // Either condition is enough to show the dialog. With guardPuTimes 2 and guardDays 7, the
        // first two checks show whatever the timing, and later checks show only when more than 7
        // days have passed since the last show. This method only reads the counters;
        // showSuperGuardDialog advances them.
        return when {
            // 展示次数未达上限，或距上次展示已超过设定天数，则需要弹窗
            showTimes < data.guardPuTimes ||
                    System.currentTimeMillis() - lastShowTime > guardDays -> {
                AppLog.debug(TAG, "checkSuperGuardDialog: show dialog")
                ResultPageDialogType.ENHANCE_OR_SUPER_GUARD_DIALOG
            }

            else -> {
                AppLog.debug(TAG, "checkSuperGuardDialog: frequency limit reached")
                ResultPageDialogType.DEFAULT
            }
        }
    }

    /**
     * 查询自升级弹窗触发条件
     * @param data 结果页详细数据
     * @return ResultPageDialogType 结果页触发弹窗类型
     */
    @JvmStatic
    fun getUpgradeDialogType(data: SelfUpdateInfoDto?): ResultPageDialogType {
        if (data == null) {
            AppLog.debug(TAG, "checkUpgradeDialog: selfUpdateInfo is null")
            return ResultPageDialogType.DEFAULT
        }

        val selfUpdateFrequencyDays = data.selfUpdateFrequencyDays
        val selfUpdateFrequencyTimes = data.selfUpdateFrequencyTimes

        // A zero or negative setting for days or times turns off the upgrade dialog and leaves the
        // stored counters untouched.
        if (selfUpdateFrequencyDays <= 0 || selfUpdateFrequencyTimes <= 0) {
            AppLog.debug(
                TAG, "checkUpgradeDialog: invalid frequency config, " +
                        "days=$selfUpdateFrequencyDays, times=$selfUpdateFrequencyTimes"
            )
            return ResultPageDialogType.DEFAULT
        }

        val context = AppUtil.getAppContext()
        val currentTime = System.currentTimeMillis()

        // The stored time marks the start of the current window, not the last show. Both values
        // read 0 before any show.
        val firstShowUpgradeDialogTime = PreferenceHelper2.getLong(
            context,
            "appdetail_key_self_upgrade_dialog_show_time", 0L
        )
        val showDialogCount = PreferenceHelper2.getInt(
            context,
            "appdetail_key_self_upgrade_dialog_show_count", 0
        )
        // 对时间的判断，当前时间减去首次展示时间，是否大于 selfUpdateFrequencyDays 配置的间隔天数
        AppLog.debug(
            TAG, "checkUpgradeDialog: selfUpdateFrequencyDays=$selfUpdateFrequencyDays, " +
                    "selfUpdateFrequencyTimes=$selfUpdateFrequencyTimes, " +
                    "currentTime=$currentTime, " +
                    "firstShowUpgradeDialogTime=$firstShowUpgradeDialogTime, " +
                    "showDialogCount=$showDialogCount"
        )
        // Unlike the super guard check, this method records the showing itself, so calling it
        // without then showing the dialog still uses up a slot. Example with days 3 and times 2:
        // the first call stores (now, 1) and shows; the next call within 3 days stores count 2 and
        // shows; the third returns DEFAULT; a call more than 3 days after the window start opens a
        // new window.
        return when {
            // With no stored time the difference is the full epoch time, so the very first check
            // always opens a new window.
            currentTime - firstShowUpgradeDialogTime > selfUpdateFrequencyDays * 24L * 60 * 60 * 1000 -> {
                AppLog.debug(TAG, "checkUpgradeDialog: exceed time threshold, reset and show")
                // 如果当前时间超过了配置的间隔时间，则重置首次展示时间和展示弹窗次数
                updateUpgradeDialogFrequency(currentTime, 1)
                ResultPageDialogType.UPGRADE_DIALOG
            }

            showDialogCount < selfUpdateFrequencyTimes -> {
                // 如果在配置的周期内，并且未达到展示次数限制，则更新展示次数
                AppLog.debug(TAG, "checkUpgradeDialog: within time threshold and count limit, show")
                // Keeps the window start and only raises the count.
                updateUpgradeDialogFrequency(firstShowUpgradeDialogTime, showDialogCount + 1)
                ResultPageDialogType.UPGRADE_DIALOG
            }

            else -> {
                AppLog.debug(TAG, "checkUpgradeDialog: frequency limit reached")
                // 如果展示次数已达到配置的限制，则直接返回默认弹窗类型
                ResultPageDialogType.DEFAULT
            }
        }
    }

    /**
     * Builds the event map in layers: the common stats for extJumpTag, then dialog_type and the
     * switch status read at send time, then the caller's statMap. Caller entries override earlier
     * ones on equal keys, and a null statMap adds nothing.
     */
    private fun sendDialogStat(
        eventId: String,
        eventType: String,
        statMap: Map<String, String>?,
        extJumpTag: String?,
        dialogType: String
    ) {
        val map = HashMap<String, String>()
        map.putAll(CdoStatManager.getCommonStatMapByTag(extJumpTag))
        map["dialog_type"] = dialogType
        map["safe_guard_switch"] =
            SafeguardSwitchManager.loadSwitchStatus().toString()
        if (statMap != null) {
            map.putAll(statMap)
        }
        CdoStatManager.performSimpleEvent(
            eventId,
            eventType, map
        )
    }

    /**
     * 启动跳转到市场的 mod 界面
     */
    private fun startModActivity(
        extJumpTag: String?,
        actionLink: String,
        pageId: String?,
        activity: Activity
    ) {
        // The intent has no action. It is pinned to the market package and carries only the data
        // URI built from actionLink and the enterMod stat key.
        val intent = Intent()
        intent.setPackage(MarketAppHelper.getMarketPackage())
        // 跳转自更新mod界面
        val enterMod = InstallStatKeyBuilder.buildInstallStatKey(
            extJumpTag,
            AppUtil.getPackageName(activity),
            pageId
        )

        // 根据actionLink生成自更新市场Uri
        intent.setData(AdHelper.getSelfUpdateMarketUri2(actionLink, enterMod))
        // The logged URI is rebuilt with the same arguments as the one set on the intent.
        AppLog.info(
            "appdetail_install",
            "enterMod = $enterMod , intent.data = ${
                AdHelper.getSelfUpdateMarketUri2(actionLink, enterMod)
            }"
        )
        // If startActivity throws, for example when no activity matches the intent, the method
        // stops here and setResultToInstaller does not run.
        activity.startActivity(intent)
        ExtJumpHelper.setResultToInstaller(activity, true, true, false)
    }

    /**
     * 展示超级守护弹窗打开后的toast提示
     */
    @JvmStatic
    fun showSuperGuardOpenToast(context: Context) {
        try {
            val appContext = AppUtil.getAppContext()
            // This key is a once-only flag: after the toast is shown it is stored as true, so
            // every later call only logs and skips.
            val isShowOnceTips = PreferenceHelper2.getBoolean(
                appContext,
                "appdetail_key_safe_guard_tool_tips_show"
            )
            // The passed context is used only for the market installation check; the toast and the
            // flag use the application context.
            if (!isShowOnceTips && MarketAppHelper.isMarketInstalled(context)) {
                ToastUtil.getInstance(appContext)
                    .showQuickToast(appContext.resources.getString(R.string.string_super_guard_opened_toast))
                PreferenceHelper2.putBoolean(
                    appContext,
                    "appdetail_key_safe_guard_tool_tips_show", true
                )
            } else {
                AppLog.debug(TAG, "showSuperGuardOpenToast: not show toast")
            }
        } catch (e: Exception) {
            // Any exception is logged and swallowed, so a toast failure cannot break the calling
            // click handler.
            AppLog.error(TAG, "showSuperGuardOpenToast error: ${e}")
        }
    }

    /**
     * 显示高危应用风险提示弹窗
     */
    fun showHighRiskDialog(extJumpTag: String, actContext: Context) {
        // Builds and shows the high-risk warning dialog, sends an exposure stat and raises the
        // high-risk show counter. Unlike showSuperGuardDialog, it leaves the counters that
        // getSuperGuardDialogType reads unchanged.
        val resource = actContext.resources
        // 构建 alertDialog
        val dialogBuild = AlertDialogBuilder(actContext)
        dialogBuild.setTitle(resource.getString(R.string.higher_risk_security_dialog_title))
        // 构建内容 view
        val layoutInflater = LayoutInflater.from(actContext)
        // The layout is inflated without a parent; setView below attaches it to the dialog.
        val layout = layoutInflater.inflate(R.layout.dialog_install_message_layout, null)
        // Fills the shared title and body views; any of those ids missing from this layout is
        // skipped.
        setDialogTexts(layout, resource)
        // 添加句尾文字
        val hyperlink = resource.getString(R.string.super_guard_learn_more)
        val string = resource.getString(R.string.enhance_guard_dialog_message, hyperlink)
        // The link and both buttons share one map, so each click overwrites btn_type in that map
        // before its stat is sent.
        val map = HashMap<String, String>() // 统计
        // 超级守护跳转链接
        val hyperlinkSpanned = SpannableHelper.buildClickableText(
            actContext, string, hyperlink
        ) {
            // The link opens the guard page without dismissing the dialog.
            GuidePageUtil.openGuardPage(actContext)
            map["btn_type"] = "more"
            forwardDialogStat(
                this,
                "10005",
                "1052", map,
                extJumpTag, "open_super_guard_dialog"
            )
        }
        val tvBody = layout.findViewById<TextView>(R.id.tv_body)
        val spanStr = SpannableHelper.applyTextWeight(500, hyperlinkSpanned)
        tvBody.setText(spanStr)
        // A highlight color of 0 is fully transparent, so tapping the link leaves no selection
        // tint.
        tvBody.setHighlightColor(0)
        // Without LinkMovementMethod, taps inside a plain TextView would not reach the clickable
        // span.
        tvBody.setMovementMethod(LinkMovementMethod.getInstance())
        tvBody.setClickable(true)
        // 设置内容 view
        dialogBuild.setView(layout)
        // 取消与允许按钮
        val installBtnText = resource.getString(R.string.normal_risk_alert_dialog_button_install)
        val cancelBtnTxt = resource.getString(R.string.high_risk_dialog_cancel_txt)
        dialogBuild.setNegativeButton(
            cancelBtnTxt, HighRiskCancelListener(
                map, extJumpTag
            )
        )
        dialogBuild.setPositiveButton(
            installBtnText, HighRiskAllowListener(
                map, extJumpTag, actContext
            )
        )
        // 展示弹窗
        val alertDialog =
            dialogBuild.show()
        UiUtil.applyAnimLevel(dialogBuild)
        // Auto-dismiss works only when the context is a LifecycleOwner. For any other context null
        // is passed, and nothing observes the lifecycle.
        alertDialog.bindDismissOnDestroy(
            if (actContext is LifecycleOwner) {
                actContext
            } else {
                null
            }
        )
        // 统计
        sendDialogStat(
            "10006",
            "1042", null,
            extJumpTag, "open_super_guard_dialog"
        )
        // 更新超级守护高危弹窗提示次数和展示日期
        val showHighRiskTipTimes = PreferenceHelper2.getInt(
            AppUtil.getAppContext(),
            "appdetail_key_super_guard_high_risk_dialog_show_times", 0
        )
        // This is a read-then-write increment of the high-risk counter. This helper never reads
        // the counter or the day key back.
        PreferenceHelper2.putInt(
            AppUtil.getAppContext(),
            "appdetail_key_super_guard_high_risk_dialog_show_times", showHighRiskTipTimes + 1
        )
        // Only the day of the year (1 to 366) is stored, with no year, so the same day in a
        // different year stores the same value.
        val dayOfYear = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        PreferenceHelper2.putInt(
            AppUtil.getAppContext(),
            "appdetail_key_super_guard_high_risk_dialog_show_day", dayOfYear
        )
    }

    /**
     * 展示超级守护功能引导弹窗
     */
    fun showSuperGuardDialog(extJumpTag: String, pageId: String, actContext: Context) {
        // Follows the same steps as showHighRiskDialog, but with the guide layout,
        // super_guard_dialog as the stat type and page_id in the shared map. It ends by advancing
        // the counters that getSuperGuardDialogType checks.
        val resource = actContext.resources
        // 构建 alertDialog
        val dialogBuild = AlertDialogBuilder(actContext)
        dialogBuild.setTitle(resource.getString(R.string.super_guard_dialog_title))
        // 构建内容 view
        val layoutInflater = LayoutInflater.from(actContext)
        val layout = layoutInflater.inflate(R.layout.dialog_install_enhance_guard_layout, null)
        setDialogTexts(layout, resource)
        // 添加句尾文字
        val hyperlink = resource.getString(R.string.super_guard_learn_more)
        val string = resource.getString(R.string.super_guard_dialog_sub_title, hyperlink)
        val map = HashMap<String, String>() // 统计
        // 超级守护跳转链接
        map["page_id"] = pageId
        // page_id was added before the map reaches the link and button handlers, so every click
        // stat from this dialog carries it.
        val hyperlinkSpanned = SpannableHelper.buildClickableText(
            actContext, string, hyperlink
        ) {
            GuidePageUtil.openGuardPage(actContext)
            map["btn_type"] = "more"
            forwardDialogStat(
                this,
                "10005",
                "1052", map,
                extJumpTag, "super_guard_dialog"
            )
        }
        val tvBody = layout.findViewById<TextView>(R.id.tv_body)
        val spanStr = SpannableHelper.applyTextWeight(500, hyperlinkSpanned)
        tvBody.setText(spanStr)
        tvBody.setHighlightColor(0)
        tvBody.setMovementMethod(LinkMovementMethod.getInstance())
        tvBody.setClickable(true)
        // 设置内容 view
        dialogBuild.setView(layout)
        // 按钮开启守护与取消
        val turnOnSuperGuardBtnText =
            resource.getString(R.string.super_guard_dialog_open_super_guard)
        val cancelBtnTxt = resource.getString(R.string.button_cancel_txt)
        dialogBuild.setNegativeButton(
            cancelBtnTxt, SuperGuardCancelListener(
                map, extJumpTag
            )
        )
        dialogBuild.setPositiveButton(
            turnOnSuperGuardBtnText, SuperGuardAllowListener(
                map, extJumpTag, actContext
            )
        )
        // 展示弹窗
        val alertDialog =
            dialogBuild.show()
        UiUtil.applyAnimLevel(dialogBuild)
        alertDialog.bindDismissOnDestroy(
            if (actContext is LifecycleOwner) {
                actContext
            } else {
                null
            }
        )
        // 统计
        sendDialogStat(
            "10006",
            "1042", null,
            extJumpTag, "super_guard_dialog"
        )

        // The showing is recorded only after the dialog has been shown; getSuperGuardDialogType
        // never writes these keys.
        updateSuperGuardDialogFrequency()
    }

    /**
     * 展示自身升级弹窗
     */
    fun showUpgradeDialog(
        info: SelfUpdateInfoDto?, extJumpTag: String?, pageId: String, activity: Activity
    ) {
        // Does nothing when info is null. Inside run, the bare version, pkgSize, updateDesc and
        // iconUrl are properties of info, and this@run is info itself.
        info?.run {
            val resource = activity.resources
            // 构建 alertDialog
            val dialogBuild = AlertDialogBuilder(activity)
            dialogBuild.setTitle(resource.getString(R.string.new_version_alert_title))

            val layoutInflater = LayoutInflater.from(activity)
            val layout = layoutInflater.inflate(R.layout.dialog_self_upgrade_layout, null)
            val tvUpgradeAppName = layout.findViewById<AppCompatTextView>(R.id.tv_upgrade_app_name)
            val tvVersion = layout.findViewById<AppCompatTextView>(R.id.tv_version)
            val tvSize = layout.findViewById<AppCompatTextView>(R.id.tv_size)
            val tvUpgradeMsg = layout.findViewById<AppCompatTextView>(R.id.tv_upgrade_msg)
            val tvUpgradeMsgDesc = layout.findViewById<AppCompatTextView>(R.id.tv_upgrade_msg_desc)

            val iconView: ImageView = layout.findViewById(R.id.iv_upgrade_icon)
            /**
             * 升级应用名称
             */
            tvUpgradeAppName.setText(resource.getString(R.string.new_version_tip))
            /**
             * 版本号
             */
            val versionCode = resource.getString(R.string.ad_app_version_name)
            // version and pkgSize are substituted into the resource format strings with
            // String.format, which uses the default locale.
            val format = String.format(versionCode, version)
            tvVersion.setText(format)
            /**
             * 包大小
             */
            val pkgSizeTxt = resource.getString(R.string.ad_app_size)
            val format1 = String.format(pkgSizeTxt, pkgSize)
            tvSize.setText(format1)
            /**
             * 升级内容标题
             */
            tvUpgradeMsg.setText(resource.getString(R.string.app_update_content_title))
            /**
             * 升级内容
             */
            tvUpgradeMsgDesc.setText(updateDesc)
            /**
             * 升级应用的Icon
             */
            ImageLoadUtils.loadRoundedImage(
                iconUrl, iconView, R.drawable.ic_market_loading_bg, 12f
            )
            // 设置内容 view
            dialogBuild.setView(layout)

            // Copies the common stats for extJumpTag into a new map that both buttons and the page
            // event share.
            val statMap =
                HashMap<String, String>(CdoStatManager.getCommonStatMapByTag(extJumpTag))
            statMap["page_id"] = pageId
            statMap["dialog_type"] = "self_upgrade_dialog"
            statMap["ext_app_ver"] = "$version"
            // 按钮暂不更新-取消 & 同意更新-允许
            dialogBuild.setNegativeButton(
                resource.getString(R.string.button_cancel_txt)
            ) { dialog, which ->
                onUpgradeCancel(statMap, dialog, which)
            }
            // The allow handler receives info itself so it can read selfUpdateActionLink.
            dialogBuild.setPositiveButton(
                resource.getString(R.string.button_agree_update), { dialog, which ->
                    onUpgradeAllow(
                        extJumpTag, this@run, pageId, activity, statMap, dialog, which
                    )
                }, true
            )
            // 展示弹窗
            val alertDialog = dialogBuild.show()
            UiUtil.applyAnimLevel(dialogBuild)
            alertDialog.bindDismissOnDestroy(
                if (activity is LifecycleOwner) {
                    activity
                } else {
                    null
                }
            )
            // The page event is sent after the dialog is shown, with the same map that the buttons
            // report with later.
            GuideStatReporter.reportPageEvent(statMap)
        }
    }

    /**
     * 点击-同意更新-允许
     */
    private fun onUpgradeAllow(
        extJumpTag: String?,
        info: SelfUpdateInfoDto,
        pageId: String,
        activity: Activity,
        statMap: HashMap<String, String>,
        dialog: DialogInterface?,
        which: Int
    ) {
        val actionLink: String = info.selfUpdateActionLink
        // A throw from the launch also skips the allow click stat and the dismiss below, so the
        // dialog stays open.
        startModActivity(extJumpTag, actionLink, pageId, activity)
        GuideStatReporter.reportButtonClick("allow", statMap)
        dialog?.dismiss()
    }

    /**
     * 点击-暂不更新-取消
     */
    private fun onUpgradeCancel(
        statMap: HashMap<String, String>,
        dialog: DialogInterface?,
        which: Int
    ) {
        // Reports the cancel with the shared map before dismissing. The frequency counters are not
        // written here.
        GuideStatReporter.reportButtonClick("cancel", statMap)
        dialog?.dismiss()
    }

    /**
     * 更新超级守护弹窗的展示次数和展示时间
     */
    @JvmStatic
    private fun updateSuperGuardDialogFrequency() {
        val context = AppUtil.getAppContext()
        // Increments the stored value, which is 0 when absent, so the first show stores 1. The
        // current time is then stored as the last show time; getSuperGuardDialogType compares
        // against both.
        val showTimes = PreferenceHelper2.getInt(
            context,
            "appdetail_key_super_guard_dialog_show_times", 0
        ) + 1
        PreferenceHelper2.putInt(
            context,
            "appdetail_key_super_guard_dialog_show_times", showTimes
        )
        PreferenceHelper2.putLong(
            context,
            "appdetail_key_super_guard_dialog_show_time", System.currentTimeMillis()
        )
        AppLog.debug(TAG, "updateSuperGuardDialogFrequency: new showTimes=$showTimes")
    }

    /**
     * 自升级弹窗的显示机制，只在 selfUpdateFrequencyDays 配置的间隔天数内，只弹 selfUpdateFrequencyTimes 次
     */
    @JvmStatic
    private fun updateUpgradeDialogFrequency(showTime: Long, count: Int) {
        // Overwrites the window start and the count together. Callers pass either (now, 1) to open
        // a window or (existing start, count + 1) inside one.
        val context = AppUtil.getAppContext()
        PreferenceHelper2.putLong(
            context,
            "appdetail_key_self_upgrade_dialog_show_time", showTime
        )
        PreferenceHelper2.putInt(
            context,
            "appdetail_key_self_upgrade_dialog_show_count", count
        )
        AppLog.debug(TAG, "updateUpgradeDialogFrequency: showTime=$showTime, count=$count")
    }

    private fun setDialogTexts(layout: View, resource: Resources) {
        // findViewById returns null when the layout lacks an id, and ?.apply then skips that view,
        // so the high-risk and guide layouts can share this method.
        layout.findViewById<TextView>(R.id.tv_first_title)?.apply {
            text = resource.getString(R.string.higher_super_guard_dialog_first_title)
        }
        layout.findViewById<TextView>(R.id.tv_end_title)?.apply {
            text = resource.getString(R.string.higher_super_guard_dialog_end_title)
        }
        layout.findViewById<TextView>(R.id.tv_first_body)?.apply {
            text = resource.getString(R.string.higher_super_guard_dialog_end_body)
        }
        layout.findViewById<TextView>(R.id.tv_end_body)?.apply {
            text = resource.getString(R.string.higher_super_guard_dialog_third_body)
        }
    }
}

fun Dialog.bindDismissOnDestroy(lifecycleOwner: LifecycleOwner?) {
    addDismissObserver(lifecycleOwner)
}

private fun Dialog.addDismissObserver(lifecycleOwner: LifecycleOwner?) {
    // A null owner registers nothing, so that dialog is never dismissed automatically.
    lifecycleOwner?.lifecycle?.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                try {
                    // isShowing avoids dismissing a dialog that is already closed. Any exception
                    // from dismiss is logged instead of leaving the lifecycle callback.
                    if (isShowing) {
                        dismiss()
                    }
                } catch (e: Exception) {
                    AppLog.error("ResultPageDialogHelper", "dismiss dialog error: $e")
                }
                // The observer removes itself after the destroy event, even when dismiss failed,
                // so it does not stay registered on a destroyed owner.
                source.lifecycle.removeObserver(this)
            }
        }
    })
}
