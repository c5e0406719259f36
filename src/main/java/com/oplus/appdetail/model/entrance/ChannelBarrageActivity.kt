/*
 * Handles an install request coming from a channel package with one of three dialogs. onCreate
 * reads the package and barrageType and chooses the dialog. Each choice either finishes, or
 * prepares the intent and forwards a copy of it to the grant or parsing page. isDoInstalled
 * records that forward, and the overridden finish() reads it to report a cancelled result when the
 * install was not handed on. Every dialog show and button press sends a stats event tagged with
 * the channel package.
 */
package com.oplus.appdetail.model.entrance

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import adapter.ChoiceListAdapter as SingleChoiceAdapter
import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.base.activity.BaseActivity
import app.detail.util.UiUtil
import com.oplus.appdetail.install.ActivityResultHelper
import com.oplus.appdetail.model.grant.InstallGrantActivity
import com.oplus.appdetail.model.parsing.PackageParsingActivity
import app.dialog.AlertDialogBuilder
import app.stat.CdoStatManager as CommonStats
import ui.ActivityBarConfig
import java.util.UUID

/**
 * 渠道弹幕弹窗 Activity
 *
 * 根据 barrageType 展示三种弹窗：
 * - barrageType 不为 2：展示安装风险弹窗
 * - barrageType=2 且 isForbiddenToday=false：展示三选项弹窗
 * - barrageType=2 且 isForbiddenToday=true：展示已安装不提示弹窗
 */
class ChannelBarrageActivity : BaseActivity() {

    /**
     * Holds the shown dialog so finish() can dismiss it if it is still up; the click callbacks
     * dismiss through the DialogInterface they receive instead.
     */
    private var dialog: AlertDialog? = null

    // 判断安装核心逻辑是否执行
    private var isDoInstalled: Boolean = false
    /**
     * Both are set in onCreate before any dialog is built; a missing package extra becomes "".
     */
    private lateinit var channelPkg: String
    private lateinit var channelName: String
    /**
     * Any value other than 2, including a missing extra, leads to the risk dialog.
     */
    private var barrageType: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        channelPkg = intent.getStringExtra("oplus_extra_pkg_name") ?: ""
        channelName = AppUtil.getApplicationName(this, channelPkg)
        barrageType = intent.getIntExtra("barrageType", 1)

        when (barrageType) {
            2 -> {
                // Choosing option 0 in the three-choice dialog calls forbidInstallToday with the
                // same package, and this check reads that record.
                if (ChannelRecordManager.isForbiddenToday(channelPkg)) {
                    showInstalledChannelDialog()
                } else {
                    showNewChannelDialog()
                }
            }
            else -> {
                showChannelRiskDialog()
            }
        }
    }

    // ── 安装风险弹窗（barrageType != 2）────────────────────────────────────────

    private fun showChannelRiskDialog() {
        val builder = AlertDialogBuilder(this).apply {
            setTitle(getString(R.string.channel_security_warning_title, channelName))
            setMessage(getString(R.string.channel_security_warning_message))
            // Only the continue button hands the request on; cancel and back end through finish()
            // with isDoInstalled still false, so a cancelled result is reported.
            setPositiveButton(R.string.authorization_dialog_button_continue) { dialogInterface, which ->
                onRiskPositiveClick(dialogInterface, which)
            }
            setNegativeButton(R.string.cancel) { dialogInterface, which ->
                onRiskNegativeClick(dialogInterface, which)
            }
            setOnCancelListener { onRiskCancel(it) }
        }
        UiUtil.applyAnimLevel(builder)
        dialog = builder.show()
        // The risk dialog logs the name "channel_risk_dialog", while the other two dialogs log "1"
        // and "2".
        trackDialogShow("channel_risk_dialog")
    }

    // ── 三选项弹窗（isForbiddenToday=false）────────────────────────────────────

    private fun showNewChannelDialog() {
        val builder = AlertDialogBuilder(this).apply {
            setTitle(getString(R.string.channel_not_blocked_today_title, channelName))
            setMessage(getString(R.string.channel_not_blocked_today_message, channelName))
            // The order must match the indices 0, 1 and 2 handled in onNewChannelItemClick.
            val items = arrayOf(
                getString(R.string.channel_forbid_install_today),
                getString(R.string.channel_grant_now),
                getString(R.string.authorization_dialog_button_cancel)
            )
            // One style per item, the same for all three; this array has the same length as items.
            val colors = intArrayOf(
                R.style.ChannelBarrageItemStyle,
                R.style.ChannelBarrageItemStyle,
                R.style.ChannelBarrageItemStyle
            )
            setSingleChoiceItems(SingleChoiceAdapter(this@ChannelBarrageActivity, items, colors)) { dialogInterface, which ->
                onNewChannelItemClick(dialogInterface, which)
            }
            setOnCancelListener { onNewChannelCancel(it) }
        }
        UiUtil.applyAnimLevel(builder)
        dialog = builder.show()
        trackDialogShow("1")
    }

    // 安装风险弹窗 继续按钮
    private fun onRiskPositiveClick(dialogInterface: DialogInterface, which: Int) {
        // Set before openTargetActivity, because openTargetActivity calls finish(), and finish()
        // would otherwise report a cancel.
        isDoInstalled = true
        dialogInterface.dismiss()
        prepareInstall()
        openTargetActivity()
        trackButtonClick("7")
    }

    // 安装风险弹窗 取消按钮
    private fun onRiskNegativeClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        finish()
        trackButtonClick("8")
    }

    // 安装风险弹窗 在弹窗之外执行cancel
    private fun onRiskCancel(dialog: DialogInterface) {
        finish()
    }

    // 新渠道弹窗 单选框按钮
    private fun onNewChannelItemClick(dialog: DialogInterface, which: Int) {
        // Any other index does nothing, and the dialog stays open.
        when (which) {
            0 -> {
                ChannelRecordManager.forbidInstallToday(channelPkg)
                dialog.dismiss()
                finish()
                // Uses the application context, since this activity has already called finish().
                ToastUtil.getInstance(AppUtil.getAppContext())
                    .showQuickToast(getString(R.string.channel_forbid_toast, channelName))
                // Button codes: "1", "2" and "3" for the three-choice dialog, "4" and "5" for the
                // already-forbidden dialog, "7" and "8" for the risk dialog.
                trackButtonClick("1")
            }
            1 -> {
                isDoInstalled = true
                dialog.dismiss()
                prepareInstall()
                openTargetActivity()
                trackButtonClick("2")
            }
            2 -> {
                dialog.dismiss()
                finish()
                trackButtonClick("3")
            }
        }
    }

    // 新渠道弹窗 在弹窗之外执行cancel
    private fun onNewChannelCancel(dialog: DialogInterface) {
        finish()
    }

    // ── 已安装不提示弹窗（isForbiddenToday=true）────────────────────────────────

    private fun showInstalledChannelDialog() {
        val builder = AlertDialogBuilder(this).apply {
            setTitle(getString(R.string.channel_no_more_prompt_title, channelName))
            setMessage(getString(R.string.channel_no_more_prompt_msg))
            setPositiveButton(R.string.channel_continue_install) { dialogInterface, which ->
                onInstalledPositiveClick(dialogInterface, which)
            }
            setNegativeButton(R.string.authorization_dialog_button_cancel) { dialogInterface, which ->
                onInstalledNegativeClick(dialogInterface, which)
            }
            setOnCancelListener { onInstalledCancel(it) }
        }
        UiUtil.applyAnimLevel(builder)
        dialog = builder.show()
        trackDialogShow("2")
    }

    //已安装不提示弹窗 继续按钮
    private fun onInstalledPositiveClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        // As with the other continue buttons, this flag must be set before openTargetActivity
        // finishes the activity.
        isDoInstalled = true
        prepareInstall()
        openTargetActivity()
        trackButtonClick("4")
    }

    // 已安装不提示弹窗 取消按钮
    private fun onInstalledNegativeClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        finish()
        trackButtonClick("5")
    }

    // 已安装不提示弹窗 在弹窗之外执行cancel
    private fun onInstalledCancel(dialog: DialogInterface) {
        finish()
    }

    // ── 工具方法 ─────────────────────────────────────────────────────────────────

    private fun trackButtonClick(btnType: String) {
        val paramsMap = HashMap<String, String>()
        paramsMap["btn_type"] = btnType
        paramsMap["channel_pkg"] = channelPkg
        // Three-choice and forbidden-dialog clicks carry install_num; risk-dialog clicks carry
        // dialog_type instead.
        if (barrageType == 2) {
            paramsMap["install_num"] = ChannelRecordManager.getNextInstallCount(channelPkg).toString()
        } else {
            paramsMap["dialog_type"] = "channel_risk_dialog"
        }
        CommonStats.performSimpleEvent("10005", "1052", paramsMap)
    }

    private fun trackDialogShow(dialogType: String) {
        val paramsMap = HashMap<String, String>()
        paramsMap["dialog_type"] = dialogType
        paramsMap["channel_pkg"] = channelPkg
        if (barrageType == 2) {
            paramsMap["install_num"] = ChannelRecordManager.getNextInstallCount(channelPkg).toString()
        }
        // Show events use a different event pair from the button clicks.
        CommonStats.performSimpleEvent("10006", "1042", paramsMap)
    }

    /**
     * This page only shows dialogs over what is behind it.
     */
    private fun initView() {
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Readies the request for the next page as the host entry does: the APK Uri travels as
     * srcPackageUri, the install gets a track id, and the next page's result goes to this page's
     * caller.
     */
    private fun prepareInstall() {
        // The data is moved only when present, and it is cleared so the forwarded copy carries the
        // Uri only as the extra.
        intent.data?.let { data ->
            intent.data = null
            intent.putExtra("srcPackageUri", data)
        }
        // An existing id is kept; a new one looks like "<random UUID>_<epoch millis>".
        if (intent.getStringExtra("installTrackId").isNullOrEmpty()) {
            intent.putExtra("installTrackId", "${UUID.randomUUID()}_${System.currentTimeMillis()}")
        }
        // Android allows this flag only with startActivity, not startActivityForResult, which is
        // the call openTargetActivity uses.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
    }

    private fun openTargetActivity() {
        // A missing extra gives MODE_DEFAULT, so only an explicit MODE_ALLOWED skips the grant
        // page.
        val mode = intent.getIntExtra("oplus_extra_app_op_mode", AppOpsManager.MODE_DEFAULT)
        // Copies the prepared intent, including the extras and the forward-result flag added by
        // prepareInstall.
        val poundsIntent = Intent(intent)
        //默认没有权限，则跳转授权界面
        if(mode == AppOpsManager.MODE_ALLOWED){
            poundsIntent.setComponent(ComponentName(this, PackageParsingActivity::class.java))
        }else{
            poundsIntent.setComponent(ComponentName(this, InstallGrantActivity::class.java))
        }
        startActivity(poundsIntent)
        // Closed only now: a page that has finished has already answered its caller and has no
        // result left to hand on.
        finish()
    }
    /**
     * Hides the status and navigation bars so only the dialog shows over the page behind.
     */
    override fun createBarConfig(): ActivityBarConfig {
        return ActivityBarConfig.Builder(this)
            .setStatusBarVisible(false)
            .setLayoutMode(0)
            .setNavigationBarVisible(false)
            .build()
    }

    override fun finish() {
        // 未执行授权或安装流程时取消安装
        if (!isDoInstalled) {
            // Runs on every exit path that did not hand the request on: buttons, back and
            // outside-touch cancels.
            ActivityResultHelper.setCancelResult(this)
        }
        // Dismisses a still-showing dialog before the activity goes away, so its window is not
        // left attached.
        dialog?.takeIf { it.isShowing }?.dismiss()
        super.finish()
        // Called after super.finish() so the exit animation applies to this close.
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_transition_exit)
    }
}
