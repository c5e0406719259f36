/*
 * Shows a bottom-sheet panel that explains and switches the safe-guard mode, with title,
 * description and buttons chosen from the mode and the launch source passed to newInstance. The
 * mode is read from FeatureSwitch when the fragment is built, and onViewCreated then sets up the
 * toolbar, content, buttons and a one-shot layout listener, in that order, after onCreateView has
 * inflated the binding. Button clicks go through buttonOperate or the confirm dialog, write the
 * new mode back to FeatureSwitch, report click statistics and close the panel. The activity-scoped
 * SafeGuardViewModel is told about cancel, dialog and turn-on actions.
 */
package com.oplus.appdetail.model.guide.ui.fragments

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import databinding.SafeGuardPanelBinding2
import com.garberex.appcompat.button.SingleButtonWrap
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.panel.c_2
import com.garberex.appcompat.panel.d_2
import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.common.utils.ColorUtils
import com.oplus.appdetail.common.utils.DeviceHelper
import com.oplus.appdetail.common.utils.TextLinkUtil
import color.ColorAttrResolver
import dialog.ConfirmDialogBuilder
import guide.GuideHelper
import guidestat.GuideStatKeyHolder
import panelstyle.PanelStyleUtil
import safeguard.FeatureSwitch
import safeguard.SafeGuardViewModel
import app.stat.CdoStatManager as CommonStats
import app.stat.GuideStatReporter

class SafeGuardPanelFragmentV3 : COUIPanelFragment() {
    companion object {
        @JvmStatic
        fun newInstance(launchSrc: String): SafeGuardPanelFragmentV3 = SafeGuardPanelFragmentV3().apply {
            arguments = Bundle().apply {
                putString("launch_by", launchSrc)
            }
        }
    }

    /**
     * Empty until onViewCreated fills it from the arguments, and empty if no argument was given;
     * an empty value takes the non-installer branches below.
     */
    private var launchSrc: String = ""

    private lateinit var viewBinding: SafeGuardPanelBinding2
    private lateinit var safeGuardViewModel: SafeGuardViewModel

    private var completeBtnWrap: SingleButtonWrap? = null
    private var turnOffBtnWrap: SingleButtonWrap? = null

    /**
     * Read once when the fragment object is created, and every init method builds its UI from this
     * value. buttonOperate re-reads it at click time, so a mode change made elsewhere is seen
     * there but not in the shown layout.
     */
    private var currentSafeGuardMode: Int = FeatureSwitch.getSafeGuardMode()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding root is added only when the superclass returns a view; every later step uses
        // the lateinit binding, so it must be set here before onViewCreated.
        return super.onCreateView(inflater, container, savedInstanceState)?.also {
            viewBinding = SafeGuardPanelBinding2.inflate(inflater)
            (contentView as? ViewGroup)?.addView(viewBinding.root)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchSrc = arguments?.getString("launch_by") ?: ""

        // Hides the parent of the drag handle, which removes it from the panel layout.
        draggableLinearLayout.dragView.parent.let {
            (it as View).visibility = View.GONE
        }
        initToolbar()
        initContentByMode()
        initBottomButtons()

        // Registered after the buttons are set up, so the first layout pass measures the final
        // button area.
        addLayoutListener()

        // Scoped to the activity, so the host activity and its other fragments share this
        // instance. It is assigned after the listeners are set; those listeners use it only when
        // clicked, and the toolbar cancel checks isInitialized first.
        safeGuardViewModel =
            ViewModelProvider(requireActivity()).get(SafeGuardViewModel::class.java)
    }

    override fun onShow(isPortrait: Boolean?) {
        super.onShow(isPortrait)
        ((parentFragment as? d_2)?.p() as? c_2)?.D2(
            ColorAttrResolver.getAttrColor(context, R.attr.couiColorCardBackground)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        completeBtnWrap?.g()
        turnOffBtnWrap?.g()
    }

    override fun onResume() {
        super.onResume()
        // Copies the shared common stat map into a new HashMap so that adding launch_by does not
        // change the map CommonStats returned.
        val params = HashMap(CommonStats.getCommonStatMapByTag(GuideStatKeyHolder.getStatTag()))
        params["launch_by"] = launchSrc
        CommonStats.performSimpleEvent("10006", "1024", params)
    }

    /**
     * The button wrappers get the new configuration first, and then screenAdapter re-checks the
     * overlap against the current layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        completeBtnWrap?.onConfigurationChanged(newConfig)
        turnOffBtnWrap?.onConfigurationChanged(newConfig)
        screenAdapter()
    }

    private fun initToolbar() {
        viewBinding.toolbar.apply {
            setIsTitleCenterStyle(true)
            inflateMenu(R.menu.safe_guard_panel_menu)
            menu.findItem(R.id.safe_guard_panel_toolbar_cancel).setOnMenuItemClickListener {
                // Guards against a cancel tap arriving before onViewCreated has assigned the view
                // model.
                if (this@SafeGuardPanelFragmentV3::safeGuardViewModel.isInitialized) {
                    safeGuardViewModel.onCancel("safe_guard_cancel")
                }
                dismissPanel()
                true
            }
        }
    }

    private fun initContentByMode() {
        // When the description is hidden, the title takes the panel_v4_tip_des_margin_bottom
        // dimension as its bottom margin to fill the space. This applies only when its layout
        // params carry margins.
        if (DeviceHelper.shouldHideDescription()) {
            viewBinding.headDescription.visibility = View.GONE
            if (viewBinding.headTitle.layoutParams is ViewGroup.MarginLayoutParams) {
                val params = viewBinding.headTitle.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(
                    params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    resources.getDimensionPixelSize(R.dimen.panel_v4_tip_des_margin_bottom)
                )
                viewBinding.headTitle.layoutParams = params
            }
        } else {
            viewBinding.headDescription.visibility = View.VISIBLE
        }
        // Modes outside 0 to 3 leave the title and description as the layout defines them.
        when(currentSafeGuardMode){
            // The whole description view acts as a learn-more link; clicking it opens the H5 page
            // and reports mode 0.
            0->{
                viewBinding.headTitle.setText(R.string.safeguard_super_mode)
                viewBinding.headDescription.text = getString(R.string.super_guard_learn_more)
                viewBinding.headDescription.setTextColor(resources.getColor(R.color.panel_v4_fast_button_text_color))
                viewBinding.headDescription.setOnClickListener {
                    jumpH5AndReport(0)
                }
            }
            1->{
                // From installer settings the title offers the upgrade, the tips block is hidden
                // and only the super-mode name inside the description is a link.
                if("installer_settings"==launchSrc){
                    viewBinding.headTitle.setText(R.string.safe_guard_f_exper_mode_head_text_v2)
                    viewBinding.tipsLayout.visibility = View.GONE
                    val arg = getString(
                        R.string.super_guard_upgrade_des,
                        getString(R.string.safeguard_super_mode)
                    )
                    updateHeadDes(
                        arg,
                        getString(R.string.safeguard_super_mode),
                        1
                    )
                }else{
                    viewBinding.headTitle.setText(R.string.safeguard_super_mode)
                    viewBinding.headDescription.text = getString(R.string.super_guard_learn_more)
                    viewBinding.headDescription.setTextColor(resources.getColor(R.color.panel_v4_fast_button_text_color))
                    viewBinding.headDescription.setOnClickListener {
                        jumpH5AndReport(1)
                    }
                }
            }
            2->{
                if("installer_settings"==launchSrc){
                    viewBinding.headTitle.setText(R.string.safe_guard_super_mode_head_text_v3)
                    val arg = getString(
                        R.string.super_guard_upgrade_des,
                        getString(R.string.safeguard_super_mode)
                    )
                    updateHeadDes(
                        arg,
                        getString(R.string.safeguard_super_mode),
                        2
                    )
                    viewBinding.tipsLayout.visibility = View.GONE

                }else{
                    viewBinding.headTitle.setText(R.string.safeguard_super_mode)
                    viewBinding.headDescription.text = getString(R.string.super_guard_learn_more)
                    viewBinding.headDescription.setTextColor(resources.getColor(R.color.panel_v4_fast_button_text_color))
                    viewBinding.headDescription.setOnClickListener {
                        jumpH5AndReport(2)
                    }

                }
            }
            // Already in mode 3: the description shows the opened message, and only its learn-more
            // part is a link.
            3->{
                viewBinding.headTitle.setText(R.string.safeguard_super_mode)
                val arg = getString(
                    R.string.super_guard_opened_des,
                    getString(R.string.super_guard_learn_more)
                )
                updateHeadDes(
                    arg,
                    getString(R.string.super_guard_learn_more),
                    3
                )
            }
        }
    }

    private fun initBottomButtons() {
        // Sets the default visibility; the mode-1/2 and mode-3 branches below override it.
        if (currentSafeGuardMode == 3) {
            viewBinding.turnOffButton.visibility = View.VISIBLE
        }else{
            viewBinding.turnOffButton.visibility = View.GONE
        }
        when(currentSafeGuardMode){
            0->{
                viewBinding.completeButton.setText(R.string.app_fast_upgrade_button_text_normal)
                viewBinding.bottomText.visibility = View.GONE
            }
            // Modes 1 and 2 share one layout. Installer settings shows upgrade and turn-off
            // buttons, and other sources show the upgrade button plus the turn-on-super bottom
            // text.
            1, 2->{
                if("installer_settings"==launchSrc){
                    viewBinding.completeButton.setText(R.string.app_fast_upgrade_button_text_beta)
                    viewBinding.turnOffButton.setText(R.string.button_turn_off_beta)
                    viewBinding.bottomText.visibility = View.GONE
                    viewBinding.turnOffButton.visibility = View.VISIBLE
                }else{
                    viewBinding.completeButton.setText(R.string.app_fast_upgrade_button_text)
                    viewBinding.bottomText.setText(R.string.button_turn_on_super)
                    viewBinding.bottomText.visibility = View.VISIBLE
                    viewBinding.turnOffButton.visibility = View.GONE
                }
            }
            // Installer settings shows only the turn-off button, restyled with the secondary
            // colors. The open card and upgrade card differ only in whether bottomText is visible,
            // and any other source keeps the defaults set above.
            3->{
                if("installer_settings"==launchSrc){
                    viewBinding.completeButton.visibility = View.GONE
                    viewBinding.turnOffButton.visibility = View.VISIBLE
                    viewBinding.bottomText.visibility = View.GONE
                    viewBinding.turnOffButton.setDrawableColor(
                        ColorAttrResolver.getAttrColor(context, R.attr.couiColorSecondary)
                    )
                    viewBinding.turnOffButton.setTextColor(resources.getColor(R.color.panel_4_btn_secondary_color))
                    viewBinding.turnOffButton.text = getString(R.string.button_turn_off_super)
                }else if("safe_guard_open_card"==launchSrc){
                    viewBinding.completeButton.text = getString(R.string.button_turn_on_distribute)
                    viewBinding.bottomText.setText(R.string.button_know)
                    viewBinding.completeButton.visibility = View.VISIBLE
                    viewBinding.turnOffButton.visibility = View.GONE
                    viewBinding.bottomText.visibility = View.GONE
                }else if("safe_guard_upgrade_card"==launchSrc){
                    viewBinding.completeButton.text = getString(R.string.button_turn_on_distribute)
                    viewBinding.bottomText.setText(R.string.button_know)
                    viewBinding.completeButton.visibility = View.VISIBLE
                    viewBinding.turnOffButton.visibility = View.GONE
                    viewBinding.bottomText.visibility = View.VISIBLE
                }
            }
        }
        // Always reports selected_mode "3", then asks for confirmation; the panel closes from the
        // dialog callbacks, not here.
        viewBinding.turnOffButton.setOnClickListener {
            val params =
                HashMap(CommonStats.getCommonStatMapByTag(GuideStatKeyHolder.getStatTag()))
            params["selected_mode"] = "3"
            params["launch_by"] = launchSrc
            GuideStatReporter.reportClick(
                "btn_turn_off",
                params
            )
            safeGuardDialogShow()
        }

        completeBtnWrap = SingleButtonWrap(viewBinding.completeButton, 0)
        turnOffBtnWrap = SingleButtonWrap(viewBinding.turnOffButton, 0)

        // buttonOperate runs first, so the mode is already written and the panel dismissed before
        // the view model gets "turn_on_super_mode". The action is sent for every mode, including
        // mode 3 where nothing is switched.
        viewBinding.completeButton.setOnClickListener {
            buttonOperate()
            safeGuardViewModel.getActionLiveData().setValue("turn_on_super_mode")
        }
    }

    private fun addLayoutListener() {
        // The buttons get their final position only after layout, so the overlap check in
        // screenAdapter cannot run during onViewCreated.
        viewBinding.buttonContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // 按钮区域完成布局后只适配一次
                if (top != 0) {
                    // Removing the listener first means later layout passes, including the padding
                    // change screenAdapter makes, do not trigger it again.
                    viewBinding.buttonContainer.removeOnLayoutChangeListener(this)
                    screenAdapter()
                }
            }
        })
    }

    private fun buttonOperate() {
        // Re-reads the mode so the action matches the stored value at click time, not the value
        // from construction.
        currentSafeGuardMode = FeatureSwitch.getSafeGuardMode()
        when (currentSafeGuardMode) {
            0 -> {
                FeatureSwitch.setSafeGuardMode(3)
                btnClickReport(0, "btn_open")
                ToastUtil.getInstance(AppUtil.getAppContext())
                    .showQuickToast(R.string.app_fast_upgrade_toast_open)
                dismissPanel()
            }
            // The field is not updated after setSafeGuardMode(3), so the report carries the
            // earlier mode. For example, mode 1 from installer settings stores 3 but reports
            // "btn_upgrade_to_super" with selected_mode "1".
            1, 2 -> {
                FeatureSwitch.setSafeGuardMode(3)
                if ("installer_settings"==launchSrc) {
                    btnClickReport(currentSafeGuardMode, "btn_upgrade_to_super")
                } else {
                    btnClickReport(currentSafeGuardMode, "btn_upgrade")
                }
                dismissPanel()
            }
            // Mode 3 changes nothing; the click only counts as acknowledgement and closes the
            // panel.
            3 -> {
                btnClickReport(3, "btn_know")
                dismissPanel()
            }
        }
    }

    /**
     * Each click report gets a fresh copy of the common map plus the mode as a string and the
     * launch source.
     */
    private fun btnClickReport(mode: Int, btnName: String) {
        val params = HashMap(CommonStats.getCommonStatMapByTag(GuideStatKeyHolder.getStatTag()))
        params["selected_mode"] = mode.toString()
        params["launch_by"] = launchSrc
        GuideStatReporter.reportClick(btnName, params)
    }

    private fun safeGuardDialogShow() {
        // Both callbacks close the dialog and the panel and differ only in which view model hook
        // they call. The close callback dismisses the dialog before notifying, and the cancel
        // callback notifies before dismissing.
        ConfirmDialogBuilder.create(
            requireActivity(),
            { dialog, which ->
                dialog.dismiss()
                safeGuardViewModel.onDialogClose("safe_guard_dialog_close")
                dismissPanel()
            },
            { dialog, which ->
                safeGuardViewModel.onDialogCancel("safe_guard_dialog_cancel")
                dialog.dismiss()
                dismissPanel()
            }
        ).y()

        // Called right after the dialog is built, so the view model knows of the dialog before any
        // of its callbacks can run.
        safeGuardViewModel.onDialogShow()
    }

    private fun dismissPanel() {
        (parentFragment as? d_2)?.j()
    }

    /**
     * Pads the content only when the tips block, plus a 24 dp gap, reaches below the top of the
     * button container. For example, at 3 px per dp, tips bottom 900 gives 972; with container top
     * 950 they overlap. If the container height is 200, the margin dimension 30 and the current
     * bottom padding 40, the new padding is 270.
     */
    private fun screenAdapter() {
        val fastTipsBottom = viewBinding.tipsLayout.bottom + ColorUtils.dpToPx(context, 24f)
        val panelTop = viewBinding.buttonContainer.top
        if (fastTipsBottom <= panelTop) {
            return
        }
        val panelHeight = viewBinding.buttonContainer.height
        // The background is swapped only when the panel style does not keep its default, so the
        // buttons stand out from content scrolling beneath them.
        if (!PanelStyleUtil.keepsDefaultBackground(context)) {
            viewBinding.buttonContainer.background = ResourcesCompat.getDrawable(
                resources,
                R.drawable.panel_fast_button_conter_root_bg,
                context?.theme
            )
        }

        //需要去改变主内容区的底部内边距
        viewBinding.contentLayout.apply {
            val dimens = resources.getDimensionPixelSize(R.dimen.content_margin_bottom)
            // The result is added to the current bottom padding rather than replacing it, so each
            // call that gets past the overlap check adds the amount again.
            setPaddingRelative(
                paddingStart, paddingTop, paddingEnd, paddingBottom + panelHeight + dimens
            )
        }
    }

    /**
     * str must appear inside head for TextLinkUtil to make it clickable. The rest of the text uses
     * the disabled-neutral color, and the click reports the given mode.
     */
    private fun updateHeadDes(head: String, str: String, mode: Int) {
        viewBinding.headDescription.setTextColor(
            ColorAttrResolver.getAttrColor(context, R.attr.couiColorDisabledNeutral)
        )
        val ssb = TextLinkUtil.buildLinkText(head, str) {
            jumpH5AndReport(mode)
        }
        viewBinding.headDescription.apply {
            text = ssb
            // LinkMovementMethod lets link spans in the text react to taps, and the transparent
            // highlight removes the pressed background it would otherwise draw.
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun jumpH5AndReport(mode: Int) {
        // Opens the page first and then reports jump_h5 with the same parameters as the other
        // click reports.
        GuideHelper.jumpToH5(requireContext())
        val params =
            HashMap(CommonStats.getCommonStatMapByTag(GuideStatKeyHolder.getStatTag()))
        params["selected_mode"] = mode.toString()
        params["launch_by"] = launchSrc
        GuideStatReporter.reportClick(
            "jump_h5",
            params
        )
    }
}
