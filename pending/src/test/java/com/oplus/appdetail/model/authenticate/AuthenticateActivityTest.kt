package com.oplus.appdetail.model.authenticate

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.Shadows.shadowOf

/**
 * Job 8 from its start: another app starts the authenticate page. With no screen lock and no
 * biometrics the page picks picture verification and starts it for request 101; once that page
 * answers success, the caller gets result 1000 with authenticate_code 0.
 */
@RunWith(RobolectricTestRunner::class)
class AuthenticateActivityTest {

    private fun idleUntil(activity: Activity, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun pictureVerifySuccessAnswersTheCallerWith1000AndCode0() {
        // No biometrics enrolled: the page falls through to picture verification.
        val biometrics = RuntimeEnvironment.getApplication()
            .getSystemService(android.hardware.biometrics.BiometricManager::class.java)
        (Shadow.extract(biometrics) as ShadowBiometricManager).setCanAuthenticate(false)
        val controller = Robolectric.buildActivity(AuthenticateActivity::class.java, Intent()).setup()
        val activity = controller.get()
        val shadow = shadowOf(activity)

        idleUntil(activity) { shadow.peekNextStartedActivityForResult() != null }
        val started = shadow.nextStartedActivityForResult
        assertNotNull(started)
        assertEquals(101, started.requestCode)
        assertEquals("com.oplus.appdetail.model.guide.repository.identity.PictureVerifyActivity",
            started.intent.component?.className)

        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("picture_verify_success", 1))
        idleUntil(activity) { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertEquals(1000, shadow.resultCode)
        assertEquals(0, shadow.resultIntent.getIntExtra("authenticate_code", -1))
        assertTrue(!shadow.resultIntent.hasExtra("authenticate_msg"))
    }
}
