/*
 * Guide screen whose body text links to family protection and whose only button cancels the
 * pending install. It reads jump parameters from a GuideShareViewModel scoped to the activity, so
 * it sees the same data as other screens in that activity. Those parameters feed the header app
 * info and every stat report sent from here. onViewCreated must fetch the view model before wiring
 * the toolbar, text and button, because all their handlers read it. The cancel button, the toolbar
 * arrow and a back press all end in ExtJumpHelper.cancelInstallAndStat.
 */
package com.oplus.appdetail.modelv2.guide.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import app.binding.GuideHeaderBinding
import app.scene.ButtonItem
import app.scene.SceneConstants
import app.stat.GuideStatReporter
import app.ui.base.KeyFragment
import app.detail.util.ActivityUtils
import app.detail.util.FlexibleWindowUtils
import app.detail.util.MenuItemClickListener
import app.detail.util.SpannableHelper
import app.detail.util.UiUtil
import app.detail.util.BrandUtils
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.base.view.setHorizontalPadding
import com.oplus.appdetail.model.guide.viewModel.GuideShareViewModel
import com.oplus.appdetail.model.setting.SettingsActivity
import torvalix.ExtJumpHelper
import scroll.ViewScrollHelper

class EnhanceMinorsFragment : KeyFragment() {
    private lateinit var viewBinding: GuideHeaderBinding
    private lateinit var guideShareVM: GuideShareViewModel

    companion object

    private fun initToolbar() {
        viewBinding.toolbar.visibility = View.VISIBLE
        viewBinding.toolbar.setNavigationOnClickListener {
            onNavigationBack(it)
        }
        val settingItem = viewBinding.toolbar.menu.findItem(R.id.action_settings)
        // Reports event 1016 and then opens SettingsActivity with page type 0 and mode "0" through
        // FlexibleWindowUtils at SceneConstants.baseSize. Returning true consumes the click.
        settingItem?.setOnMenuItemClickListener(object : MenuItemClickListener() {
            override fun onMenuItemClicked(item: MenuItem?): Boolean {
                GuideStatReporter.reportCommonEvent(
                    "1016",
                    ExtJumpHelper.extractExtJumpTag(guideShareVM.extJumpParam),
                    key2, null
                )
                val intent = Intent(
                    requireContext(),
                    SettingsActivity::class.java
                ).apply {
                    putExtra("key_guide_page_type", 0)
                    putExtra(
                        "key_guide_mode",
                        "0"
                    )
                }
                FlexibleWindowUtils.startFragmentFlexible(
                    this@EnhanceMinorsFragment,
                    intent,
                    SceneConstants.baseSize
                )
                return true
            }
        })
    }

    private fun createCancelItem(): ButtonItem {
        // The click handler routes to onCancelInstallClick, which reports event 1004 before
        // cancelling the install.
        return ButtonItem.SimpleButton(
            AppUtil.getAppContext().getString(R.string.ad_cancel_install),
            { onCancelInstallClick(it) }
        )
    }

    private fun onCancelInstallClick(view: View) {
        val param = guideShareVM.extJumpParam
        GuideStatReporter.reportCommonEvent(
            "1004",
            ExtJumpHelper.extractExtJumpTag(param), key2, null
        )
        ExtJumpHelper.cancelInstallAndStat(activity)
    }

    private fun onNavigationBack(view: View) {
        // Reuses the back-press handling, so the toolbar arrow also cancels the install and
        // reports the summary. Its return value is ignored here, and event 1013 is reported
        // afterwards.
        interceptBackPress()
        GuideStatReporter.reportCommonEvent(
            "1013",
            ExtJumpHelper.extractExtJumpTag(guideShareVM.extJumpParam), key2, null
        )
    }

    private fun initBottomView() {
        viewBinding.bottomView.bindButtons(
            mutableListOf(createCancelItem())
        )
    }

    private fun showMinorsViews() {
        val linkText = resources.getString(R.string.youth_and_family_protection)
        val content = resources.getString(R.string.minors_verify_install_content)
        // Tapping the clickable part that the helper builds from linkText opens family protection
        // through ActivityUtils.
        val ssb = SpannableHelper.buildClickableText(requireActivity(), content, linkText) {
            ActivityUtils.openFamilyProtection(requireActivity())
        }
        viewBinding.titleView.text = ssb
        // A transparent highlight hides the tap background on the link. LinkMovementMethod is what
        // lets clickable spans in a TextView receive touches.
        viewBinding.titleView.highlightColor = Color.TRANSPARENT
        viewBinding.titleView.movementMethod = LinkMovementMethod.getInstance()
        ViewScrollHelper.setup(viewBinding.roundLayout, 1)
        GuideStatReporter.reportPageScanState(
            guideShareVM.extJumpParam.extJumpTag,
            "1"
        )
    }

    override fun interceptBackPress(): Boolean {
        // Cancels the install first. A non-empty returned package name adds a failure report with
        // code 207 after the summary. Returning true marks the back press as handled.
        val packageName = ExtJumpHelper.cancelInstallAndStat(requireActivity())
        val extJumpTag = ExtJumpHelper.extractExtJumpTag(guideShareVM.extJumpParam)
        GuideStatReporter.reportScanSummary(extJumpTag, key2)
        if (!packageName.isNullOrEmpty()) {
            GuideStatReporter.reportFailure(
                "207",
                extJumpTag, key2, packageName
            )
        }
        return true
    }

    override fun refreshUi() {
        // Returns early when called before onCreateView has set the binding, since reading an
        // unset lateinit property throws.
        if (!::viewBinding.isInitialized) return
        // The bottom grid offset pads the header and buttons. When the brand check fails, the
        // buttons also get apd_guide_button_padding: an offset of 24px plus a 16px dimen gives
        // 40px instead of 24px. The toolbar's top margin is then set to the status bar height so
        // it sits below it.
        val padding = UiUtil.getBottomGridOffset(context)
        viewBinding.headerAppInfo.setHorizontalPadding(padding)
        if (!BrandUtils.isOplusDevice()) {
            viewBinding.bottomView.setHorizontalPadding(
                padding + resources.getDimensionPixelOffset(R.dimen.apd_guide_button_padding)
            )
        } else {
            viewBinding.bottomView.setHorizontalPadding(padding)
        }
        (viewBinding.toolbar.layoutParams as? ViewGroup.MarginLayoutParams)
            ?.topMargin = UiUtil.getStatusBarHeight(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned root to the
        // container itself.
        viewBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_enhance_minors, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before the init calls below, which read extJumpParam from it.
        guideShareVM = ViewModelProvider(requireActivity()).get(GuideShareViewModel::class.java)
        initToolbar()
        viewBinding.headerAppInfo.visibility = View.VISIBLE
        viewBinding.headerAppInfo.bindExtJumpInfo(guideShareVM.extJumpParam)
        showMinorsViews()
        initBottomView()
    }
}
