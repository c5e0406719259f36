/*
 * Hosts an enhanced-safeguard toggle screen inside a panel, together with deep-scan counts and a
 * list of guarded features. onCreatePreferences inflates the XML, finds each row, builds the "go
 * to view" summary span and renders the first state. The switch listener sends "off" to a confirm
 * dialog and "on" to enableEnhanceGuard. changeEnhanceGuard stores the mode, pushes it to the
 * activity-scoped GuardPanelViewModel and re-renders; turning it off also closes the panel.
 * currentSafeGuardMode is the one state that updateEnhanceGuardUI reads, and onDestroyView
 * compares it with initialSafeGuardMode. With autoOpen set, a flash animation on the switch turns
 * the mode on when it finishes.
 */
package com.oplus.appdetail.modelv2.guide.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.garberex.appcompat.preference.COUISpannablePreference
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.modelv2.guide.cache.DepthScanRecordManager
import com.oplus.appdetail.modelv2.guide.helper.PreferenceHelper
import com.oplus.appdetail.modelv2.guide.view.CustomCOUISwitchPreference
import app.common.util.AppLog
import app.detail.util.MarketAppHelper
import app.guide.GuidePageUtil
import app.safeguard.GuardPanelViewModel
import app.safeguard.SafeguardSwitchManager
import app.stat.CdoStatManager
import app.stat.GuideStatReporter
import launch.UrlLauncher
import config.AppDetailConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import span.GotoViewSpan
import theme.ThemeAttrResolver
import dialog.ConfirmDialogBuilder

class EnhanceGuardPreferenceFragment : COUIPreferenceFragment() {
    private var depthDetectionPreference: COUIPreference? = null
    private var appPermissionPreference: COUIPreference? = null
    private var thirdSourceInstallPreference: COUIPreference? = null
    private var unknownAppSpanPreference: COUISpannablePreference? = null
    /**
     * Read from the "auto_open" argument; when true, onViewCreated flashes the switch and turns
     * the mode on once the flash ends.
     */
    private var autoOpen: Boolean = false
    private var gotoViewText = ""
    /**
     * Assigned in initGotoViewSpan, which onCreatePreferences runs before updateEnhanceGuardUI;
     * applyGotoViewColor reads it, so calling it earlier would throw.
     */
    private lateinit var ssGotoView: SpannableString
    /**
     * Set by the flash animation's finish callback; onDestroyView uses it to see whether the
     * auto-open step completed.
     */
    private var isFinishAnim: Boolean = false
    /**
     * Lets the dialog's dismiss listener tell a confirmed dismiss from a cancel or back press; it
     * is reset after every dismiss.
     */
    private var isDialogConfirmed = false

    private var viewModel: GuardPanelViewModel? = null

    private var enhanceGuardSwitchPreference: CustomCOUISwitchPreference? = null
    private var firstCategory: PreferenceCategory? = null
    private var secondCategory: PreferenceCategory? = null

    private var scanCountPreference: COUIPreference? = null
    private var lowRiskPreference: COUIPreference? = null
    private var midRiskPreference: COUIPreference? = null
    private var highRiskPreference: COUIPreference? = null

    private val logTag = "EnhanceGuardPreferenceFragment"

    // Safeguard switch mode: 3 when on, 0 when off
    private var initialSafeGuardMode = SafeguardSwitchManager.loadSwitchStatus()
    /**
     * Both start from the same stored status; only currentSafeGuardMode changes later, so
     * onDestroyView can detect a net change.
     */
    private var currentSafeGuardMode = SafeguardSwitchManager.loadSwitchStatus()


    private var launchBy = ""
    /**
     * Read once at construction, so the counts shown do not refresh while this fragment lives.
     */
    private val scanRecord = DepthScanRecordManager.getDepthScanRecord()

    companion object {
        @JvmStatic
        fun createInstance(launchSrc: String, isAutoOpen: Boolean): EnhanceGuardPreferenceFragment {
            val fragment = EnhanceGuardPreferenceFragment()
            val args = Bundle()
            args.putString("launch_by", launchSrc)
            args.putBoolean("auto_open", isAutoOpen)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so other fragments under the same activity get the same
        // instance.
        viewModel = ViewModelProvider(requireActivity())[GuardPanelViewModel::class.java]
        // Missing arguments give an empty launch source and no auto-open.
        launchBy = arguments?.getString("launch_by") ?: ""
        autoOpen = arguments?.getBoolean("auto_open") ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // Removes the base layout's title container when present; the ViewGroup check is needed
        // because removeView lives on ViewGroup.
        val titleView = rootView.findViewById<View?>(R.id.title_container)
        if (titleView != null && rootView is ViewGroup) {
            rootView.removeView(titleView)
        }
        listView.apply {
            clipToPadding = true
            setBackgroundColor(Color.TRANSPARENT)
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AppLog.info(
            logTag,
            "onDestroyView()... isAutoOpen = $autoOpen , isFinishAnim = $isFinishAnim"
        )
        // If the view goes away before the auto-open flash finishes, the mode is still recorded as
        // on, so the auto-open request is kept.
        if (autoOpen && !isFinishAnim) {
            currentSafeGuardMode = 3
        }
        // Pushes only a net change, e.g. loaded as 0, switched on then off again leaves 0 and
        // makes no call here.
        if (initialSafeGuardMode != currentSafeGuardMode) {
            viewModel?.setSafeGuardSwitch(currentSafeGuardMode == 3)
        }
    }

    override fun onResume() {
        super.onResume()
        // The HashMap constructor copies the common stat map, so adding launch_by leaves
        // CdoStatManager's map as it was.
        val map = HashMap(CdoStatManager.getCommonStatMapByTag(AppDetailConfig.getStatId()))
        map["launch_by"] = launchBy
        CdoStatManager.performSimpleEvent("10006", "1024", map)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLog.info(logTag, "onViewCreated()...")
        // The log records whether the switch and its item view exist, since the flash call is
        // skipped when the switch is null.
        if (autoOpen) {
            AppLog.info(
                logTag,
                "onViewCreated mEnhanceGuardSwitchPreference: " + enhanceGuardSwitchPreference + " , mEnhanceGuardSwitchPreference?.getItemView(): " + enhanceGuardSwitchPreference?.itemView
            )
            enhanceGuardSwitchPreference?.startFlashAnim(
                this,
                object : PreferenceHelper.OnFinishListener {
                    override fun onFinished() {
                        enableEnhanceGuard()
                        isFinishAnim = true
                    }
                })
        }
        // After 200 ms, re-renders on the main thread with isInitPreference false, which applies
        // the icon alphas that the first render skipped.
        lifecycleScope.launch(Dispatchers.Default) {
            delay(200)
            withContext(Dispatchers.Main) {
                updateEnhanceGuardUI(false)
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.preference_enhance_protect)
        val enhanceSwitch = findPreference<CustomCOUISwitchPreference>(
            resources.getString(R.string.guide_enhance_guard_key)
        )

        enhanceSwitch?.apply {
            // Initial checked state comes from the mode loaded at construction.
            setChecked(currentSafeGuardMode == 3)

            // The listener sets the checked state itself and returns false, so the preference
            // framework does not apply the value. Turning off only shows the dialog and leaves the
            // mode unchanged until the user confirms; turning on takes effect at once.
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                val isChecked = newValue as? Boolean ?: false
                setChecked(isChecked)
                if (!isChecked) {
                    reportSwitchState("off")
                    showConfirmDialog()
                } else {
                    enableEnhanceGuard()
                }
                false
            }

            setClickListener { openH5Page() }
        }
        enhanceGuardSwitchPreference = enhanceSwitch

        firstCategory = findPreference(resources.getString(R.string.preference_category_first_key))
        scanCountPreference = findPreference(resources.getString(R.string.guide_deep_xray_scan_count))
        lowRiskPreference = findPreference(resources.getString(R.string.guide_deep_xray_low_risk))
        midRiskPreference = findPreference(resources.getString(R.string.guide_deep_xray_mid_risk))
        highRiskPreference = findPreference(resources.getString(R.string.guide_deep_xray_high_risk))

        secondCategory =
            findPreference(resources.getString(R.string.preference_category_second_key))
        depthDetectionPreference = findPreference(
            resources.getString(R.string.guide_enhance_safeguard_deep_virus_detection)
        )
        appPermissionPreference = findPreference(
            resources.getString(R.string.guide_enhance_safeguard_app_permissions_detect)
        )
        thirdSourceInstallPreference = findPreference(
            resources.getString(R.string.guide_enhance_safeguard_third_source_install)
        )

        // Must run before updateEnhanceGuardUI, which colors ssGotoView.
        initGotoViewSpan()

        // true skips the icon alpha changes here; the delayed call in onViewCreated applies them.
        updateEnhanceGuardUI(true)
        updateScanCountSummaries()
    }

    private fun reportSwitchState(switchState: String){
        val map = HashMap(CdoStatManager.getCommonStatMapByTag(AppDetailConfig.getStatId()))
        // click_default is "0" when the screen was auto-opened and "1" otherwise.
        map["click_default"] = if (autoOpen) "0" else "1"
        map["switch_state"] = switchState
        map["launch_by"] = launchBy
        GuideStatReporter.reportClickType("enhance_protect", map)
    }

    private fun changeEnhanceGuard(enabled: Boolean) {
        // 3 means on and 0 means off, the values that updateEnhanceGuardUI and onDestroyView
        // compare against.
        currentSafeGuardMode = if (enabled) {
            3
        } else {
            0
        }
        viewModel?.setSafeGuardSwitch(enabled)
        updateEnhanceGuardUI(false)
        // When turning off, waits 500 ms, then on the main thread closes the parent panel and
        // reports "safe_guard_dialog_close".
        if (!enabled) {
            lifecycleScope.launch(Dispatchers.Default) {
                delay(500)
                withContext(Dispatchers.Main) {
                    dismissPanel()
                    viewModel?.handleGuardStatus("safe_guard_dialog_close")
                }
            }
        }
    }

    private fun initGotoViewSpan() {
        unknownAppSpanPreference =
            findPreference(resources.getString(R.string.guide_enhance_safeguard_unknown_app_source))
        gotoViewText = getString(R.string.span_go_to_view)
        // The span range below is the last gotoViewText.length characters, which matches the
        // inserted text only when the placeholder ends the format string; e.g. a 20-character
        // result with a 4-character link text spans 16 to 20.
        ssGotoView = SpannableString(
            String.format(getString(R.string.guide_enhance_safeguard_unknown_app_source_desc), gotoViewText)
        )
        // On an unsupported market version the row is hidden and no click span is added, but
        // ssGotoView is still assigned, so later coloring works.
        if (!MarketAppHelper.isMarketVersionSupported()) {
            unknownAppSpanPreference?.isVisible = false
            return
        }
        val gotoViewSpan = GotoViewSpan(activity)
        ssGotoView.setSpan(gotoViewSpan,
            ssGotoView.length - gotoViewText.length,
            ssGotoView.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        gotoViewSpan.setOnClick {
            jumpToMarket()
        }
    }

    private fun openH5Page() {
        val context = requireContext()
        GuidePageUtil.openGuardPage(context)
        val map = HashMap(CdoStatManager.getCommonStatMapByTag(AppDetailConfig.getStatId()))
        map["launch_by"] = launchBy
        GuideStatReporter.reportClickType("jump_h5", map)
    }

    /**
     * Any Throwable from building or launching the URL is logged and swallowed; a null enter_id is
     * written into the URL as "null" by String.format.
     */
    private fun jumpToMarket() = try {
        val map = CdoStatManager.addCommonData(null)
        val enterId = map["enter_id"] as String?
        val url = String.format(
            "oaps://mk/settings?Ext-Module=setting_app_upload&enter_id=%s",
            enterId
        )
        UrlLauncher.launch(AppUtil.getAppContext(), url)
    } catch (e: Throwable) {
        AppLog.error(logTag, "jumpMarket Fail, msg: " + e.message)
    }

    /**
     * Shared by the switch's "on" path and the flash-finish callback; the "on" report is sent
     * after the state change.
     */
    private fun enableEnhanceGuard() {
        currentSafeGuardMode = 3
        changeEnhanceGuard(true)
        reportSwitchState("on")

        firstCategory?.isVisible = true
        secondCategory?.isEnabled = true
    }

    private fun showConfirmDialog() {
        val activity = requireActivity()
        // The confirm handler sets isDialogConfirmed before changeEnhanceGuard(false); the cancel
        // handler reports "safe_guard_dialog_cancel".
        ConfirmDialogBuilder.create(
            activity,
            { dialog, _ ->
                dialog.dismiss()
                isDialogConfirmed = true
                changeEnhanceGuard(false)
            },
            { dialog, _ ->
                viewModel?.reportEvent("safe_guard_dialog_cancel")
                isDialogConfirmed = false
                dialog.dismiss()
            }
        ).setOnDismissListener {
                // On cancel or back press, re-rendering from the unchanged mode puts the switch
                // back to checked, undoing the uncheck done in the change listener.
                if (!isDialogConfirmed) {
                    updateEnhanceGuardUI(false)
                }
                isDialogConfirmed = false
            }.show()
        // Reported after show() so the event follows the dialog appearing.
        viewModel?.reportShow()
    }

    private fun dismissPanel() {
        (parentFragment as? EnhanceGuardPanelFragment)?.dismissPanel()
    }

    private fun applyGotoViewColor(isEnabledView: Boolean) {
        // Primary theme color when enabled, the disabled color otherwise.
        val color = ThemeAttrResolver.resolveThemeColor(context, if (isEnabledView) {R.attr.couiColorPrimary} else {R.attr.couiColorDisabled})
        val colorSpan = ForegroundColorSpan(color)
        ssGotoView.setSpan(colorSpan,
            ssGotoView.length - gotoViewText.length,
            ssGotoView.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Assigns the summary again so the row shows the newly added color span.
        unknownAppSpanPreference?.summary = ssGotoView
    }

    private fun updateScanCountSummaries() {
        // getQuantityString picks the plural form from the count and also formats the count into
        // it, e.g. a scanCount of 1 uses the singular form.
        scanCountPreference?.S0(resources.getQuantityString(
            R.plurals.guide_enhance_segurity_detect_day,
            scanRecord.scanCount,
            scanRecord.scanCount
        ))
        lowRiskPreference?.S0(resources.getQuantityString(
            R.plurals.guide_enhance_segurity_risk_num,
            scanRecord.lowRiskCount,
            scanRecord.lowRiskCount
        ))
        midRiskPreference?.S0(resources.getQuantityString(
            R.plurals.guide_enhance_segurity_risk_num,
            scanRecord.midRiskCount,
            scanRecord.midRiskCount
        ))
        highRiskPreference?.S0(resources.getQuantityString(
            R.plurals.guide_enhance_segurity_risk_num,
            scanRecord.highRiskCount,
            scanRecord.highRiskCount
        ))
    }

    /**
     * 更新UI
     */
    fun updateEnhanceGuardUI(isInitPreference: Boolean = false) {
        AppLog.info(
            logTag,
            "updateEnhanceGuardUI: currentSafeGuardMode = $currentSafeGuardMode , isInitPreference = $isInitPreference , listView: ${listView}"
        )
        if (currentSafeGuardMode == 3) {
            enhanceGuardSwitchPreference?.isChecked = true
            firstCategory?.isVisible = true
            secondCategory?.isEnabled = true
            updatePreferenceDivider(true)
            if (!isInitPreference) {
                setPreferenceIconAlpha(
                    getString(R.string.guide_enhance_safeguard_deep_virus_detection),
                    true
                )
                setPreferenceIconAlpha(
                    getString(R.string.guide_enhance_safeguard_app_permissions_detect),
                    true
                )
                setPreferenceIconAlpha(
                    getString(R.string.guide_enhance_safeguard_third_source_install),
                    true
                )
                setPreferenceIconAlpha(
                    getString(R.string.guide_enhance_safeguard_unknown_app_source),
                    true
                )
            }
            applyGotoViewColor(true)
        } else {
            enhanceGuardSwitchPreference?.isChecked = false
            firstCategory?.isVisible = false
            secondCategory?.isEnabled = false
            updatePreferenceDivider(false)
            if (!isInitPreference) {
                setPreferenceIconAlpha(
                    getString(R.string.guide_enhance_safeguard_deep_virus_detection),
                    false
                )
                setPreferenceIconAlpha(
                    getString(R.string.guide_enhance_safeguard_app_permissions_detect),
                    false
                )
                setPreferenceIconAlpha(
                    getString(R.string.guide_enhance_safeguard_third_source_install),
                    false
                )
                setPreferenceIconAlpha(
                    getString(R.string.guide_enhance_safeguard_unknown_app_source),
                    false
                )
            }
            applyGotoViewColor(false)
        }
    }

    private fun setPreferenceIconAlpha(spItemKey: String, isEnabled: Boolean) {
        // Returns null when the row has no bound item view, and the alpha change is then skipped.
        val itemView = PreferenceHelper.findViewByKey(listView, spItemKey)
        val imageView = itemView?.findViewById<ImageView>(android.R.id.icon)
        // Full opacity when enabled, 0.3 when disabled.
        imageView?.alpha = if (isEnabled) 1f else 0.3f
    }

    private fun updatePreferenceDivider(isVisible: Boolean) {
        // Showing waits 300 ms and hiding runs at once; either way U0 is called on the main
        // thread.
        lifecycleScope.launch(Dispatchers.Default) {
            if (isVisible) {
                delay(300)
            }
            withContext(Dispatchers.Main) {
                scanCountPreference?.U0(isVisible)
                lowRiskPreference?.U0(isVisible)
                midRiskPreference?.U0(isVisible)
                highRiskPreference?.U0(isVisible)
            }
        }
    }
}
