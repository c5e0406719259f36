/*
 * Builds and shows three install-finish dialogs: two that offer a protection choice and one that
 * offers a self update. The two protection dialogs follow the same steps. Each inflates a layout,
 * fills its button labels, renders a message with a tappable learn-more span, attaches nested
 * click listeners, shows, reports and then updates counters in SpHelper. Within one dialog, the
 * span lambda and both button listeners write to a single statMap, so btn_type holds the last
 * click. Protection reports go through reportEvent, while the self-update dialog reports through
 * ReportHelper and can launch another module.
 */
package com.oplus.appdetail.model.install.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.heytap.cdo.card.domain.dto.installer.SelfUpdateInfoDto
import com.heytap.nearx.cloudconfig.util.LogUtils
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.external.ModuleRouter

import stat.ReportHelper
import app.stat.CdoStatManager as StatHelper

import safeguard.SafeGuardHelper

import java.util.Calendar

import jump.SafeGuardJumper

import activity.ActivityUtil

import color.ColorUtil

import util.DialogUtil
import util.ModulePackageHelper
import util.SpHelper
import util.SpanUtil

import app.dialog.AlertDialogBuilder

import uri.UriUtil

import image.ImageLoader

/**
 * Holds no fields; all state lives in the per-call statMaps, the listener instances and the
 * SpHelper preferences.
 */
object InstallFinishDialogHelper {

    /**
     * 没开超级防护开关弹窗->弹窗展示
     *
     */
    fun showDialog(extJumpTag: String, actContext: Context, onAllow: (() -> Unit)?) {
        val resource = actContext.resources

        val builder = AlertDialogBuilder(actContext)
        builder.setTitle(resource.getString(R.string.installer_super_guard_dialog_title))
        val inflate =
            LayoutInflater.from(actContext).inflate(R.layout.installer_enhance_or____dialog, null)

        // Both protection layouts pass through this; any label view a layout lacks is skipped by
        // the null-safe calls in bindButtonTexts.
        bindButtonTexts(inflate, resource)

        //设置描述为富文本 可点击跳转
        val llaMaLearnMore =
            resource.getString(R.string.super_guard_learn_more)
        val ruleStr: String =
            resource.getString(
                R.string.super_guard_dialog_sub_title,
                llaMaLearnMore
            )

        // Created before the span so that the learn-more lambda and both button listeners share
        // this one map; a learn-more tap writes btn_type=more, and a later allow or cancel
        // overwrites it before its own report.
        val statMap = HashMap<String, String>()
        val ssRuleBuilder =
            SpanUtil.buildClickableText(ruleStr, llaMaLearnMore, ColorUtil.getAccentColor(actContext)) {
                // Runs on every tap of the link and reports each time; the dialog itself stays
                // open.
                SafeGuardJumper.openLearnMore(actContext)
                statMap["btn_type"] = "more"
                reportEvent(
                    "10005",
                    "1052",
                    statMap,
                    extJumpTag,
                    "super_guard_dialog"
                )
            }
        val view = inflate.findViewById<TextView>(R.id.installer_message)
        view.text = SpanUtil.limitLength(
            500,
            ssRuleBuilder
        )
        // A transparent highlight hides the color Android paints behind a tapped link, and
        // LinkMovementMethod is what routes taps to clickable spans, so without it the learn-more
        // text would not react.
        view.setHighlightColor(Color.TRANSPARENT)
        view.movementMethod = LinkMovementMethod.getInstance()
        view.isClickable = true

        builder.setView(inflate)
        builder.setNegativeButton(
            resource.getString(R.string.installer_enhance_or_super_guard_ignore_this_time),
            SuperGuardCancelListener(statMap, extJumpTag)
        )
        builder.setPositiveButton(
            resource.getString(R.string.installer_super_guard_super_guard_positive),
            SuperGuardAllowListener(statMap, extJumpTag, onAllow)
        )

        builder.create()

        DialogUtil.show(builder)

        // No statMap is passed, so this show report carries only the common tag fields,
        // dialog_type and the current switch value.
        reportEvent(
            "10006",
            "1042",
            null,
            extJumpTag,
            "super_guard_dialog"
        )
        val appContext = AppUtil.getAppContext()
        // Read, increment and write of a persisted counter: a stored 4 becomes 5, and a missing
        // key reads as 0 and is saved as 1.
        var showTimes = SpHelper.getInt(
            appContext,
            "appdetail_key_super_guard_dialog_show_times",
            0
        )
        showTimes++
        SpHelper.putInt(
            appContext,
            "appdetail_key_super_guard_dialog_show_times",
            showTimes
        )
        // Stores the time of this show in epoch milliseconds under its own key, next to the
        // counter.
        SpHelper.putLong(
            appContext,
            "appdetail_key_super_guard_dialog_show_time",
            System.currentTimeMillis()
        )
    }

    /**
     * 没开超级防护开关弹窗->高风险弹窗展示
     *
     */
    fun showHighRiskDialog(extJumpTag: String, actContext: Context, onAllow: (() -> Unit)?) {
        // Same flow as showDialog, but with the risk layout and message, its own counter key, a
        // stored day instead of a timestamp, and open_super_guard_dialog as dialog_type in every
        // report.
        val resource = actContext.resources

        val builder = AlertDialogBuilder(actContext)
        builder.setTitle(resource.getString(R.string.installer_high_risk_dialog_title))
        val inflate =
            LayoutInflater.from(actContext)
                .inflate(R.layout.installer_enhance_or____risk_dialog, null)

        bindButtonTexts(inflate, resource)

        //设置描述为富文本 可点击跳转
        val llaMaLearnMore =
            resource.getString(R.string.super_guard_learn_more)
        val ruleStr: String =
            resource.getString(
                R.string.enhance_or_super_guard_dialog_message,
                llaMaLearnMore
            )

        val statMap = HashMap<String, String>()
        val ssRuleBuilder =
            SpanUtil.buildClickableText(ruleStr, llaMaLearnMore, ColorUtil.getAccentColor(actContext)) {
                SafeGuardJumper.openLearnMore(actContext)
                statMap["btn_type"] = "more"
                reportEvent(
                    "10005",
                    "1052",
                    statMap,
                    extJumpTag,
                    "open_super_guard_dialog"
                )
            }
        val view = inflate.findViewById<TextView>(R.id.installer_message)
        view.text = SpanUtil.limitLength(
            500,
            ssRuleBuilder
        )
        view.setHighlightColor(Color.TRANSPARENT)
        view.movementMethod = LinkMovementMethod.getInstance()
        view.isClickable = true

        builder.setView(inflate)
        builder.setNegativeButton(
            resource.getString(R.string.installer_enhance_or_super_guard_negative),
            HighRiskCancelListener(statMap, extJumpTag)
        )
        builder.setPositiveButton(
            resource.getString(R.string.installer_enhance_or_super_guard_positive),
            HighRiskAllowListener(statMap, extJumpTag, onAllow)
        )

        builder.create()

        DialogUtil.show(builder)

        reportEvent(
            "10006",
            "1042",
            null,
            extJumpTag,
            "open_super_guard_dialog"
        )
        val appContext = AppUtil.getAppContext()
        var showTimes = SpHelper.getInt(
            appContext,
            "appdetail_key_super_guard_high_risk_dialog_show_times",
            0
        )
        showTimes++
        SpHelper.putInt(
            appContext,
            "appdetail_key_super_guard_high_risk_dialog_show_times",
            showTimes
        )

        //记录状态
        val day = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        // Only the day of year, from 1 to 366, is saved and not the year, so the 32nd day of any
        // year stores 32.
        SpHelper.putInt(
            appContext,
            "appdetail_key_super_guard_high_risk_dialog_show_day",
            day
        )
    }

    /**
     * 自升级弹窗展示
     *
     */
    fun showSelfUpdateDialog(dto: SelfUpdateInfoDto?, extJumpTag: String?, act: Activity) {
        // A null dto ends the call before anything is inflated, so nothing is shown or reported.
        if (dto == null) {
            return
        }

        val resources = act.resources
        val alertDialogBuilder = AlertDialogBuilder(act)
        alertDialogBuilder.setTitle(resources.getString(R.string.installer_malaysia_self_update_dialog_title))
        val inflate = LayoutInflater.from(act)
            .inflate(R.layout.installer_self_update_common_dialog, null)

        val title = inflate.findViewById<AppCompatTextView>(R.id.title)
        val version = inflate.findViewById<AppCompatTextView>(R.id.version)
        val size = inflate.findViewById<AppCompatTextView>(R.id.size)
        val single_update = inflate.findViewById<AppCompatTextView>(R.id.single_update)
        val update_log = inflate.findViewById<AppCompatTextView>(R.id.update_log)
        val icon = inflate.findViewById<ImageView>(R.id.icon)

        title.text = resources.getString(R.string.installer_malaysia_self_update_dialog_message_title)
        version.text =
            String.format(resources.getString(R.string.ad_app_version_name), dto.version)
        size.text =
            String.format(resources.getString(R.string.ad_app_size), dto.pkgSize)
        single_update.text =
            resources.getString(R.string.installer_malaysia_self_update_dialog_single_update)
        update_log.text = dto.updateDesc

        ImageLoader.loadImage(dto.iconUrl, icon, R.drawable.installer_self_update_app_icon_default, 12.0f)

        alertDialogBuilder.setView(inflate)

        // The HashMap constructor copies the common tag fields, so adding dialog_type and
        // ext_app_ver leaves the map returned by StatHelper unchanged.
        val statMap = HashMap(StatHelper.getCommonStatMapByTag(extJumpTag))
        statMap["dialog_type"] = "self_upgrade_dialog"
        // String concatenation turns the version into text whatever its type, and a null value
        // becomes "null".
        statMap["ext_app_ver"] = "" + dto.version

        // Cancel reuses onSuperGuardCancel, which reports through ReportHelper instead of
        // reportEvent, so this click carries no safe_guard_switch field.
        alertDialogBuilder.setNegativeButton(resources.getString(R.string.installer_enhance_or_super_guard_ignore_this_time)) { dialog, which ->
            onSuperGuardCancel(
                statMap,
                dialog,
                which
            )
        }
        alertDialogBuilder.setPositiveButtonDismiss(
            resources.getString(R.string.installer_malaysia_self_update_dialog_positive),
            { dialog, which ->
                onSelfUpdateAllow(
                    extJumpTag, dto, act, statMap, dialog, which
                )
            }, true
        )

        alertDialogBuilder.create()

        DialogUtil.show(alertDialogBuilder)
        // The show is reported with the same statMap that the buttons later pass to reportButton.
        ReportHelper.reportDialog(statMap)
    }

    /**
     * 跳转自升级页面
     *
     */
    private fun onSelfUpdateAllow(
        extJumpTag: String?,
        dto: SelfUpdateInfoDto,
        act: Activity,
        statMap: HashMap<String, String>,
        dialog: DialogInterface?,
        which: Int
    ) {
        // The jump runs first and also finishes the host activity; the allow report and the
        // dismiss follow in the same call.
        jumpToModule(extJumpTag, dto.selfUpdateActionLink, act)
        ReportHelper.reportButton("allow", statMap)
        dialog?.dismiss()
    }

    /**
     * Used only by the self-update cancel button: it reports cancel with the given map, then
     * dismisses; which is not read.
     */
    private fun onSuperGuardCancel(
        statMap: HashMap<String, String>,
        dialog: DialogInterface?,
        which: Int
    ) {
        ReportHelper.reportButton("cancel", statMap)
        dialog?.dismiss()
    }

    /**
     * Builds an intent whose data URI joins tailStr with the module resolved from the tag and the
     * caller's package, starts it, then finishes act.
     */
    private fun jumpToModule(extJumpTag: String?, tailStr: String, act: Activity) {
        val intent = Intent()
        // Setting the package limits the intent to activities inside that one package.
        intent.setPackage(ModulePackageHelper.getPackage())

        val enterMod = ModuleRouter.resolveModule(extJumpTag, AppUtil.getPackageName(act))
        intent.data = UriUtil.buildUri(tailStr, enterMod)
        LogUtils.g("appdetail_install", "enterMod = $enterMod , intent.data = ${UriUtil.buildUri(tailStr, enterMod)}")
        act.startActivity(intent)
        // Runs after startActivity, so act is closed only once the launch request has been made.
        ActivityUtil.finishActivity(act, true, true, false)
    }

    /**
     * Fills the four label views of the protection layouts; each lookup is null-safe, so a layout
     * without one of these ids leaves that label out.
     */
    private fun bindButtonTexts(inflate: View, resources: Resources) {
        val regex = inflate.findViewById<TextView>(R.id.text_btn_1_4)
        regex?.text =
            resources.getString(R.string.installer_enhance_or_super_guard_download_virus_remove_regex)
        val scan = inflate.findViewById<TextView>(R.id.text_btn_3_4)
        scan?.text = resources.getString(R.string.installer_enhance_or_super_guard_download_virus_scan)
        val pick = inflate.findViewById<TextView>(R.id.text_btn_2_4)
        pick?.text = resources.getString(R.string.installer_enhance_or_super_guard_download_virus_pick)
        val resident = inflate.findViewById<TextView>(R.id.text_btn_4_4)
        resident?.text =
            resources.getString(R.string.installer_enhance_or_super_guard_download_detail_resident)
    }

    /**
     * Allow handler for the first protection dialog; HighRiskAllowListener is an identical copy
     * that differs only in the reported dialog_type.
     */
    class SuperGuardAllowListener(
        val statMap: HashMap<String, String>,
        val extJumpTag: String?,
        val onAllow: (() -> Unit)?
    ) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // The choice is set before the report and before onAllow, so the callback runs after
            // setChoice has returned.
            SafeGuardHelper.setChoice(3)
            statMap["btn_type"] = "allow"
            reportEvent(
                "10005",
                "1052",
                statMap,
                extJumpTag,
                "super_guard_dialog"
            )
            // onAllow may be null; the dialog is dismissed whether or not a callback was given.
            onAllow?.invoke()
            dialog?.dismiss()
        }

    }

    class SuperGuardCancelListener(val statMap: HashMap<String, String>, val extJumpTag: String?) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // Cancel dismisses first and reports afterwards, the reverse of the allow handler's
            // order.
            dialog?.dismiss()
            statMap["btn_type"] = "cancel"
            reportEvent(
                "10005",
                "1052",
                statMap,
                extJumpTag,
                "super_guard_dialog"
            )
        }

    }

    /**
     * Same as SuperGuardAllowListener except that its reports use open_super_guard_dialog.
     */
    class HighRiskAllowListener(
        val statMap: HashMap<String, String>,
        val extJumpTag: String?,
        val onAllow: (() -> Unit)?
    ) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            SafeGuardHelper.setChoice(3)
            statMap["btn_type"] = "allow"
            reportEvent(
                "10005",
                "1052",
                statMap,
                extJumpTag,
                "open_super_guard_dialog"
            )
            onAllow?.invoke()
            dialog?.dismiss()
        }

    }

    class HighRiskCancelListener(val statMap: HashMap<String, String>, val extJumpTag: String?) :
        DialogInterface.OnClickListener {
        /**
         * Like SuperGuardCancelListener: dismiss, then report cancel, here tagged
         * open_super_guard_dialog.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
            statMap["btn_type"] = "cancel"
            reportEvent(
                "10005",
                "1052",
                statMap,
                extJumpTag,
                "open_super_guard_dialog"
            )
        }

    }

    /**
     * Merges three layers into a fresh map: the common fields for the tag, then dialog_type and
     * safe_guard_switch, then statMap last so its keys win; a statMap holding dialog_type=x would
     * replace the value set here.
     */
    private fun reportEvent(
        appId: String,
        pageId: String,
        statMap: Map<String, String>?,
        extJumpTag: String?,
        dialogType: String
    ) {
        val map = HashMap<String, String>()
        map.putAll(StatHelper.getCommonStatMapByTag(extJumpTag))
        map["dialog_type"] = dialogType
        // The switch is read at report time, so a click report may show a value that changed after
        // the dialog opened.
        map["safe_guard_switch"] = SafeGuardHelper.getSafeGuardSwitch().toString()
        // A null statMap, as in the show reports, adds nothing.
        statMap?.let { map.putAll(it) }
        StatHelper.performSimpleEvent(appId, pageId, map)
    }

}
