/*
 * Shows a bottom panel where the user picks one of two safeguard modes (1 or 3), records
 * statistics for each action, and hands any change of mode to a view model shared across the
 * activity. onCreateView adds the inflated binding to the panel's content view. onViewCreated then
 * wires the toolbar, mode items, buttons and a one-shot layout listener before it fetches the view
 * model, so click handlers must not run before that. The launch source passed to newInstance is
 * stored in the arguments and sent with the event on every resume.
 */
package com.oplus.appdetail.model.guide.ui.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.button.SingleButtonWrap
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.panel.c_2
import com.garberex.appcompat.panel.d_2
import com.oplus.appdetail.R
import com.oplus.appdetail.common.utils.ColorUtils
import confirmdialog.ConfirmDialogBuilder
import databinding.SafeGuardPanelBinding
import guide.GuideHelper
import safeguard.FeatureSwitch
import safeguard.SafeGuardViewModel
import app.stat.CdoStatManager as CommonStats
import app.stat.GuideStatReporter
import stattag.GuideStatKeyHolder
import themeattr.ColorAttrResolver
import thememode.ThemeModeChecker

/**
 * This type provides Safe Guard Setting Panel on APP-Detail page.
 */
class SafeGuardPanelFragment : COUIPanelFragment() {
    companion object {
        /**
         * Create instance of [SafeGuardPanelFragment]
         */
        @JvmStatic
        fun newInstance(launchSrc: String): SafeGuardPanelFragment =
            SafeGuardPanelFragment().apply {
                // The "launch_by" key is stored here and read back in onResume, so the argument
                // survives re-creation of the fragment.
                arguments = Bundle().apply { putString("launch_by", launchSrc) }
            }
    }

    /**
     * Read once when the fragment is constructed, so a mode change made elsewhere while the panel
     * is open is not seen by initModeItems or the complete button.
     */
    private val currentSafeGuardMode = FeatureSwitch.currentMode()

    private lateinit var viewBinding: SafeGuardPanelBinding
    private lateinit var safeGuardViewModel: SafeGuardViewModel

    private var completeBtnWrap: SingleButtonWrap? = null
    private var turnOffBtnWrap: SingleButtonWrap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is inflated only when the superclass returns a view; the root is attached
        // only if contentView is a ViewGroup.
        return super.onCreateView(inflater, container, savedInstanceState)?.also {
            viewBinding = SafeGuardPanelBinding.inflate(inflater)
            val panelLayout = contentView
            if (panelLayout is ViewGroup) {
                panelLayout.addView(viewBinding.root)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The wraps are null when their buttons were never wrapped, which the safe calls tolerate.
        completeBtnWrap?.g()
        turnOffBtnWrap?.g()
    }

    override fun onResume() {
        super.onResume()
        // A missing argument is sent as an empty string rather than skipping the event.
        val src = arguments?.getString("launch_by") ?: ""
        CommonStats.performSimpleEvent(
            "10006",
            "1024",
            HashMap(CommonStats.getCommonStatMapByTag(GuideStatKeyHolder.getTag())).apply {
                this["launch_by"] = src
            },
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ((draggableLinearLayout.dragView.parent) as View).visibility = View.GONE

        initToolbar()
        initModeItems()
        initBottomButtons()

        addLayoutListener()
        // Fetched from the activity's provider, so the panel shares one instance with the hosting
        // activity; it is assigned after the listeners are set, and those listeners only fire on
        // later clicks.
        safeGuardViewModel = ViewModelProvider(requireActivity()).get(SafeGuardViewModel::class.java)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        completeBtnWrap?.onConfigurationChanged(newConfig)
        turnOffBtnWrap?.onConfigurationChanged(newConfig)
        // Re-runs the layout check because button sizes and positions may change with the new
        // configuration.
        screenAdapter()
    }

    override fun onShow(b1: Boolean?) {
        super.onShow(b1)
        val panelFragment = parentFragment as? d_2
        (panelFragment?.p() as? c_2)?.D2(ColorAttrResolver.resolveColor(context, 2130969104))
    }

    private fun initToolbar() {
        viewBinding.L.apply {
            setIsTitleCenterStyle(true)
            inflateMenu(2131558401)
            menu.findItem(R.id.action_menu_cancel).setOnMenuItemClickListener {
                // The guard covers a cancel tap that arrives before onViewCreated has fetched the
                // view model.
                if (this@SafeGuardPanelFragment::safeGuardViewModel.isInitialized) {
                    safeGuardViewModel.reportCancel("safe_guard_cancel")
                }
                dismissPanel()
                true
            }
        }
    }

    private fun initModeItems() {
        val curMode = when (currentSafeGuardMode) {
            0 -> 3
            2 -> 3
            else -> currentSafeGuardMode
        }
        viewBinding.B.isChecked = curMode == 1
        viewBinding.I.isChecked = curMode == 3

        viewBinding.C.setOnClickListener {
            viewBinding.B.isChecked = true
            viewBinding.I.isChecked = false
            GuideStatReporter.report("basic_mode_click", null)
        }
        viewBinding.K.setOnClickListener {
            viewBinding.B.isChecked = false
            viewBinding.I.isChecked = true
            GuideStatReporter.report("super_guardian_mode_click", null)
        }
        viewBinding.J.setOnClickListener {
            GuideHelper.openGuide(requireContext())
        }
    }

    private fun getChosenMode(): Int {
        // B is not consulted, so when neither is checked the result is 1.
        return if (viewBinding.I.isChecked) {
            3
        } else {
            1
        }
    }

    private fun initBottomButtons() {
        // When turning off is disabled the button is hidden and gets no wrap, so turnOffBtnWrap
        // stays null.
        if (!FeatureSwitch.isTurnOffEnabled()) {
            viewBinding.F.visibility = View.GONE
        } else {
            turnOffBtnWrap = SingleButtonWrap(viewBinding.F, 0)
        }
        viewBinding.F.setOnClickListener {
            val chosenMode = getChosenMode()
            HashMap(CommonStats.getCommonStatMapByTag(GuideStatKeyHolder.getTag())).also {
                it["selected_mode"] = chosenMode.toString()
                GuideStatReporter.report("btn_turn_off", it)
            }
            safeGuardDialogShow()
        }
        completeBtnWrap = SingleButtonWrap(viewBinding.E, 0)
        viewBinding.E.setOnClickListener {
            val chosenMode = getChosenMode()
            HashMap(CommonStats.getCommonStatMapByTag(GuideStatKeyHolder.getTag())).also {
                it["selected_mode"] = chosenMode.toString()
                GuideStatReporter.report("btn_complete", it)
            }
            if (chosenMode != currentSafeGuardMode) {
                safeGuardViewModel.clickTypeLiveData.value =
                    getClickType(chosenMode, currentSafeGuardMode)
            }
            dismissPanel()
        }
    }

    private fun getClickType(chosenMode: Int, currentSafeGuardMode: Int): String {
        // Only stored mode 0 counts as turning the feature on; any other stored value counts as a
        // switch, and any chosen value other than 1 maps to the super mode.
        return if (currentSafeGuardMode == 0) {
            if (chosenMode == 1) {
                "turn_on_basic_mode"
            } else {
                "turn_on_super_mode"
            }
        } else {
            if (chosenMode == 1) {
                "switch_to_basic_mode"
            } else {
                "switch_to_super_mode"
            }
        }
    }

    private fun dismissPanel() {
        (parentFragment as? d_2)?.j()
    }

    private fun safeGuardDialogShow() {
        val dialog = ConfirmDialogBuilder.buildConfirmDialog(
            requireActivity(),
            { dialog, _ ->
                dialog.dismiss()
                // Both buttons dismiss the dialog and close the panel, and differ only in which
                // report they send.
                safeGuardViewModel.reportDialogClose("safe_guard_dialog_close")
                dismissPanel()
            },
            { dialog, _ ->
                safeGuardViewModel.reportDialogCancel("safe_guard_dialog_cancel")
                dialog.dismiss()
                dismissPanel()
            }
        )
        dialog.show()
        // Called after show(), so the view model is notified once the dialog is on screen.
        safeGuardViewModel.onDialogShown()
    }

    private fun addLayoutListener() {
        viewBinding.D.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // A top of 0 means D has not been placed yet; the listener removes itself at the
                // first non-zero top, so screenAdapter runs once from here.
                if (top != 0) {
                    viewBinding.D.removeOnLayoutChangeListener(this)
                    screenAdapter()
                }
            }
        })
    }

    private fun screenAdapter() {
        // Returns early when G's bottom leaves at least 24 dp of room above D, so nothing is
        // changed when they do not crowd each other.
        if (viewBinding.G.bottom + ColorUtils.dpToPx(context, 24f) <= viewBinding.D.top) {
            return
        }
        val extraHeight = viewBinding.D.height
        // The drawable is swapped only outside night mode.
        if (!ThemeModeChecker.isNightMode(context)) {
            viewBinding.D.background = ResourcesCompat.getDrawable(resources, 2131231253, context?.theme)
        }
        viewBinding.H.let { parent ->
            val bottomMargin = extraHeight + parent.resources.getDimensionPixelSize(2131167459)
            parent.setPaddingRelative(
                parent.paddingStart,
                parent.paddingTop,
                parent.paddingEnd,
                parent.paddingBottom + bottomMargin
            )
        }
    }
}
