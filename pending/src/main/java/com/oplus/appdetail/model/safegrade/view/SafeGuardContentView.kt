/*
 * Shows the SafeGuard panel either as a mode picker offering basic and super guardian modes, or as
 * an introduction with texts and a list. showContentType is the entry point: it sets the list's
 * layout manager, wires the click listeners and backgrounds, applies the current mode, then shows
 * one of the two inner layouts. The mode field starts from FeatureSwitch and is compared against 1
 * and 3. Clicks report a newly chosen mode through ModeChangeListener and log a stat event, while
 * setMode refreshes the radios and the label. setTexts, setAppSecurityControlSupported and
 * setIntroduceContentAdapter fill the intro layout independently of the mode.
 */
package com.oplus.appdetail.model.safegrade.view

import adapter.IntroAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oplus.appdetail.R
import com.oplus.appdetail.common.utils.BrandUtils
import com.oplus.appdetail.common.utils.SwitchUtils
import databinding.ModeBinding
import databinding.SafeGuardContentBinding
import feature.FeatureSwitch
import guide.GuideHelper
import app.stat.GuideStatReporter

/**
 * Shows either the SafeGuard mode selection or the SafeGuard introduction content.
 */
class SafeGuardContentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Implemented by the host to act on a mode picked by the user; it is not called when the
     * tapped mode is already the active one.
     */
    interface ModeChangeListener {
        /**
         * Called when the mode changes.
         *
         * @param mode The new mode.
         */
        fun onModeChanged(mode: Int)
    }

    /**
     * Inflated into and attached to this view at construction; every child view is reached through
     * it.
     */
    private val binding: SafeGuardContentBinding = SafeGuardContentBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    // 1: basic mode, 3: super guardian mode
    private var mode = FeatureSwitch.currentMode()

    /**
     * May stay null; the click handlers then skip the notification but still log their stat event.
     */
    var modeChangeListener: ModeChangeListener? = null

    /**
     * Calling this again replaces the earlier click listeners rather than adding more, since
     * setOnClickListener keeps only one per view.
     */
    private fun setupListeners() {
        val modeBinding = binding.modeLayout
        updateCheckedState()
        modeBinding.basicModeItem.setOnClickListener { onBasicModeClick(it) }
        modeBinding.superModeItem.setOnClickListener { onSuperModeClick(modeBinding, it) }
        modeBinding.guideEntry.setOnClickListener { onHelpClick(it) }
        if (BrandUtils.isSpecialBrand()) {
            modeBinding.guideEntry.visibility = GONE
        }
        loadModeBackground(modeBinding, context)
    }

    /**
     * Returns early when basic mode is already set. Unlike the super-mode click, it changes
     * neither the radios nor the mode field, so the picker keeps showing the old choice until
     * setMode is called with 1.
     */
    private fun onBasicModeClick(v: View?) {
        if (mode == 1) {
            return
        }
        modeChangeListener?.onModeChanged(1)
        GuideStatReporter.report("basic_mode_click", null)
    }

    private fun onSuperModeClick(modeBinding: ModeBinding, v: View?) {
        if (mode == 3) {
            return
        }
        // Both radios are set by hand so that they never show as checked together.
        modeBinding.superModeRadio.isChecked = true
        modeBinding.basicModeRadio.isChecked = false
        modeChangeListener?.onModeChanged(3)
        // Stored after the listener runs, so further taps on super mode return early at the check
        // above.
        mode = 3
        GuideStatReporter.report("super_guardian_mode_click", null)
    }

    private fun onHelpClick(v: View?) {
        GuideHelper.showGuide(context)
    }

    private fun updateCheckedState() {
        val modeBinding = binding.modeLayout
        // Any mode other than 1 or 3, such as 0, leaves both radios unchecked.
        modeBinding.basicModeRadio.isChecked = mode == 1
        modeBinding.superModeRadio.isChecked = mode == 3
    }

    fun setTexts() {
        // Fixed indices are read: titles 0, 1 and 3 and intros 0 and 5. The arrays therefore need
        // at least 4 and 6 entries, or an ArrayIndexOutOfBoundsException is thrown.
        val titles = resources.getStringArray(R.array.safe_guard_content_title_untranslatable)
        val innerTitles = resources.getStringArray(R.array.safe_guard_content_intro_untranslatable)
        val introBinding = binding.introLayout
        introBinding.headerTitle.text = titles[0]
        introBinding.sectionTitle.text = titles[1]
        introBinding.sectionIntro.text = innerTitles[0]
        introBinding.extraTitle.text = titles[3]
        introBinding.extraIntro.text = innerTitles[5]
    }

    /**
     * @param mode mode
     */
    fun setMode(mode: Int) {
        this.mode = mode
        // A mode of 0 or below leaves the radios as they were, but the label below still switches
        // to the generic safe level text.
        if (mode > 0) {
            updateCheckedState()
        }
        // For example, mode 3 shows the super label, while 2 or 0 fall through to the safe level
        // text.
        binding.modeText.text = when (this.mode) {
            1 -> resources.getString(R.string.ag_mode_basic_txt)
            3 -> resources.getString(R.string.ag_mode_super_txt)
            else -> resources.getString(R.string.safe_level_txt)
        }
    }

    /**
     * Shows the intro content when [isContentView] is true, else the mode selection.
     *
     * @param isContentView
     */
    fun showContentType(isContentView: Boolean) {
        // Layout manager, listeners and backgrounds are rebuilt on every call, so this can be
        // called again to switch between the two views.
        initLayoutManager()
        setupListeners()
        setMode(mode)
        if (isContentView) {
            binding.modeLayout.root.visibility = GONE
            binding.introLayout.root.visibility = VISIBLE
        } else {
            binding.introLayout.root.visibility = GONE
            binding.modeLayout.root.visibility = VISIBLE
        }
    }

    /**
     * Shows or hides the "app security" part.
     *
     * @param isSupport
     */
    fun setAppSecurityControlSupported(isSupport: Boolean) {
        binding.introLayout.appSecurityGroup.visibility = if (isSupport) VISIBLE else GONE
    }

    /**
     * set introduce content part
     *
     * @param adapter Adapter For Recycle View
     */
    fun setIntroduceContentAdapter(adapter: IntroAdapter?) {
        val introBinding = binding.introLayout
        // A null adapter only hides the list; any adapter set earlier stays attached to it.
        if (adapter == null) {
            introBinding.introList.visibility = GONE
        } else {
            introBinding.introList.visibility = VISIBLE
            introBinding.introList.adapter = adapter
        }
    }

    /**
     * init Layout Manager for Introduce content recycle view
     */
    private fun initLayoutManager() {
        // A new manager is created on every showContentType call and replaces the previous one on
        // the list.
        val linearLayoutManager = object : LinearLayoutManager(context) {
            override fun m(): Boolean {
                return false
            }
        }.apply {
            E2(RecyclerView.VERTICAL)
        }
        binding.introLayout.introList.layoutManager = linearLayoutManager
    }

    private fun loadModeBackground(modeBinding: ModeBinding, context: Context) {
        // With the super-mode switch on, the two items get the top and bottom backgrounds.
        // Otherwise basic mode stands alone with a single background and a larger bottom padding,
        // and superModeItem keeps whatever visibility the layout gave it.
        if (SwitchUtils.isSwitchOn(context, "appdetail_super_mode_func_switch")) {
            modeBinding.superModeItem.visibility = VISIBLE
            modeBinding.basicModeItem.background = ResourcesCompat.getDrawable(
                resources, R.drawable.appdetail_safeguard_mode_bg_top, context.theme
            )
            modeBinding.superModeItem.background = ResourcesCompat.getDrawable(
                resources, R.drawable.appdetail_safeguard_mode_bg_bottom, context.theme
            )
        } else {
            modeBinding.basicModeItem.background = ResourcesCompat.getDrawable(
                resources, R.drawable.appdetail_safeguard_mode_bg, context.theme
            )
            modeBinding.basicModeItem.setPaddingRelative(
                modeBinding.basicModeItem.paddingStart,
                modeBinding.basicModeItem.paddingTop,
                modeBinding.basicModeItem.paddingEnd,
                resources.getDimensionPixelSize(R.dimen.safe_guard_padding_bottom_large)
            )
        }
    }
}
