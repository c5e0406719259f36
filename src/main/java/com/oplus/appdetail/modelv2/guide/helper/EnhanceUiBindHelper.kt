/*
 * Binds the guide page's header, toolbar, scan result area and bottom buttons to a fragment,
 * reading data from one GuideDataSource. The header and the settings menu react to the combined
 * EnhanceGuideState LiveData. One presenter is shared by the scan-content and guide-content
 * bindings. Binding the header observes the fragment's view lifecycle, so it must run after the
 * fragment's view exists.
 */
package com.oplus.appdetail.modelv2.guide.helper

import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.garberex.appcompat.toolbar.COUIToolbar
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.setting.SettingsActivity
import com.oplus.appdetail.modelv2.guide.presenter.GuideBottomViewPresenter
import com.oplus.appdetail.modelv2.guide.view.GuideBottomView
import com.oplus.appdetail.modelv2.guide.view.HeaderAppInfoView
import com.oplus.appdetail.modelv2.guide.view.ScanContentFrameLayout
import com.oplus.appdetail.modelv2.helper.EasyModeHelper
import enhance.EnhanceGuideState
import app.detail.util.FlexibleWindowUtils
import app.detail.util.MenuItemClickListener
import app.safeguard.SafeguardSwitchManager
import app.scene.ButtonItem
import app.scene.SceneConstants
import app.stat.GuideStatReporter
import torvalix.ExtJumpHelper as StatTracker
import app.ui.base.KeyFragment

class EnhanceUiBindHelper(
    private val baseFragment: KeyFragment,
    private val iGuideDataFetcher: GuideDataSource,
    private val enhanceGuideState: LiveData<EnhanceGuideState>
) {
    /**
     * Built once from the same data source and reused for both the scan content and the button
     * lists.
     */
    private val guideBottomViewPresenter = GuideBottomViewPresenter(iGuideDataFetcher)

    /**
     * Is true only while the combined state is EnhanceGuideState.Safe; a null value counts as
     * false. The settings menu uses it to block navigation.
     */
    private fun isScanning(): Boolean {
        return enhanceGuideState.value is EnhanceGuideState.Safe
    }

    fun bindHeaderAppInfo(headerAppInfoView: HeaderAppInfoView) {
        headerAppInfoView.visibility = View.VISIBLE
        headerAppInfoView.bindExtJumpInfo(iGuideDataFetcher.getJumpParam())

        //观察扫描状态
        //只有扫描完成才有风险状态
        enhanceGuideState.observe(baseFragment.viewLifecycleOwner, Observer {
            //扫描结果
            if (it is EnhanceGuideState.ScanResult) {
                val risks = iGuideDataFetcher.getRisks()
                val guideResult = iGuideDataFetcher.getGuideResult()
                val firstKnownRisk = RiskListUtils.findFirstKnownRisk(risks)
                headerAppInfoView.bindRiskStatus(
                    firstKnownRisk, iGuideDataFetcher.getJumpParam(),
                    guideResult!!.guideConfig?.approveDeveloper ?: ""
                )
            }
        })
    }

    // 绑定 toolbar
    fun bindToolbar(couiToolbar: COUIToolbar) {
        couiToolbar.visibility = View.VISIBLE
        couiToolbar.setNavigationOnClickListener {
            // The fragment handles the back press first, and then the click is reported with the
            // jump tag and key2.
            baseFragment.interceptBackPress()
            GuideStatReporter.reportCommonEvent(
                "1013", StatTracker.extractExtJumpTag(
                    iGuideDataFetcher.getJumpParam()
                ), baseFragment.key2, null
            )
        }
        // If the menu has no action_settings item, no listener is set and the item does nothing.
        couiToolbar.menu.findItem(R.id.action_settings)?.setOnMenuItemClickListener(object :
            MenuItemClickListener() {
            override fun onItemClick(item: MenuItem?): Boolean {
                // While isScanning holds, the click only shows a toast: no event is reported and
                // settings does not open.
                if (isScanning()) {
                    ToastUtil.getInstance(baseFragment.requireContext())
                        .showQuickToast(R.string.common_scanning_will_enter_setting)
                } else {
                    GuideStatReporter.reportCommonEvent(
                        "1016", StatTracker.extractExtJumpTag(
                            iGuideDataFetcher.getJumpParam()
                        ), baseFragment.key2, null
                    )
                    val intent = Intent(baseFragment.requireContext(), SettingsActivity::class.java)
                    iGuideDataFetcher.getGuideResult()?.guideConfig?.let {
                        intent.putExtra("key_guide_page_type", it.guidePageType)
                    }
                    // Throws if no guide result is available when settings is tapped.
                    val guideResult = iGuideDataFetcher.getGuideResult()!!
                    val guideConfig = guideResult.guideConfig
                    // Missing values fall back to page type 0 and mode "0", so the settings screen
                    // always receives both extras. This put at the later line sets the final
                    // page-type extra.
                    val guidePageType =
                        guideConfig?.guidePageType ?: 0
                    val guideMode =
                        guideConfig?.guideMode ?: "0"
                    intent.putExtra("key_guide_page_type", guidePageType)
                    intent.putExtra("key_guide_mode", guideMode)
                    FlexibleWindowUtils.startFragmentFlexible(
                        baseFragment,
                        intent,
                        SceneConstants.baseSize
                    )
                }
                // Both branches consume the click.
                return true
            }
        })
    }

    /**
     * Shows the scan result first and then refreshes the bottom view through the shared presenter.
     */
    fun bindScanContent(
        isScanFinish: Boolean,
        guideBottomView: GuideBottomView,
        scanContentFrameLayout: ScanContentFrameLayout
    ) {
        //风险扫描结果
        scanContentFrameLayout.showScanResult(isScanFinish, iGuideDataFetcher)
        //底部按钮
        guideBottomViewPresenter.updateBottomView(guideBottomView)
    }

    fun bindGuideContent(guideBottomView: GuideBottomView) {
        val guideDataSource = iGuideDataFetcher
        val context = baseFragment.requireContext()

        // Easy mode takes priority. For example, with easy mode off and strict safeguard on, the
        // default buttons are chosen. With both off, the download buttons are used.
        val titleList: List<ButtonItem> =
            if (EasyModeHelper.isEasyModeActive(context, guideDataSource.getGuideResult())) {
                guideBottomViewPresenter.simplifiedButtons
            } else {
                if (SafeguardSwitchManager.isSafeguardStrict()) {
                    guideBottomViewPresenter.defaultButtons
                } else {
                    guideBottomViewPresenter.downloadButtons
                }
            }

        val layoutListener = GuideBottomLayoutListener(guideBottomView, titleList)
        // The buttons are bound on the next global layout pass instead of immediately.
        guideBottomView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

        // 含 LabeledButton 时上报曝光
        val hasButton = titleList.any { it is ButtonItem.LabeledButton }
        if (hasButton) {
            GuideStatReporter.reportGuideAdExpose(
                StatTracker.extractExtJumpTag(guideDataSource.getJumpParam()),
                guideDataSource.getGuideResult()?.guideContent
            )
        }
    }

    private class GuideBottomLayoutListener(
        private val guideBottomView: GuideBottomView,
        private val titleList: List<ButtonItem>
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing the listener first limits binding to a single pass, because global layout
            // fires again on every layout. The view gets its own mutable copy of the list.
            guideBottomView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            guideBottomView.bindButtons(titleList.toMutableList(), needShowAnimation = true)
        }
    }

    companion object
}
