/*
 * Hosts the uninstall screen. onCreate inflates the layout, then a lifecycle coroutine builds the
 * jump parameters on the IO dispatcher, creates and binds the view model, and starts loading with
 * eventObserver attached. Action results from that observer are routed by type to the view model,
 * or end the activity on failure. Because viewModel and extJumpParam are assigned inside that
 * coroutine, callbacks that may run earlier check isInitialized before using them.
 */
package com.oplus.appdetail.model.uninstall

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.binding.UninstallActivityBindingBase
import com.oplus.appdetail.R
import com.oplus.appdetail.base.activity.BaseActivity
import com.oplus.appdetail.install.ActivityResultHelper
import com.oplus.appdetail.install.AppInstallManager
import com.oplus.appdetail.model.uninstall.viewmodel.UninstallViewModel
import com.oplus.appdetail.model.uninstall.viewmodel.UninstallViewModelFactory
import config.AppDetailConfig
import app.installer.ActionResult
import app.installer.RetainResult
import app.installer.UninstallFailure
import app.installer.UninstallResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.common.util.AppLog
import app.stat.page.PageStatManager
import app.stat.GuideStatReporter
import app.stat.PageEventReporter
import app.uninstall.state.UninstallCancel
import app.uninstall.state.UninstallExtJumpParam
import app.detail.util.UiUtil

class UninstallPackageActivity : BaseActivity() {
    companion object {
        private const val TAG = "UninstallPackageActivity"
    }

    /**
     * Assigned only inside the onCreate coroutine, after extJumpParam, so it can still be unset
     * when back, activity-result or destroy callbacks run.
     */
    private lateinit var viewModel: UninstallViewModel
    private lateinit var extJumpParam: UninstallExtJumpParam
    private lateinit var binding: UninstallActivityBindingBase
    /**
     * Stays null until the coroutine creates it, so the refresh called from
     * updateBackgroundOnConfigChange during onCreate does nothing.
     */
    private var uiDataObserverHelper: UiDataObserverHelper? = null

    private fun setHorizontalPadding(view: View, margin: Int) {
        view.setPadding(margin, view.paddingTop, margin, view.paddingBottom)
    }

    /**
     * Retain and uninstall results go to the view model. A failure sets finishFlag before calling
     * finish, so finish reports a service-error result instead of a normal one.
     */
    private fun handleEvent(t: ActionResult) {
        if (t is RetainResult) {
            viewModel.handleRetainResult(t)
        } else if (t is UninstallResult) {
            viewModel.handleUninstallResult(t)
        } else if (t is UninstallFailure) {
            AppLog.debug("appdetail_uninstall", "uninstallServiceError: ${t.throwable?.message}")
            viewModel.finishFlag.value = true
            finish()
        }
    }

    /**
     * Kept as a field so one observer instance is passed to loadUninstallData for the activity's
     * lifetime.
     */
    private val eventObserver = Observer { it: ActionResult -> handleEvent(it) }

    override fun finish() {
        // For example, after an UninstallFailure finishFlag is true and the service-error result
        // is set. In every other case, including before the view model exists, the normal result
        // is set.
        if (::viewModel.isInitialized && viewModel.finishFlag.value == true) ActivityResultHelper.setServiceErrorResult(this) else ActivityResultHelper.setNormalResult(this)
        super.finish()
    }

    //处理敏感行为成年人确认的回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 999) {
            // Stays -1 when there is no result intent or it lacks the authentication-type extra.
            var minorsVerifyType = -1
            if (data != null) {
                minorsVerifyType = data.getIntExtra("key_authentication_type", -1)
            }
            when (resultCode) {
                100 -> {
                    //回到当前界面，验证前操作执行
                    if (::viewModel.isInitialized) viewModel.startUninstall(this)
                }

                101 -> {
                    AppLog.debug(TAG, "onActivityResult minors verify fail")
                }

                else -> {
                    AppLog.debug(TAG, "onActivityResult minors verify other")
                }
            }
            // The verification result is reported for every result code, not only success.
            GuideStatReporter.reportMinorsVerifyResult(PageStatManager.getInstance().getPageId(this), AppDetailConfig.getStatId(), resultCode, minorsVerifyType, "3")
            AppLog.debug(TAG, "onActivityResult minors verify resultCode : $resultCode, type : $minorsVerifyType")
        }
    }

    override fun onBackPressed() {
        // Stats are reported only after the default back handling, and are skipped if the view
        // model was never created.
        super.onBackPressed()
        if (::viewModel.isInitialized) {
            PageEventReporter.reportEvent1044(viewModel.pageInfo.toStatMap())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_uninstall_package)
        enableCustomStatusBar()
        UiUtil.disableOverScroll(binding.uninstallSuccessLayout.root)
        UiUtil.disableOverScroll(binding.appJumpView)
        this@UninstallPackageActivity.lifecycleScope.launch {
            // Built on the IO dispatcher. The lines after it resume on the lifecycle scope's main
            // dispatcher, where views and the view model are touched.
            withContext(Dispatchers.IO) { extJumpParam = UninstallExtJumpParam(this@UninstallPackageActivity) }
            viewModel = ViewModelProvider(this@UninstallPackageActivity, UninstallViewModelFactory(extJumpParam)).get(UninstallViewModel::class.java)
            binding.setUninstallViewModel(viewModel)
            binding.lifecycleOwner = this@UninstallPackageActivity
            binding.toolbar.title = ""
            setSupportActionBar(binding.toolbar)
            uiDataObserverHelper = UiDataObserverHelper(this@UninstallPackageActivity, binding, viewModel)
            viewModel.loadUninstallData(intent, this@UninstallPackageActivity, eventObserver)
            // Runs after the helper exists and loading has started, so the first layout pass
            // reflects the loaded data.
            uiDataObserverHelper?.refresh()
            binding.headerAppInfoView.bindDrawableInfo(extJumpParam)
        }

        updateBackgroundOnConfigChange()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::extJumpParam.isInitialized) {
            // If the view model was never created, this counts as not cancelled. The last argument
            // is false only when the page state is UninstallCancel.
            val isUninstallCancel = if (::viewModel.isInitialized) {
                viewModel.pageState.value == UninstallCancel
            } else false
            AppInstallManager.unregisterUninstallObserver(
                extJumpParam.getExtJumpTag(), this, true, true, !isUninstallCancel
            )
        }
    }

    override fun updateBackgroundOnConfigChange() {
        super.updateBackgroundOnConfigChange()
        // Only the top padding changes, set to the status bar height. Start, end and bottom are
        // kept.
        binding.bottomLayout.setPaddingRelative(binding.bottomLayout.paddingStart, UiUtil.getStatusBarHeight(this), binding.bottomLayout.paddingEnd, binding.bottomLayout.paddingBottom)
        val margin = UiUtil.getBottomGridOffset(this)
        // The same grid offset is applied to both sides. setHorizontalPadding keeps the existing
        // top and bottom padding.
        setHorizontalPadding(binding.contentLayout, margin)
        uiDataObserverHelper?.refresh()
    }
}
