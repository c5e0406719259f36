/*
 * Drives the three bottom buttons of the install screen through two phases chosen by
 * updateInstallState. While installing, it waits until the view model reports the result card
 * ready and then binds the launch, done and oap buttons to the card's entries. On a result, it
 * shows a launch/done pair plus an apk-delete checkbox. Clicks start the app, follow a deep link,
 * open externally or just finish the activity. Each one reports tracking with the shared
 * extraParams map, which fills with card and button ids as they are bound and clicked.
 */
package com.oplus.appdetail.model.install.view

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.ComponentActivity

import databinding.ActivityInstallBinding

import com.garberex.appcompat.button.COUIButton
import com.heytap.cdo.card.domain.dto.installer.InstallerResultCardDto
import com.heytap.cdo.installer.InstallerResultDto
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.common.utils.FeatureUtils
import com.oplus.appdetail.common.utils.ColorUtils
import com.oplus.appdetail.install.AppInstallManager
import com.oplus.appdetail.model.external.ExternalJumpHelper
import com.oplus.appdetail.model.install.viewmodel.PkgInstallViewModel
import com.oplus.appdetail.model.install.viewmodel.InstallState
import com.oplus.appdetail.model.install.viewmodel.InstallStateResult
import com.oplus.appdetail.model.install.viewmodel.InstallStateWaiting

import installflag.InstallFlagUtils
import guidetrack.GuideTrackHelper
import log.LogUtil
import installtrack.InstallTrackHelper

/**
 * Manages bottom button layout and behavior for both:
 * - Installing state (installer result card buttons)
 * - Install finish state (launch / done / oap)
 *
 * All click logic, track and delete-check handling live here.
 */
class BottomButtonPresenter(
    private val activity: ComponentActivity,
    private val viewModel: PkgInstallViewModel,
    activityBinding: ActivityInstallBinding
) {

    // --- Tracking params shared across button clicks ---
    val extraParams = HashMap<String, String>()

    /**
     * All button and checkbox views come from the included bottom three-button layout in the
     * activity binding.
     */
    private val bottomButtonLayout = activityBinding.layoutBottomThreeBtn.llBottomButton
    private val launchButton = activityBinding.layoutBottomThreeBtn.launchButton
    private val doneButton = activityBinding.layoutBottomThreeBtn.doneButton
    private val oapButton = activityBinding.layoutBottomThreeBtn.btnOap

    private val deleteCheckLayout = activityBinding.layoutBottomThreeBtn.layoutDeleteCheck
    private val deleteCheckBox = activityBinding.layoutBottomThreeBtn.deleteCheckBox

    /**
     * Main content container; its horizontal padding is set by applyPadding().
     */
    private val contentLayout = activityBinding.mainContentLayout

    /**
     * These are default listeners only. A View holds one click listener, so bindButtonClick and
     * showInstallFinish replace them when they set their own.
     */
    init {
        launchButton.setOnClickListener(::onFirstClick)
        doneButton.setOnClickListener(::onSecondClick)
        oapButton.setOnClickListener(::onThirdClick)
    }

    // ==================== Bottom button display: installing state ====================

    private fun bindInstallResult() {
        // The result card may not be an InstallerResultCardDto, in which case the buttons keep
        // their constructor listeners and only the launch button's visibility is set.
        val buttonDto = viewModel.getResultCard()

        // launch button: visible only when the app can be launched
        launchButton.setVisibility(if (viewModel.installParamHelper.canLaunchApp()) View.VISIBLE else View.GONE)

        LogUtil.info("appdetail_install", "ButtonDto $buttonDto")
        // The card entries are bound only when ColorUtils.isSimpleZh() returns true and the card
        // has the expected type. The card key and code are then saved into extraParams for every
        // later tracking call.
        if (ColorUtils.isSimpleZh() && buttonDto is InstallerResultCardDto) {
            bindButton(launchButton, buttonDto.first)
            bindButton(doneButton, buttonDto.second)
            bindButton(oapButton, buttonDto.third)
            putCardTrack(buttonDto.key, buttonDto.code)
        }

        // The layout is aligned and shown whether or not card entries were bound.
        alignButtons()
        bottomButtonLayout.setVisibility(View.VISIBLE)
    }

    /**
     * Shows the result card buttons now if the card is ready, otherwise once it becomes ready.
     */
    private fun tryShowForInstalling() {
        // If the card is already ready it binds at once and adds no observer. Otherwise the
        // observer, tied to the activity lifecycle, rebinds each time the value becomes true and
        // ignores false.
        if (viewModel.getResultCardReady().value == true) {
            bindInstallResult()
        } else {
            viewModel.getResultCardReady().observe(activity) { isReady ->
                if (isReady) bindInstallResult()
            }
        }
    }

    /**
     * A null entry hides its button. An entry with behavior "open" is shown only when the app can
     * be launched; any other behavior is always shown, e.g. "jump" stays visible even if
     * canLaunchApp() is false.
     */
    private fun bindButton(button: COUIButton, buttonDto: InstallerResultDto?) {
        if (buttonDto != null) {
            button.setText(buttonDto.title)
            if ("open" == buttonDto.behavior) {
                button.setVisibility(if (viewModel.installParamHelper.canLaunchApp()) View.VISIBLE else View.GONE)
            } else {
                button.setVisibility(View.VISIBLE)
            }
            updateEmphasize(button, buttonDto.emphasizeSwitch)
            bindButtonClick(button, buttonDto)
        } else {
            button.setVisibility(View.GONE)
        }
    }

    private fun updateEmphasize(button: COUIButton, emphasizeSwitch: Int) {
        LogUtil.debug(TAG, "updateBtnEmphasize: btn=${button.getText()}, emphasizeSwitch=$emphasizeSwitch")
        // Only the value 1 counts as emphasized; 0, 2 or any other value gets the plain colors.
        val isEmphasized = emphasizeSwitch == 1
        button.setTextColor(ColorUtils.getButtonTextColor(activity, isEmphasized))
        button.setDrawableColor(ColorUtils.getButtonDrawableColor(activity, isEmphasized))
    }

    // ==================== Bottom button display: install-finish state ====================

    private fun showInstallFinish(result: Int) {
        deleteCheckBox.setVisibility(View.VISIBLE)
        // The checkbox starts checked or unchecked according to the flags in the install result
        // code.
        deleteCheckBox.setChecked(InstallFlagUtils.isDeleteChecked(result))
        deleteCheckLayout.setVisibility(View.VISIBLE)
        bottomButtonLayout.setVisibility(View.VISIBLE)

        val openIntent = viewModel.getOpenIntent()

        // The launch/done pair is used only when an open intent exists and opening is enabled; if
        // either fails, only the done button remains.
        if (openIntent != null && FeatureUtils.isOpenEnabled(activity)) {
            // Normal path: launch + done buttons
            launchButton.setVisibility(View.VISIBLE)
            launchButton.setText(activity.getResources().getString(R.string.app_detail_launch_app))
            // The lambda captures this open intent, so the launch button starts exactly the intent
            // fetched above rather than the launch intent used by launchOpenAction.
            launchButton.setOnClickListener { v -> onOpenClick(openIntent, v) }
            updateEmphasize(launchButton, 0)

            doneButton.setVisibility(View.VISIBLE)
            doneButton.setText(activity.getResources().getString(R.string.app_detail_done))
            // Done deletes the apk if checked, tracks and finishes without launching.
            doneButton.setOnClickListener(::onLaunchClick)
            updateEmphasize(doneButton, 1)
        } else {
            // Fallback: only done button
            val checkLayoutParam = deleteCheckLayout.getLayoutParams()
            val linearLayoutParams = if (checkLayoutParam is LinearLayout.LayoutParams) checkLayoutParam else null
            if (linearLayoutParams != null) {
                // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the checkbox row shrinks to its
                // content and is centered.
                linearLayoutParams.width = -2
                linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
            }
            launchButton.setVisibility(View.GONE)
            doneButton.setVisibility(View.VISIBLE)
            doneButton.setOnClickListener(::onDoneClickStatic)
            updateEmphasize(launchButton, 1)
        }

        alignButtons()
    }

    /**
     * When launch and done buttons differ in visibility, limit the visible buttons to a maximum width.
     */
    private fun alignButtons() {
        // Example: in the fallback branch launch is GONE and done is VISIBLE, so the visibilities
        // differ and every visible button is capped. When both are visible or both gone, nothing
        // is changed.
        if (launchButton.getVisibility() != doneButton.getVisibility()) {
            val alignMaxWidth = ColorUtils.getButtonMaxWidth(activity)
            limitButtonWidth(launchButton, alignMaxWidth)
            limitButtonWidth(doneButton, alignMaxWidth)
            limitButtonWidth(oapButton, alignMaxWidth)
        }
    }

    // ==================== Click handlers ====================

    private fun onFirstClick(v: View) {
        launchOpenAction()
    }

    private fun onSecondClick(v: View) {
        finishWithTrack()
    }

    private fun onThirdClick(v: View) {
        finishWithTrack()
    }

    private fun onLaunchClick(v: View) {
        applyDeleteIfChecked()
        finishWithTrack()
    }

    /**
     * The delete check and the guide-content record both run before the app starts, and the
     * activity finishes right after startActivity.
     */
    private fun onOpenClick(openIntent: Intent, v: View) {
        applyDeleteIfChecked()
        val guide = viewModel.getGuideResult()
        GuideTrackHelper.recordGuideContent(guide?.getGuideContent())
        activity.startActivity(openIntent)
        activity.finish()
    }

    private fun onDoneClickStatic(v: View) {
        applyDeleteIfChecked()
        finishWithTrack()
    }

    // ==================== Helpers ====================

    /**
     * Deletes the saved apk if the user checked the checkbox.
     */
    private fun applyDeleteIfChecked() {
        // Nothing is deleted unless the box is checked at click time; the install track id selects
        // which saved apk is deleted.
        if (deleteCheckBox.isChecked()) {
            val installTrackId = viewModel.installParamHelper.installTrackId
            AppInstallManager.deleteSavedApk(
                installTrackId,
                activity.getResources().getString(R.string.saved_apk_delete_checkbox_key), true, true
            )
        }
    }

    private fun finishWithTrack() {
        // Tracking uses whatever extraParams holds at this moment, so card and button entries put
        // earlier are included.
        activity.finish()
        InstallTrackHelper.trackComplete(
            viewModel.getStatHelper().getStatMap(),
            extraParams
        )
    }

    private fun jumpToDeepLink(deepLink: String?) {
        // jumpByDeepLink reports whether the jump worked, and that result is tracked as "1" or
        // "0".
        val jumped = ExternalJumpHelper.jumpByDeepLink(
            activity, deepLink, "X1",
            viewModel.installParamHelper.expParam.channelPkg
        )
        InstallTrackHelper.trackJump(
            viewModel.getStatHelper().getStatMap(),
            extraParams, if (jumped) "1" else "0", deepLink
        )
        // On a failed jump the activity stays open, so the user can choose another button.
        if (jumped) {
            activity.finish()
        }
    }

    private fun openExternal(deepLink: String?) {
        ExternalJumpHelper.openExternal(
            activity, deepLink,
            viewModel.getStatHelper().getStatMap(), extraParams
        )
        // Unlike jumpToDeepLink, this finishes whatever openExternal did.
        activity.finish()
    }

    private fun bindButtonClick(button: COUIButton, dto: InstallerResultDto) {
        button.setOnClickListener { v -> onButtonAction(dto, v) }
    }

    /**
     * Dispatches a result-card button click by its behavior; unknown behaviors finish with track.
     */
    private fun onButtonAction(buttonDto: InstallerResultDto, v: View) {
        // The view id is used only in the log line.
        val btnId = v.getId()
        val behavior = buttonDto.behavior
        LogUtil.debug(
            TAG,
            "BottomBtn onClick: $btnId, behavior=$behavior, deepLink${buttonDto.deepLink}"
        )
        // The button id and title are saved before dispatch, so each tracking call that follows
        // includes the button that was pressed.
        putButtonTrack(buttonDto.id, buttonDto.title)

        // Each known behavior returns after its action. A null or unrecognized behavior, e.g.
        // "share", falls through to finishWithTrack, so every click ends in exactly one action.
        if (behavior != null) {
            when (behavior) {
                "open" -> {
                    launchOpenAction()
                    return
                }
                "jump" -> {
                    jumpToDeepLink(buttonDto.deepLink)
                    return
                }
                "complete" -> {
                    finishWithTrack()
                    return
                }
                "external" -> {
                    openExternal(buttonDto.deepLink)
                    return
                }
            }
        }
        finishWithTrack()
    }

    /**
     * Opens the installed app, then tracks and finishes.
     */
    private fun launchOpenAction() {
        // A failed start, for example a missing launch intent target, only shows a toast; tracking
        // and finish still happen either way.
        try {
            activity.startActivity(viewModel.installParamHelper.getLaunchIntent())
        } catch (e: Exception) {
            Toast.makeText(AppUtil.getAppContext(), activity.getString(R.string.app_detail_open_failed_tips), Toast.LENGTH_SHORT).show()
        }
        InstallTrackHelper.trackOpen(viewModel.getStatHelper().getStatMap(), extraParams)
        activity.finish()
    }

    private fun limitButtonWidth(button: COUIButton, maxWidth: Int) {
        // Hidden buttons are left untouched, so limiting only affects what is on screen.
        if (button.getVisibility() != View.VISIBLE) return
        val layout = button.getLayoutParams()
        val blp = if (layout is LinearLayout.LayoutParams) layout else null
        if (blp != null) {
            // -1 is MATCH_PARENT and the weight is cleared, so the width comes from the max-width
            // limit rather than from weight sharing, and the button sits centered.
            blp.width = -1
            blp.gravity = Gravity.CENTER_HORIZONTAL
            blp.weight = 0.0f
            button.setMaxWidth(maxWidth)
            button.setNeedLimitMaxWidth(true)
            button.setLayoutParams(blp)
        }
    }

    private fun putButtonTrack(buttonId: Long, title: String) {
        // Each click overwrites the previous button entries, so only the latest button is tracked.
        extraParams["btn_id"] = buttonId.toString()
        extraParams["btn_title"] = title
    }

    private fun putCardTrack(cardKey: Int, cardCode: Int) {
        extraParams["card_key"] = cardKey.toString()
        extraParams["card_code"] = cardCode.toString()
    }

    // ==================== Public API ====================

    /**
     * Updates the bottom buttons for a new install state.
     */
    fun updateInstallState(installStatus: InstallState) {
        // Any other InstallState subtype leaves the buttons unchanged.
        if (installStatus is InstallStateWaiting) {
            tryShowForInstalling()
        } else if (installStatus is InstallStateResult) {
            showInstallFinish(installStatus.result)
        }
    }

    /**
     * Applies horizontal padding to the main content layout.
     */
    fun applyPadding() {
        // The same value is applied on the left and right, while the existing top and bottom
        // padding are kept.
        val n = ColorUtils.getContentHorizontalPadding(activity)
        contentLayout.setPadding(
            n, contentLayout.getPaddingTop(),
            n, contentLayout.getPaddingBottom()
        )
    }

    companion object {
        private const val TAG = "BottomButtonPresenter"
    }
}
