/*
 * Drives the safeguard mode page through the status kept by SafeguardSwitchManager. device(mode)
 * sets up the preferences and device state and stores the starting mode before start() builds the
 * activity. The turn-on test reads the stored status, the page view model's string state and the
 * button label. The turn-off tests go through confirmTurnOff, which confirms the dialog and
 * captures the verify activity the page starts, and then feed a verify result back through the
 * activity shadow. backToDefaults puts the status back to 0 after each test.
 */
package com.oplus.appdetail.model.safegrade.ui

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.detail.util.PreferenceHelper2
import app.safeguard.GuardPanelViewModel
import app.safeguard.SafeguardSwitchManager
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog

/**
 * From its start: the safeguard mode page. Turning the mode on stores mode 3 (strict) and
 * tells the page's view model; turning it off first asks for confirmation and then for the user's
 * identity (here the picture puzzle, the only mode on a device without screen lock or
 * biometrics), and only a passed verification stores mode 0.
 */
@RunWith(RobolectricTestRunner::class)
class SafeGradeControlActivityTest {

    /** No screen lock, no biometrics, the picture puzzle on; the mode stored as given. */
    private fun device(mode: Int) {
        val context = AppUtil.getAppContext()
        shadowOf(context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setIsKeyguardSecure(false)
        val biometrics = context.getSystemService(android.hardware.biometrics.BiometricManager::class.java)
        (Shadow.extract(biometrics) as ShadowBiometricManager).setCanAuthenticate(false)
        // These preferences live outside the activity, so they are reset here so that a verify
        // mode saved by an earlier test is not carried into this one.
        PreferenceHelper2.setString(context, "_key", "")
        PreferenceHelper2.remove(context, "appdetail_key_identity_verify_mode")
        PreferenceHelper2.setBoolean(context, "use_picture_verify", true)
        // Stored before start(), so the page already reflects this mode when it is created, as the
        // label checks show.
        SafeguardSwitchManager.setSwitchStatus(mode)
    }

    @After
    fun backToDefaults() {
        val context = AppUtil.getAppContext()
        PreferenceHelper2.remove(context, "use_picture_verify")
        SafeguardSwitchManager.setSwitchStatus(0)
    }

    /**
     * Polls done() while running main-looper work, for up to 10 seconds; it returns silently on
     * timeout, so the caller's own assertions report the failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun start(): SafeGradeControlActivity {
        val activity = Robolectric.buildActivity(SafeGradeControlActivity::class.java, Intent()).setup().get()
        // Runs work the activity posted during setup so that the button label is settled before a
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun positiveButton(activity: Activity) = activity.findViewById<android.widget.Button>(R.id.safe_grade_confirm)

    /** Confirms the turn-off dialog and returns the picture-verify start the page then makes. */
    private fun confirmTurnOff(activity: Activity): org.robolectric.shadows.ShadowActivity.IntentForResult {
        // With mode 3 stored, the button reads turn off, so this click opens the confirmation
        // dialog instead of turning the mode on.
        positiveButton(activity).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val shadow = shadowOf(activity)
        // The verify activity starts only after asynchronous work. peek checks for it without
        // taking it off the queue, which leaves it for the next line to take.
        idleUntil { shadow.peekNextStartedActivityForResult() != null }
        val started = shadow.nextStartedActivityForResult
        assertNotNull(started)
        // The result is later delivered against this intent, so the request code 101 and the
        // target class both have to match what the page started.
        assertEquals(101, started.requestCode)
        assertEquals("com.oplus.appdetail.model.guide.repository.identity.PictureVerifyActivity",
            started.intent.component?.className)
        return started
    }

    @Test
    fun turningOnStoresStrictModeAndTellsTheViewModel() {
        device(0)
        val activity = start()
        assertEquals(activity.getString(R.string.app_safe_grade_turn_on), positiveButton(activity).text.toString())

        positiveButton(activity).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Turning on must store 3, update the view model's state and flip the label to turn off,
        // all from the one click.
        assertEquals(3, SafeguardSwitchManager.loadSwitchStatus())
        val viewModel = ViewModelProvider(activity)[GuardPanelViewModel::class.java]
        assertEquals("turn_on_super_mode", viewModel.getStringState().value)
        assertEquals(activity.getString(R.string.app_safe_grade_turn_off), positiveButton(activity).text.toString())
    }

    @Test
    fun turningOffAfterPassedVerificationStoresModeOff() {
        device(3)
        val activity = start()
        val started = confirmTurnOff(activity)

        // receiveResult hands the captured intent back with RESULT_OK, so the page sees it as the
        // answer to request 101; picture_verify_success 1 is the passed case.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("picture_verify_success", 1))
        idleUntil { SafeguardSwitchManager.loadSwitchStatus() == 0 }

        assertEquals(0, SafeguardSwitchManager.loadSwitchStatus())
        assertEquals(activity.getString(R.string.app_safe_grade_turn_on), positiveButton(activity).text.toString())
    }

    @Test
    fun failedVerificationLeavesTheModeOn() {
        device(3)
        val activity = start()
        val started = confirmTurnOff(activity)

        // The same delivery with picture_verify_success 0 is the failed case.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("picture_verify_success", 0))
        // the verify result comes through a flow on the IO dispatcher: give it time to arrive
        repeat(25) {
            // Twenty-five rounds of idling with a 20 ms sleep give about 500 ms. A fixed wait is
            // used because here the stored mode must stay at 3, so there is no change to poll for.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(3, SafeguardSwitchManager.loadSwitchStatus())
        assertEquals(activity.getString(R.string.app_safe_grade_turn_off), positiveButton(activity).text.toString())
    }
}
