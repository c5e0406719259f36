/*
 * Builds a settings screen from preference resources and binds each entry to stored switch state,
 * feature checks and minors-mode checks. A shared click listener picks what to do by comparing the
 * clicked entry's title against string resources. Upgrade checks go through the shared
 * UpgradeManager, whose ScanCallback is attached in onResume and cleared in onPause. That callback
 * rewrites the version entry's text and toggles the scanning flag that gates new checks. A
 * GuardPanelViewModel scoped to the host activity feeds dialog outcomes into targetMode and on/off
 * state into the safeguard entry, while a ContentObserver on the minors setting recomputes the
 * mode-dependent entries until onDestroy.
 */
package com.oplus.appdetail.model.setting

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.garberex.appcompat.preference.h_2
import com.oplus.appdetail.model.cancel.CancelRecommendConfig
import com.oplus.appdetail.model.guide.repository.identity.IdentityVerifyUtil
import config.AppDetailConfig
import app.stat.CdoStatManager
import app.stat.GuideStatReporter
import app.stat.StatHelper
import app.stat.page.PageStatManager
import app.safeguard.GuardPanelViewModel
import app.safeguard.SafeguardSwitchManager
import app.appeal.EnvConfig
import app.dorreria.DorreRiaSwitchHelper
import util.DeviceUtils
import util.FeatureUtils
import util.MinorsModeUtil
import app.detail.util.UiUtil
import app.dialog.AlertDialogBuilder
import upgrade.UpgradeManager
import callback.ScanCallback
import java.util.HashMap

class SettingPreferenceFragment : h_2() {

    /**
     * Read from the arguments in onCreate and passed to the guard panel when the safeguard entry
     * is clicked.
     */
    private var guidePageType: Int = 0

    /**
     * Holds the handler type from the last failed check result; the network dialog's button
     * handlers report it with their clicks.
     */
    private var resultCode: Int = 0

    /**
     * Set to a code from 3 to 7 by the view model's string state; 0 means no dialog outcome has
     * been recorded yet.
     */
    private var targetMode: Int = 0

    /**
     * The version category receives the negation of this flag, both in u and in onCreate.
     */
    private var noScanning: Boolean = false

    private var guideMode: Boolean = false

    /**
     * True while a check or download is running according to scanCallback; the version entry
     * starts a new check only while this is false.
     */
    private var scanning: Boolean = false

    private var versionPreference: COUIPreference? = null

    private var preferenceCategory: COUIPreferenceCategory? = null

    private var safeGuardController: UpgradeManager? = null

    private var safeGuardViewModel: GuardPanelViewModel? = null

    private var safeGuardPreference: COUIJumpPreference? = null

    private var minorsPreference: COUIJumpPreference? = null

    private var identityVerifyPreference: COUIJumpPreference? = null

    private var dorreRiaPreference: COUISwitchPreference? = null

    /**
     * Set only when minors mode is supported, so onDestroy unregisters it only if it exists.
     */
    private var enableStateObserver: ContentObserver? = null

    /**
     * Dispatches on title text rather than key, so the branch order decides which action runs if
     * two titles are equal; every branch returns false.
     */
    private val preferenceClickListener = Preference.OnPreferenceClickListener { preference ->
        val preferenceTitle = preference.title
        if (preferenceTitle == getString(2131886659)) {
            // Nothing in this branch runs, including its stat event, until onCreate has created
            // the view model.
            safeGuardViewModel?.let { viewModel ->
                viewModel.showPanelIfNeeded(activity, guidePageType, guideMode, "installer_settings") {
                    // With targetMode still 0, the panel closes and the host activity stays open.
                    if (targetMode != 0) {
                        finishActivity(targetMode)
                    }
                }
                GuideStatReporter.reportCommonEvent("1017", AppDetailConfig.extJumpTag, PageStatManager.getInstance().getPageId(this@SettingPreferenceFragment), null)
            }
        } else if (preferenceTitle == getString(2131886151)) {
            MinorsModeUtil.openMinorsSetting(activity)
            GuideStatReporter.reportClickType("setting_minors", HashMap(CdoStatManager.getCommonStatMapByTag(AppDetailConfig.extJumpTag)))
        } else if (preferenceTitle == getString(2131886778)) {
            startActivity(Intent(activity, IdentityVerifyModeActivity::class.java))
            GuideStatReporter.reportCommonEvent("1018", AppDetailConfig.extJumpTag, PageStatManager.getInstance().getPageId(this@SettingPreferenceFragment), null)
        } else if (preferenceTitle == getString(2131886783)) {
            // Ignores taps while a check or download is in progress, so repeated taps cannot start
            // overlapping checks.
            if (!this@SettingPreferenceFragment.scanning) {
                StatHelper.statWithVersion(AppDetailConfig.extJumpTag, "10005", "1020")
                safeGuardController?.checkUpgrade()
            }
        } else if (preferenceTitle == getString(2131886108)) {
            StatHelper.statSimple(AppDetailConfig.extJumpTag, "10005", "1022")
            startActivity(Intent(activity, AboutActivity::class.java))
        }
        return@OnPreferenceClickListener false
    }

    /**
     * Receives events from UpgradeManager only while registered between onResume and onPause; each
     * event rewrites the version entry's text and updates the scanning flag.
     */
    private val scanCallback = object : ScanCallback {

        override fun onDownloadProgress(progress: Int) {
            // Keeps scanning true during the download, so a tap on the version entry does not
            // start another check.
            scanning = true
            versionPreference?.S0(getString(2131886278, "$progress%"))
        }

        override fun onCheckResult(resultCode: Int, handlerType: Int) {
            // Any result other than 1 stores handlerType and offers a download; for example
            // onCheckResult(0, 2) stores 2, and the dialog buttons then report 2 with "0" or "1".
            if (resultCode == 1) {
                versionPreference?.apply {
                    scanning = true
                    S0(getString(2131886124))
                    T0(ResourcesCompat.getColor(resources, 2131100742, activity?.theme))
                }
            } else {
                // Writes the fragment field, not the parameter of the same name, because the
                // dialog's button handlers read the field later.
                this@SettingPreferenceFragment.resultCode = handlerType
                showNetworkWarningDialog()
                StatHelper.statVersion(AppDetailConfig.extJumpTag, handlerType)
                // Cleared before the user answers the dialog, so a new check is possible even if
                // the dialog is dismissed.
                scanning = false
                versionPreference?.S0(getString(2131886570))
            }
        }

        override fun onCheckStart() {
            scanning = true
            versionPreference?.S0(getString(2131886209))
        }

        override fun onDownloadFailed(resultCode: Int) {
            scanning = false
            versionPreference?.S0(getString(2131886277))
        }

        // Only clears the flag; the version text keeps whatever the last event wrote.
        override fun onCancel() {
            scanning = false
        }

        override fun onCheckFailed() {
            scanning = false
            versionPreference?.S0(getString(2131886205))
        }
    }

    /**
     * Inflates the main preference resource, appends the debug environment entries, then looks up
     * each entry by its key string and wires its condition, text and listener.
     */
    override fun u(savedInstanceState: Bundle?, rootKey: String?) {
        // safe guard text for the current mode
        val safeGuardPreferenceSummary = when (SafeguardSwitchManager.loadSwitchStatus()) {
            0, 3 -> getString(2131886307)
            1 -> getString(2131886659)
            2 -> getString(2131886619)
            else -> ""
        }

        addPreferencesFromResource(2132082691)
        // Runs after the main resource is added, so the debug entries are added after it; on
        // release builds it returns at once.
        bindEnvSwitches()

        findPreference<COUISwitchPreference?>(getString(2131886199))?.apply {
            // 取消推荐开关
            J0(CancelRecommendConfig.isShowCancelRecommendSwitch())
            if (T()) {
                Q0(CancelRecommendConfig.isCancelRecommendSwitchOn())
                C0 { preference, newValue ->
                    val isChecked = newValue as? Boolean ?: false
                    Q0(isChecked)
                    CancelRecommendConfig.setCancelRecommendSwitch(isChecked)
                    val values = mutableMapOf<String, String>().apply {
                        put("switch_state", if (P0()) "on" else "off")
                        put("click_type", "setting_recommend")
                    }
                    val statMap = CdoStatManager.getCommonStatMapByTag(AppDetailConfig.extJumpTag)
                    values.putAll(statMap)
                    // Put after putAll, so page_id 1003 replaces any page_id that the common stat
                    // map supplies; switch_state is read from P0 after Q0 received the new value.
                    values.put("page_id", "1003")
                    CdoStatManager.performSimpleEvent("10005", "1053", values)
                    false
                }
            }
        }

        // safe guard
        safeGuardPreference = findPreference<COUIJumpPreference?>(getString(
            2131886659
        ))?.apply {
            // The same condition is recomputed in EnableStateObserver.onChange, so both places
            // must change together.
            J0(FeatureUtils.isSupported(activity) && !MinorsModeUtil.isMinorsModeEnabled(activity))
        }.also {
            it?.D0(preferenceClickListener)
            it?.I0(safeGuardPreferenceSummary)
            // Sets the starting on/off text; later changes arrive through the boolean state
            // observed in onCreate.
            it?.S0(if (SafeguardSwitchManager.isSafeguardOn()) getString(2131886593) else getString(2131886654))
        }

        // minors
        minorsPreference = findPreference<COUIJumpPreference?>(getString(2131886151))?.apply {
            // Receives the opposite of the identity verify entry's flag, so exactly one of the two
            // gets true.
            J0(MinorsModeUtil.isMinorsModeEnabled(activity))
        }.also {
            it?.D0(preferenceClickListener)
        }

        // identity verify with safe guard
        identityVerifyPreference = findPreference<COUIJumpPreference?>(getString(2131886778))?.apply {
            J0(!MinorsModeUtil.isMinorsModeEnabled(activity))

            D0(preferenceClickListener)
            // The same label is recomputed in onResume.
            S0(IdentityVerifyUtil.getVerifyModeLabel(IdentityVerifyUtil.getAvailableModeExcluding()))
        }

        dorreRiaPreference = findPreference<COUISwitchPreference?>(getString(
            2131886359
        ))?.apply {
            J0(FeatureUtils.isSupported(activity) && !MinorsModeUtil.isMinorsModeEnabled(activity))

            // 查询开关状态并设置默认值
            Q0(DorreRiaSwitchHelper.isSwitchOn())

            // 添加监听器处理开关变化
            C0 { preference, newValue ->
                val isChecked = newValue as? Boolean ?: false
                Q0(isChecked)

                // The new state is stored before reportSwitchSetting runs, so the report reflects
                // the new value.
                DorreRiaSwitchHelper.setSwitchState(isChecked)

                // 上报开关设置
                DorreRiaSwitchHelper.reportSwitchSetting()

                return@C0 false
            }
        }

        // version
        versionPreference = findPreference<COUIPreference?>(getString(2131886783))
            ?.apply {
                // A debug APK shows the version as "5.14.0_debug".
                F0((if (EnvConfig.isDebugApk()) "5.14.0" + "_debug" else "5.14.0"))
                D0(preferenceClickListener)
            }

        // about us
        findPreference<COUIJumpPreference?>(getString(2131886108))
            ?.apply {
                D0(preferenceClickListener)
            }

        preferenceCategory = findPreference<COUIPreferenceCategory?>(getString(
            2131886673
        ))?.apply {
            J0(!noScanning)
        }
    }

    /**
     * Called once from onCreate; it registers the page under page_id 1003 with the game welfare
     * switch code, sends two stat events, then marks the page visible and responded.
     */
    private fun initPageStat() {
        val values = HashMap<String, String>().apply {
            put("page_id", "1003")
            put("game_welfare_switch_state", DorreRiaSwitchHelper.getSwitchStateCode())
        }
        PageStatManager.getInstance().addPage(this, AppDetailConfig.extJumpTag, null, HashMap(), values)
        StatHelper.statWithVersion(AppDetailConfig.extJumpTag, "10006", "1020")
        StatHelper.statSimple(AppDetailConfig.extJumpTag, "10006", "1022")

        PageStatManager.getInstance().onPageVisible(this)
        PageStatManager.getInstance().onPageResponse(this, null)
    }

    /**
     * Removes the view found under the recycler container id from the root, but only when that
     * view exists and the root is a ViewGroup.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val divider = view.findViewById<View>(
            androidx.preference.R.id.recycler_view_container
        )
        if (divider != null && view is ViewGroup) {
            view.removeView(divider)
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, the three fields keep their defaults of 0 and false.
        arguments?.let {
            guidePageType = it.getInt(Companion.KEY_GUIDE_PAGE_TYPE, 0)
            noScanning = it.getBoolean(Companion.KEY_NO_SCANNING, false)
            guideMode = it.getBoolean(Companion.KEY_GUIDE_MODE, false)
        }

        preferenceCategory?.J0(!noScanning)

        // safe guard dialog result observe
        safeGuardViewModel = ViewModelProvider(requireActivity()).get(GuardPanelViewModel::class.java)
        // Maps dialog outcome strings to targetMode codes 3 to 7; any other string leaves
        // targetMode unchanged.
        safeGuardViewModel?.getStringState()?.observe(requireActivity()) {
            when (it) {
                "safe_guard_dialog_close" -> targetMode = 3
                "switch_to_basic_mode" -> targetMode = 4
                "switch_to_super_mode" -> targetMode = 5

                "turn_on_basic_mode" -> targetMode = 6
                "turn_on_super_mode" -> targetMode = 7

                else -> {}
            }
        }

        // initial scan upgrade
        safeGuardController = UpgradeManager.getInstance()
        initPageStat()

        // register listener
        if (MinorsModeUtil.isMinorsModeSupported(activity)) {
            // The main-looper handler delivers onChange on the UI thread, where the preference
            // updates happen.
            registerMinorsObserver(context, Handler(Looper.getMainLooper()))
        }

        safeGuardViewModel?.getBoolState()?.observe(requireActivity()) {
            safeGuardPreference?.S0(getString(if (it) 2131886593 else 2131886654))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        enableStateObserver?.let { observer ->
            context?.contentResolver?.unregisterContentObserver(observer)
        }
    }

    override fun onResume() {
        super.onResume()
        // Resets the flag and the version text on every return to the page, because events missed
        // after onPause cannot clear it.
        scanning = false
        versionPreference?.S0(getString(2131886208))

        safeGuardController?.setListener(scanCallback)
        // Refreshes the guard state with the current page id; the boolean state observed in
        // onCreate then updates the safeguard text.
        safeGuardViewModel?.refresh(PageStatManager.getInstance().getPageId(this))

        // Recomputes the label when T() returns true, so a mode chosen in
        // IdentityVerifyModeActivity shows when the user comes back.
        identityVerifyPreference?.takeIf { it.T() }?.let { preference ->
            val identityVerifyMode = IdentityVerifyUtil.getAvailableModeExcluding()
            preference.S0(IdentityVerifyUtil.getVerifyModeLabel(identityVerifyMode))
        }
    }

    override fun onPause() {
        super.onPause()
        safeGuardController?.clearListener()
    }

    private fun showNetworkWarningDialog() {
        // Tablets get only the first string; other devices get the second string appended to it.
        val message = if (DeviceUtils.isTablet()) {
            getString(2131886207)
        } else {
            getString(2131886207) + getString(2131886569)
        }
        AlertDialogBuilder(requireActivity()).apply {
            setTitle(2131886571)
            setMessage(message)
            setNegativeButton(2131886656) { dialog, _ ->
                StatHelper.statClick(AppDetailConfig.extJumpTag, resultCode, "0")
                dialog.dismiss()
            }
            // Starts the download through UpgradeManager; progress reaches onDownloadProgress only
            // while the listener is still set.
            setPositiveButton(2131886276) { dialog, _ ->
                StatHelper.statClick(AppDetailConfig.extJumpTag, resultCode, "1")
                safeGuardController?.startDownload()
                dialog.dismiss()
            }
            UiUtil.applyAnimLevel(this)
            show()
        }
    }

    private fun finishActivity(targetMode: Int) {
        // Does nothing if the fragment is no longer attached to an activity.
        activity?.finish()
    }

    private fun registerMinorsObserver(context: Context?, handler: Handler) {
        // Observes the secure "minors_mode_enabled" setting with notifyForDescendants false, so
        // only that exact URI triggers onChange.
        val minorsStateUri = Settings.Secure.getUriFor("minors_mode_enabled")
        enableStateObserver = EnableStateObserver(handler, minorsStateUri, this).apply {
            context?.contentResolver?.registerContentObserver(minorsStateUri, false, this)
        }
    }

    // -- determine env start
    private fun bindEnvSwitches() {
        if (!EnvConfig.isDebugApk()) {
            return
        }
        addPreferencesFromResource(2132082693)
        val formalSwitch = findPreference<COUISwitchPreference?>("切换正式环境")
        val rcSwitch = findPreference<COUISwitchPreference?>("切换预发布环境")

        formalSwitch?.apply {
            Q0(EnvConfig.isReleaseEnv())
            C0 { preference, newValue ->
                onFormalEnvChanged(this, rcSwitch, preference, newValue)
            }
        }
        rcSwitch?.apply {
            Q0(EnvConfig.isGrayEnv())
            C0 { preference, newValue ->
                onPreviewEnvChanged(this, formalSwitch, preference, newValue)
            }
        }
    }

    /**
     * Does nothing when the value is unchanged, and turning formal on forces preview off; for
     * example, with formal off and preview on, turning formal on gives setEnvFlags(true, false),
     * and the method returns false on every path.
     */
    private fun onFormalEnvChanged(
        turnFormal: COUISwitchPreference,
        turnRc: COUISwitchPreference?,
        @Suppress("UNUSED_PARAMETER") preference: Preference?,
        newValue: Any?,
    ): Boolean {
        val isChecked = newValue as? Boolean ?: false
        if (turnFormal.P0() == isChecked) {
            return false
        }

        turnFormal.Q0(isChecked)
        if (turnFormal.P0() && turnRc != null) {
            turnRc.Q0(false)
        }

        EnvConfig.setEnvFlags(turnFormal.P0(), turnRc?.P0() ?: false)
        return false
    }

    /**
     * Mirrors onFormalEnvChanged: with formal on, turning preview on switches formal off and calls
     * setEnvFlags(false, true); turning preview off leaves formal as it is.
     */
    private fun onPreviewEnvChanged(
        turnRc: COUISwitchPreference,
        turnFormal: COUISwitchPreference?,
        @Suppress("UNUSED_PARAMETER") preference: Preference?,
        newValue: Any?,
    ): Boolean {
        val isChecked = newValue as? Boolean ?: false
        if (turnRc.P0() == isChecked) {
            return false
        }

        turnRc.Q0(isChecked)
        if (turnRc.P0() && turnFormal != null) {
            turnFormal.Q0(false)
        }

        EnvConfig.setEnvFlags(turnFormal?.P0() ?: false, turnRc.P0())
        return false
    }
    // -- determine env end

    private class EnableStateObserver(
        handler: Handler,
        private val uri: Uri,
        private val fragment: SettingPreferenceFragment
    ) : ContentObserver(handler) {

        /**
         * Ignores changes to other URIs, including a null changedUri; on a match it recomputes the
         * four mode-dependent entries with the same conditions that u uses.
         */
        override fun onChange(selfChange: Boolean, changedUri: Uri?) {
            if (uri == changedUri) {
                fragment.safeGuardPreference?.J0(FeatureUtils.isSupported(fragment.activity) && !MinorsModeUtil.isMinorsModeEnabled(fragment.activity))
                fragment.minorsPreference?.J0(MinorsModeUtil.isMinorsModeEnabled(fragment.activity))
                fragment.identityVerifyPreference?.J0(!MinorsModeUtil.isMinorsModeEnabled(fragment.activity))
                fragment.dorreRiaPreference?.J0(FeatureUtils.isSupported(fragment.activity) && !MinorsModeUtil.isMinorsModeEnabled(fragment.activity))
            }
        }
    }

    companion object {

        private const val KEY_GUIDE_PAGE_TYPE = "key_guide_page_type"

        private const val KEY_NO_SCANNING = "key_no_scanning"

        private const val KEY_GUIDE_MODE = "key_guide_mode"

        private const val KEY_FROM_PAGE = "key_launch_from"

        private const val KEY_HAS_HIGH_LEVEL_RISK = "key_has_high_level_risk"

        /**
         * Packs all five values into the arguments; onCreate reads the page type, no-scanning and
         * guide-mode keys from them.
         */
        @JvmStatic
        fun newInstance(
            hasHighLevelRisk: Boolean,
            guidePageType: Int,
            noScanning: Boolean,
            guideMode: Boolean,
            fromPage: String?
        ): SettingPreferenceFragment = SettingPreferenceFragment().apply {
            arguments = Bundle().apply {
                putBoolean(KEY_HAS_HIGH_LEVEL_RISK, hasHighLevelRisk)
                putInt(KEY_GUIDE_PAGE_TYPE, guidePageType)
                putBoolean(KEY_NO_SCANNING, noScanning)
                putBoolean(KEY_GUIDE_MODE, guideMode)
                putString(KEY_FROM_PAGE, fromPage)
            }
        }
    }
}
