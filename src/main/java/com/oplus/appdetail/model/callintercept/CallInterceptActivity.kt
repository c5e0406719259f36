/*
 * Intercepts an install request before the normal installer screens by staging and parsing the
 * incoming package to learn its package name, then either blocking it with a dialog or forwarding
 * the original intent. onCreate calls initParamAndShowDialog, which launches a coroutine that
 * suspends in parseTargetPkgName until InstallResultObserver resumes it with a name or null. A
 * null or empty name, or a package whose version code is not -1, is passed to
 * routeToInstallActivity, and only -1 shows the dialog. trackParams is filled before either path
 * so the dialog's show and click reports carry the grant and package data. Every way out of the
 * dialog clears the activity result and finishes.
 */
package com.oplus.appdetail.model.callintercept

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.garberex.responsiveui.config.UIConfig
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.base.activity.BaseActivity
import com.oplus.appdetail.install.ActivityResultHelper
import com.oplus.appdetail.install.AppInstallManager
import com.oplus.appdetail.model.grant.InstallGrantActivity
import com.oplus.appdetail.model.grant.InstallGrantParam
import com.oplus.appdetail.modelv2.parsing.PackageParsingV2Activity
import app.binding.ActivityCallInterceptBinding
import app.common.util.AppLog
import app.detail.util.BrandUtils
import app.detail.util.InstallModeKeys
import app.detail.util.PreferenceHelper2
import app.detail.util.UiUtil
import app.dialog.AlertDialogBuilder
import app.installer.OperationResult
import app.installer.ParsingResult
import app.installer.StagingResult
import app.stat.InstallStatParams.buildGrantParams
import app.stat.DialogStat.reportDialogClick
import app.stat.DialogStat.reportDialogShow
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class CallInterceptActivity : BaseActivity() {
    private lateinit var binding: ActivityCallInterceptBinding
    private var interceptDialog: AlertDialog? = null
    /**
     * Set in initParamAndShowDialog before the coroutine starts, because parseTargetPkgName passes
     * it on as isSourceSessionInstall.
     */
    private var isPackageInstallerSource = false
    private val trackParams = hashMapOf<String, String>()

    /**
     * Bridges install-state events to the suspended parseTargetPkgName call, and starts the real
     * install once a terminal result arrives.
     */
    private class InstallResultObserver(
        private val installTrackId: String,
        private val activity: CallInterceptActivity,
        private val owner: FragmentActivity,
        private val continuation: CancellableContinuation<String?>
    ) : Observer<OperationResult> {
        override fun onChanged(value: OperationResult) {
            when (value) {
                is StagingResult -> {
                    if (value.isSuccess) {
                        // The continuation is left pending here and is resumed by a later event
                        // delivered to this same observer.
                        AppInstallManager.parsingApk(installTrackId)
                    } else {
                        activity.startInstall(installTrackId, owner)
                        // The isActive check keeps a second event from resuming an already resumed
                        // or cancelled continuation, which would throw.
                        if (continuation.isActive) continuation.resume(null)
                    }
                }
                is ParsingResult -> {
                    // A successful parse yields apkInfo.packageName and a failed one yields null.
                    // Null then sends the caller to routeToInstallActivity.
                    val pkg = (value as? ParsingResult)?.let {
                        if (it.isSuccess) it.apkInfo.packageName else null
                    }
                    activity.startInstall(installTrackId, owner)
                    if (continuation.isActive) continuation.resume(pkg)
                }
                else -> {
                    activity.startInstall(installTrackId, owner)
                    if (continuation.isActive) continuation.resume(null)
                }
            }
        }
    }

    /**
     * 启动安装操作
     */
    private fun startInstall(installTrackId: String,owner: LifecycleOwner) {
        // The install starts for the same track ID under the given lifecycle owner, with the
        // intercept flag set and the check and verification steps turned off.
        AppInstallManager.installWithObserver(
            trackId = installTrackId,
            observeOwner = owner,
            skipCheck = true,
            isIntercept = true,
            isNeedVerify = false
        )
    }
    private fun initParamAndShowDialog() {
        // A missing extra gives an empty track ID rather than null.
        val installTrackId = intent.getStringExtra("installTrackId") ?: ""
        val intent = intent
        val sourcePackage = intent.getStringExtra("oplus_extra_pkg_name") ?: ""
        val installGrantParam = InstallGrantParam(intent)
        trackParams.putAll(buildGrantParams(installGrantParam))
        isPackageInstallerSource = TextUtils.equals(sourcePackage, "com.android.packageinstaller")
        lifecycleScope.launch {
            val packageName = parseTargetPkgName(this@CallInterceptActivity, intent,  installTrackId )
            // A staging failure, for example, resumes with null and ends up here, so the intent is
            // still forwarded instead of being dropped.
            if (packageName.isNullOrEmpty()) {
                // 强制兜底，交给下一级处理
                routeToInstallActivity(intent, sourcePackage)
                return@launch
            }
            // The key ext_p_k is used as it stands by the stat reporting.
            trackParams["ext_p_k"] = packageName
            val installedVerCode = AppUtil.getAppVersionCode(AppUtil.getAppContext(), packageName)
            AppLog.debug("CallInterceptActivity", "installedVerCode:$installedVerCode")
            // Only a version code of -1 shows the intercept dialog, and every other value forwards
            // the intent to the next screen.
            if (installedVerCode == -1) {
                showCallInterceptDialog()
            } else {
                routeToInstallActivity(intent, sourcePackage)
            }
        }
    }

    private fun routeToInstallActivity(intent: Intent, sourcePackage: String) {
        // If the extra is absent, MODE_DEFAULT is used, which is not MODE_ALLOWED and so leads to
        // the grant screen.
        val appOpMode = intent.getIntExtra("oplus_extra_app_op_mode", AppOpsManager.MODE_DEFAULT)
        val isPackageInstaller = TextUtils.equals("com.android.packageinstaller", sourcePackage)
        // FORWARD_RESULT makes the target activity's result go back to this activity's caller,
        // since this one finishes right away.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        // The first matching branch wins. A request from com.android.packageinstaller goes to
        // parsing even when its op mode is denied.
        val targetClass = when {
            isPackageInstaller -> PackageParsingV2Activity::class.java
            appOpMode != AppOpsManager.MODE_ALLOWED -> InstallGrantActivity::class.java
            else -> {
                // Only the allowed-mode path resets the install-mode preference for this source
                // package to false.
                PreferenceHelper2.putBoolean(
                    this,
                    InstallModeKeys.getInstallModeKey(sourcePackage),
                    false
                )
                PackageParsingV2Activity::class.java
            }
        }

        intent.component = ComponentName(this, targetClass)
        startActivity(intent)
        finish()
    }

    /**
     * Bridges the callback-based AppInstallManager flow into a suspend call that returns the
     * parsed package name or null.
     */
    private suspend fun parseTargetPkgName(
        activity: FragmentActivity,
        intent: Intent,
        installTrackId: String
    ): String? = suspendCancellableCoroutine { cont ->
        // 启动安装任务
        AppInstallManager.startInstallTask(
            sourceIntent = intent,
            installTrackId = installTrackId,
            isSourceSessionInstall = isPackageInstallerSource
        )
        // 注册监听器
        val observer = InstallResultObserver(
            installTrackId = installTrackId,
            activity = this@CallInterceptActivity,
            owner = activity,
            continuation = cont
        )
        // The observer is tied to the activity's lifecycle, so events stop once it is destroyed.
        AppInstallManager.observeInstallState(installTrackId, activity, observer)
        // 触发staging
        AppInstallManager.queryInstallStaging(installTrackId)
        // If lifecycleScope is cancelled, for example because the activity is destroyed before a
        // result arrives, the pending install task is cancelled too.
        cont.invokeOnCancellation {
            AppInstallManager.cancelInstall(installTrackId, activity)
        }
    }

    /**
     * The dialog has a single close button. Closing, dismissing or pressing back all clear the
     * result and finish the activity.
     */
    private fun showCallInterceptDialog() {
        reportDialogShow(trackParams, "call_intercept_dialog")

        val builder = AlertDialogBuilder(this)
        builder.setTitle(getString(R.string.uninstall_other_user_title))
        builder.setMessage(R.string.uninstall_other_user_summary)
        builder.setPositiveButton(
            R.string.dialog_close
        ) { dialog, _ ->
            dialog.dismiss()
            ActivityResultHelper.setClearResult(this@CallInterceptActivity)
            finish()
            reportDialogClick(trackParams, "call_intercept_dialog", "cancel")
        }
        // Touching outside or any other dismissal also lands here, so no exit leaves the activity
        // open without a result.
        builder.setOnDismissListener {
            ActivityResultHelper.setClearResult(this@CallInterceptActivity)
            finish()
            reportDialogClick(trackParams, "call_intercept_dialog", "cancel")
        }
        UiUtil.applyAnimLevel(builder)
        builder.setOnKeyListener(dialogKeyListener)
        // The dialog is kept so onDestroy can dismiss it if it is still showing.
        interceptDialog = builder.show().apply {
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_call_intercept)
        enableCustomStatusBar()
        updateBackgroundOnConfigChange()
        initParamAndShowDialog()
    }

    override fun onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // closed first.
        interceptDialog?.takeIf { it.isShowing }?.dismiss()
        super.onDestroy()
    }

    override fun onRestarted(savedInstanceState: Bundle?) {
        super.onRestarted(savedInstanceState)
        // The cleared result is set again whenever the activity is restarted.
        ActivityResultHelper.setClearResult(this)
    }

    override fun updateBackgroundOnConfigChange() {
        super.updateBackgroundOnConfigChange()
        // The side padding is taken from the bottom grid offset, and the existing top and bottom
        // padding are kept.
        UiUtil.getBottomGridOffset(this).let { offset ->
            binding.root.setPadding(offset, binding.root.paddingTop, offset, binding.root.paddingBottom)
        }
        if (BrandUtils.isSpecialBrand()) {
            (binding.statusBar.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                // The top margin is 0 when the UI config status is UNFOLD, and
                // detail_status_bar_margin_top otherwise.
                it.topMargin = if (com.garberex.responsiveui.config.a_2.f(this).k().value == UIConfig.Status.UNFOLD) 0
                               else resources.getDimensionPixelSize(R.dimen.detail_status_bar_margin_top)
            }
        }
        (binding.frameRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = UiUtil.getStatusBarHeight(this)
    }

    private val dialogKeyListener =
    DialogInterface.OnKeyListener { dialog, keyCode, event ->
        val handled = keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
        // Only the back key's release is handled. Any other key or action returns false and is
        // left to the dialog's default handling.
        if (handled) {
            dialog.dismiss()
            ActivityResultHelper.setClearResult(this@CallInterceptActivity)
            finish()
        }
        handled
    }
}
