/*
 * Shows the cancel-install page and reports its statistics. onCreate finds the jump parameters
 * cached under the intent's tag and finishes when the activity was relaunched with nothing cached.
 * Otherwise it builds the page state and parameters off the main thread, then creates the view
 * model and UI helper, attaches the state observer and starts loading, in that order. Each
 * non-idle state from the view model updates the page statistics, using the exposure count kept by
 * onResume, and chooses which recommendation layout to show. A back press reports a failure before
 * closing the page.
 */
package com.oplus.appdetail.model.cancel

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.binding.CancelInstallBinding
import app.common.util.AppLog
import app.detail.util.UiUtil
import app.stat.CdoStatManager
import app.stat.GuideStatReporter
import app.stat.page.PageStatManager
import app.stat.page.PageStatReporter as StatPageUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.base.activity.BaseActivity
import com.oplus.appdetail.install.ActivityResultHelper
import com.oplus.appdetail.model.finish.JumpLaunchState
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.modelv2.helper.ShareDataManager
import torvalix.ExtJumpHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CancelInstallActivity : BaseActivity() {

    private lateinit var extJumpParam: CancelInstallExtParam
    private lateinit var viewModel: CancelInstallViewModel
    private lateinit var uiHelper: CancelInstallUIHelper
    private lateinit var viewBinding: CancelInstallBinding
    private var pageExposureCount = 0
    private lateinit var pageParamHelper: JumpLaunchState
    val statParams: MutableMap<String, String> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent == null) {
            finish()
            return
        }
        // A missing extra becomes an empty string, which is still used as the lookup key for the
        // share cache.
        val tag = intent.getStringExtra(EXT_JUMP_TAG) ?: ""

        val originalParam = ShareDataManager.getExtJumpParam(tag)
        // The page finishes only when the flag is set and the cache misses; without the flag, a
        // cache miss falls through and the parameters are rebuilt from the intent.
        val recreated = isLaunchedFromRecents()
        if (recreated && originalParam == null) {
            AppLog.debug(TAG, "onCreate restored from recents after finish, cache miss")
            finish()
            return
        }

        // The binding has to be set before updateBackgroundOnConfigChange runs, because that
        // method reads viewBinding.
        viewBinding = DataBindingUtil.setContentView(this, R.layout.activity_cancel_install)
        enableCustomStatusBar()
        updateBackgroundOnConfigChange()
        viewBinding.toolbar.setTitle(2131886196)
        // The rest of setup runs in a coroutine, so the lateinit fields stay unset until it
        // finishes; the isInitialized checks elsewhere cover callbacks that arrive earlier.
        lifecycleScope.launch {
            pageParamHelper = withContext(Dispatchers.IO) {
                JumpLaunchState(this@CancelInstallActivity, "1012")
            }
            // The cache entry is cleared once it has been read, so a later launch with
            // FLAG_ACTIVITY_NEW_TASK and the same tag misses the cache and finishes early.
            extJumpParam = withContext(Dispatchers.IO) {
                val guideHelper = ShareDataManager.getGuideResult(tag)
                // The cached parameter is preferred; otherwise one is built from the intent and
                // the calling package.
                val newParam = CancelInstallExtParam(originalParam ?: ExtJumpParam(intent, callingPackage))
                newParam.extraTag = guideHelper?.easyModePlan
                // Param has been copied out; drop the share cache for this tag.
                ShareDataManager.clearCache(tag)
                newParam
            }
            AppLog.debug(TAG, "onCreate cancelExtJump=$extJumpParam")
            applyCommonStatsByTag()
            viewModel = ViewModelProvider(this@CancelInstallActivity)[CancelInstallViewModel::class.java]
            uiHelper = CancelInstallUIHelper(
                this@CancelInstallActivity,
                viewBinding,
                extJumpParam,
                viewModel,
                pageParamHelper
            )
            // The observer is attached before loadData so that the first state the load emits is
            // handled.
            initDataObserver()
            uiHelper.init()
            viewModel.loadData(extJumpParam)
        }
    }

    private fun applyCommonStatsByTag() {
        // ensure the param has initialized
        if (!this::extJumpParam.isInitialized) return

        // Read-modify-write of the shared per-tag map: only page_id is set, and the other entries
        // are written back unchanged.
        val statMap = CdoStatManager.getCommonStatMapByTag(extJumpParam.extJumpTag)
        statMap["page_id"] = "1012"
        CdoStatManager.updateCommonStatMapByTag(extJumpParam.extJumpTag, statMap)
    }

    private fun initDataObserver() {
        if (!this::viewModel.isInitialized) return

        // The lambda argument is ignored and the current value is read back from the LiveData.
        viewModel.state.observe(this) {
            val state = viewModel.state.value
            AppLog.debug(TAG, "requestState onChange: state=$state")
            val isIdleState = state is CancelState.Idle
            if (!isIdleState) {
                if (state is CancelState.RequestResponse) {
                    uiHelper.updateStatCommon(state.viewLayerDto)
                } else {
                    uiHelper.updateStatCommon(null)
                }

                val statMap = CdoStatManager.getCommonStatMapByTag(extJumpParam.extJumpTag)
                // Entries accumulate across updates, and putAll overwrites keys that are already
                // present.
                statParams.putAll(statMap)
                // After two onResume calls this stores "2".
                statParams["page_exposure_count"] = pageExposureCount.toString() // update exposure count
                PageStatManager.getInstance().addPage(this, "", "", null, statParams)
                PageStatManager.getInstance().onPageVisible(this)
                PageStatManager.getInstance().onPageResponse(this, statParams)
            }

            // Idle hides the buttons, a response shows its cards, and a null state or a request
            // error shows the empty layout; any other state changes only the statistics.
            if (isIdleState) {
                uiHelper.hideButtons()
            } else if (state is CancelState.RequestResponse) {
                val cardDto = state.viewLayerDto
                AppLog.debug(TAG, "response cardDto=" + cardDto.cards)
                uiHelper.showRecommendLayer(cardDto)
            } else if (state == null || state is CancelState.RequestError) {
                // 请求失败或没有状态时，都展示没有推荐项
                uiHelper.showNoRecommend()
            }
        }
    }

    /**
     * Whether the launching intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    private fun isLaunchedFromRecents(): Boolean {
        // With no intent the flags default to 0, so the check returns false.
        val flags = intent?.flags ?: 0
        return (flags and Intent.FLAG_ACTIVITY_NEW_TASK) != 0
    }

    override fun onRestarted(savedInstanceState: Bundle?) {
        super.onRestarted(savedInstanceState)
        // The cancel result is set only when there is saved state to restore from.
        if (savedInstanceState == null) {
            return
        }
        ActivityResultHelper.setCancelResult(this@CancelInstallActivity)
    }

    override fun onResume() {
        super.onResume()
        // Every resume, including the first, adds one; the first visible update therefore reports
        // 1.
        pageExposureCount = pageExposureCount + 1
        val statMap = StatPageUtil.getPageStatMap(StatPageUtil.getCurrentPageName())
        statMap["page_exposure_count"] = pageExposureCount.toString()
    }

    /**
     * 用户点击返回按钮，也被统计为安装失败
     */
    override fun onBackPressed() {
        if (this::extJumpParam.isInitialized) {
            // A failure is reported under code "207" only when the returned JSON is neither null
            // nor empty; the parameter check skips reporting if the back press comes before setup
            // finishes.
            val failureJson = ExtJumpHelper.cancelInstallAndStat(this)
            if (failureJson.isNullOrEmpty().not()) {
                GuideStatReporter.reportFailure(
                    "207", extJumpParam.extJumpTag,
                    StatPageUtil.getCurrentPageName(), failureJson
                )
            }
        }

        super.onBackPressed()
    }

    /**
     * Update padding and margins when the configuration changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateBackgroundOnConfigChange()
    }

    /**
     * Update the horizontal padding and the top margin for the current configuration.
     */
    override fun updateBackgroundOnConfigChange() {
        super.updateBackgroundOnConfigChange()
        // The same offset is applied on both horizontal sides, and the existing top and bottom
        // padding is kept.
        val blankX = UiUtil.getBottomGridOffset(this)
        viewBinding.contentContainer.setPadding(blankX, viewBinding.contentContainer.paddingTop, blankX, viewBinding.contentContainer.paddingBottom)
        (viewBinding.appBar.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = UiUtil.getStatusBarHeight(this)
    }

    companion object {
        private const val TAG = "CancelInstallActivity"
        private const val EXT_JUMP_TAG = "install_ext_jump_tag"
    }

}
