/*
 * Starts AuthenticateActivity under Robolectric on a device with no secure keyguard and no usable
 * biometrics, then follows what the page does next. With the picture switch on, the page starts
 * one activity for result, and the test feeds that activity's success back to it. With the switch
 * off, the page must finish at once. idleUntil drives the main looper by hand because the page's
 * choice and its result are posted, and the @After hook resets the shared picture switch.
 */
package com.oplus.appdetail.model.authenticate

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import app.detail.util.PreferenceHelper2
import com.nearme.common.util.AppUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.Shadows.shadowOf

/**
 * From its start: another app starts the authenticate page. With no screen lock and no
 * biometrics the page picks picture verification and starts it for request 101; once that page
 * answers success, the caller gets result 1000 with authenticate_code 0.
 *
 * The device state is set by each test: the app's preferences (PreferenceHelper2) go through the
 * router's MmkvService, a process-wide singleton that caches its stores, so values written by
 * earlier tests in the same JVM (e.g. ExperimentManagerTest's "use_picture_verify" = false, or a
 * stored verify-mode order) are still seen here.
 */
@RunWith(RobolectricTestRunner::class)
class AuthenticateActivityTest {

    /** No screen lock, no biometrics, default mode order; the picture puzzle switched on or off. */
    private fun device(picture: Boolean) {
        val context = AppUtil.getAppContext()
        // An insecure keyguard takes screen-lock verification out of the page's choices.
        shadowOf(context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setIsKeyguardSecure(false)
        // The BiometricManager shadow below is told it cannot authenticate, so biometrics are out
        // too.
        val biometrics = context.getSystemService(android.hardware.biometrics.BiometricManager::class.java)
        (Shadow.extract(biometrics) as ShadowBiometricManager).setCanAuthenticate(false)
        PreferenceHelper2.setString(context, "_key", "")
        // Removing any stored mode order makes the page use its default order, not one left by an
        // earlier test.
        PreferenceHelper2.remove(context, "appdetail_key_identity_verify_mode")
        // This switch alone separates the two tests' paths, so it is written explicitly rather
        // than left at an earlier test's value.
        PreferenceHelper2.setBoolean(context, "use_picture_verify", picture)
    }

    /** Leaves the puzzle switch at its default for the tests that run after this one. */
    @After
    fun pictureSwitchBackToDefault() {
        PreferenceHelper2.remove(AppUtil.getAppContext(), "use_picture_verify")
    }

    private fun idleUntil(activity: Activity, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // Idling the main looper between 20 ms sleeps lets work posted from other threads run;
            // after 10 seconds the loop stops without failing and leaves that to the assertions.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun pictureVerifySuccessAnswersTheCallerWith1000AndCode0() {
        // No screen lock, no biometrics enrolled: the page falls through to picture verification.
        device(picture = true)
        val controller = Robolectric.buildActivity(AuthenticateActivity::class.java, Intent()).setup()
        val activity = controller.get()
        val shadow = shadowOf(activity)

        // peek leaves the started intent in place so it can be taken just below.
        idleUntil(activity) { shadow.peekNextStartedActivityForResult() != null }
        val started = shadow.nextStartedActivityForResult
        assertNotNull(started)
        assertEquals(101, started.requestCode)
        assertEquals("com.oplus.appdetail.model.guide.repository.identity.PictureVerifyActivity",
            started.intent.component?.className)

        // Returning RESULT_OK with picture_verify_success 1 for the captured intent acts as the
        // picture page succeeding.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("picture_verify_success", 1))
        idleUntil(activity) { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertEquals(1000, shadow.resultCode)
        // A default of -1 makes a missing extra fail instead of passing as 0.
        assertEquals(0, shadow.resultIntent.getIntExtra("authenticate_code", -1))
        assertTrue(!shadow.resultIntent.hasExtra("authenticate_msg"))
    }

    @Test
    fun noModeAvailableAnswers1000WithCode3Cancel() {
        // Nothing to verify with: the page gives up at once as cancelled, starting nothing.
        device(picture = false)
        val activity = Robolectric.buildActivity(AuthenticateActivity::class.java, Intent()).setup().get()
        val shadow = shadowOf(activity)
        idleUntil(activity) { activity.isFinishing }

        assertTrue(activity.isFinishing)
        // A null here shows that no verification page was started.
        assertEquals(null, shadow.peekNextStartedActivityForResult())
        assertEquals(1000, shadow.resultCode)
        assertEquals(3, shadow.resultIntent.getIntExtra("authenticate_code", -1))
        assertEquals("cancel", shadow.resultIntent.getStringExtra("authenticate_msg"))
    }
}
