/*
 * Shows the install-source permission dialog for the channel app described by the launching
 * intent, then either ends the flow or forwards that same intent to PackageParsingV2Activity.
 * onCreate builds InstallGrantParam, which picks the forbidden dialog when the channel was
 * remembered as blocked and the allow/reject dialog otherwise. Button clicks go through
 * handleGrantResult or the forbidden dialog's listeners. These update the channel's app-op mode,
 * set grantResult and report statistics with the shared statsParams. grantResult must be set
 * before openParsingActivity runs, because it is sent on as the channel_permission_by_user extra.
 */
package com.oplus.appdetail.model.grant

import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import app.binding.ButtonPanelBinding as ActivityInstallGrantBinding
import com.garberex.appcompat.dialog.widget.COUIMaxHeightNestedScrollView
import com.garberex.responsiveui.config.ResponsiveUIConfig
import com.garberex.responsiveui.config.UIConfig
import com.oplus.appdetail.R
import com.oplus.appdetail.base.activity.BaseActivity
import com.oplus.appdetail.install.ActivityResultHelper
import com.oplus.appdetail.install.AppInstallManager
import com.oplus.appdetail.modelv2.parsing.PackageParsingV2Activity
import app.dialog.AlertDialogBuilder
import dialog.GrantDialogBuilder
import app.stat.GrantDialogStat
import app.stat.InstallStatParams.buildGrantParams
import app.detail.util.BrandUtils
import app.detail.util.PreferenceHelper2
import app.detail.util.UiUtil

/**
 * 安装权限授权界面
 */
class InstallGrantActivity : BaseActivity() {

    /**
     * Bound in onCreate before updateBackgroundOnConfigChange, which reads it, so that order must
     * be kept.
     */
    private lateinit var binding: ActivityInstallGrantBinding

    private lateinit var grantParam: InstallGrantParam

    /**
     * 统计使用通用参数
     */
    private val statsParams: HashMap<String, String> = HashMap()

    /**
     * Whichever dialog is currently shown; onDestroy dismisses it if it is still showing, so its
     * window does not outlive the activity.
     */
    private var permissionDialog: AlertDialog? = null

    /**
     * Counts onResume calls made while the flow is still running; each new value is reported as an
     * exposure count, so the first resume reports 1.
     */
    private var resumeCount = 0
    /**
     * Code carried to the parsing screen: "0"/"1" for allow with/without the box checked, "2"/"3"
     * for reject without/with it, and "3" when the forbidden dialog is shown.
     */
    private var grantResult = ""

    /**
     * Shared by both dialogs: only the release of the back key closes the dialog, clears the
     * result and finishes; returning false for every other key lets the dialog handle it normally.
     */
    private val dialogKeyListener =
        { dialog: DialogInterface, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dialog.dismiss()
                ActivityResultHelper.setClearResult(this@InstallGrantActivity)
                finish()
                true
            } else {
                false
            }
        }

    private fun initGrantParam() {
        // Must come first: statsParams and the choice of dialog both read the parsed fields.
        grantParam = InstallGrantParam(intent)
        statsParams.putAll(buildGrantParams(grantParam))
        if (grantParam.isInstallForbidden) {
            // Same code as a checked reject, which is the path that writes the forbid flag in
            // handleGrantResult.
            grantResult = "3"
            showInstallDialog(grantParam.channelName)
        } else {
            showAllowDialog(grantParam.channelName)
        }
    }

    private fun openParsingActivity() {
        // 启动解析界面
        val intent = intent.apply {
            addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            component = ComponentName(
                this@InstallGrantActivity,
                PackageParsingV2Activity::class.java
            )
            putExtra("channel_permission_by_user", grantResult)
        }
        startActivity(intent)
        overridePendingTransition(R.anim.slide_bottom_out, R.anim.slide_stay)
    }

    private fun handleGrantResult(resultCode: Int, checked: Boolean) {
        // MODE_DEFAULT means the channel's mode still follows the system setting; only in that
        // case does a refusal write MODE_ERRORED.
        val isOpModeFollowSystem = grantParam.appOpMode == AppOpsManager.MODE_DEFAULT
        // 授权结果
        val isAllow = resultCode == Activity.RESULT_OK && checked
        // When no branch matches, meaning a refusal while a mode other than default is already
        // set, the app-op mode is left unchanged.
        when {
            // 通过通道安装 && 勾选，之后通道请求需恢复为0
            isAllow -> {
                AppInstallManager.setChannelRequestMode(
                    grantParam.channelUid,
                    grantParam.channelPkg,
                    AppOpsManager.MODE_ALLOWED
                )
            }
            // 在授权模式为 default 时，切换为禁止授权需要主动推荐到 errored
            !isAllow && isOpModeFollowSystem -> {
                AppInstallManager.setChannelRequestMode(
                    grantParam.channelUid,
                    grantParam.channelPkg,
                    AppOpsManager.MODE_ERRORED
                )
            }
        }
        // A result code other than the two buttons only updates the mode above: the dialog stays
        // and the activity keeps running.
        when (resultCode) {
            // 禁止授权
            DialogInterface.BUTTON_NEGATIVE -> {
                if (checked) {
                    // 储存在SharePreference作为APP记忆禁止安装应用，只记录禁止本APP，其他APP仍是允许安装（当前用户）
                    PreferenceHelper2.setFlag(this, grantParam.spAppOpModeKey, true)
                }
                grantResult = if (checked) "3" else "2"
                GrantDialogStat.reportCheckedDialogClick(statsParams, checked, "reject", grantResult)
                permissionDialog?.dismiss()
                ActivityResultHelper.setClearResult(this)
                finish()
            }
            // 允许授权
            DialogInterface.BUTTON_POSITIVE -> {
                grantResult = if (checked) "0" else "1"
                GrantDialogStat.reportCheckedDialogClick(statsParams, checked, "allow", grantResult)
                permissionDialog?.dismiss()
                requestFinish()
                openParsingActivity()
            }
        }
    }

    private fun showAllowDialog(channelName: String) {
        val builder = GrantDialogBuilder(this)
        builder.setMessage(getString(R.string.dialog_description_install_app, channelName))
        builder.setTitle(getString(R.string.task_install_dialog_title))
        builder.setPositiveButtonText(R.string.task_install_dialog_grant_button)
        builder.setNegativeButtonText(R.string.task_install_dialog_not_allow)
        // Every decision goes through handleGrantResult, which tells the buttons apart by
        // resultCode.
        builder.setOnPositiveListener { resultCode, checked -> handleGrantResult(resultCode, checked) }
        builder.setCancelable(true)
        builder.setShowCheckBox(false)
        builder.setCheckedByDefault(false)
        builder.setOnKeyListener(dialogKeyListener)
        permissionDialog = builder.show()
        permissionDialog?.setCanceledOnTouchOutside(false)
        // Posted with zero delay, so it runs on a later main-thread pass after show() has
        // returned. The message area is then capped at 200 dp; if the lookup fails, the error is
        // ignored and the default height stays.
        permissionDialog?.window?.decorView?.postDelayed({
            try {
                val scrollView = permissionDialog?.window?.findViewById<COUIMaxHeightNestedScrollView>(R.id.dialog_message_scrollview)
                scrollView?.setMaxHeight(UiUtil.dp2px(this, 200f))
            } catch (e: Throwable) {
            }
        }, 0)
    }

    private fun showInstallDialog(channelName: String) {
        // Used when the channel is remembered as forbidden: the positive button ends the flow, and
        // the negative one goes on to parsing with grantResult "3".
        val builder = AlertDialogBuilder(this)
        builder.setMessage(getString(R.string.dialog_message_install_forbidden, channelName))
        builder.setTitleRes(R.string.dialog_title_install_forbidden)
        builder.setPositiveButton(
            R.string.dialog_button_positive_install_forbidden
        ) { dialog: DialogInterface, _: Int ->
            GrantDialogStat.reportChannelPermissionClick(statsParams, "allow", grantResult)
            dialog.dismiss()
            ActivityResultHelper.setClearResult(this@InstallGrantActivity)
            finish()
        }
        builder.setNegativeButton(
            R.string.dialog_button_negative_install_forbidden
        ) { dialog: DialogInterface, _: Int ->
            GrantDialogStat.reportChannelPermissionClick(statsParams, "cancel", grantResult)
            dialog.dismiss()
            requestFinish()
            openParsingActivity()
        }
        UiUtil.applyAnimLevel(builder)
        builder.setOnKeyListener(dialogKeyListener)
        permissionDialog = builder.show()
        permissionDialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_install_grant)
        enableCustomStatusBar()
        // Applied once at creation, so padding and margins are set before the dialog appears.
        updateBackgroundOnConfigChange()
        initGrantParam()
    }

    override fun onDestroy() {
        if (permissionDialog?.isShowing == true) {
            permissionDialog?.dismiss()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (isFinishing) {
            // 流程结束之后不统计
            return
        }
        resumeCount += 1
        GrantDialogStat.reportExposureCount(statsParams, resumeCount)
    }

    override fun onRestarted(savedInstanceState: Bundle?) {
        super.onRestarted(savedInstanceState)
        ActivityResultHelper.setClearResult(this)
    }

    override fun updateBackgroundOnConfigChange() {
        super.updateBackgroundOnConfigChange()
        // The same offset goes to the left and right so the content stays centred between the
        // bottom-grid insets; top and bottom padding are kept.
        val navBarWidth = UiUtil.getBottomGridOffset(this)
        // 底部导航兼容
        binding.root.setPadding(
            navBarWidth,
            binding.root.paddingTop,
            navBarWidth,
            binding.root.paddingBottom
        )
        // On devices passing the brand check, an unfolded screen gets no top margin and any other
        // state uses external_display_dialog_top.
        if (BrandUtils.isOplusDevice()) {
            (binding.container.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                if (ResponsiveUIConfig.getDefault(this).uiStatus.value == UIConfig.Status.UNFOLD) 0
                else resources.getDimensionPixelSize(R.dimen.external_display_dialog_top)
        }
        // 上边距与状态栏对齐
        (binding.footerDivider.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
            UiUtil.getStatusBarHeight(this)
    }
}
