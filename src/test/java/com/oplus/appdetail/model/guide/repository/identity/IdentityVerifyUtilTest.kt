/*
 * Sets the shadow keyguard, the shadow biometric manager and the picture-verify preference, then
 * checks which mode IdentityVerifyUtil picks. device() runs first in every test because
 * findAvailableMode reads these three sources; saveVerifyModes replaces the default order, and
 * getAvailableModeExcluding skips one mode.
 */
package com.oplus.appdetail.model.guide.repository.identity

import android.app.KeyguardManager
import android.content.Context
import app.detail.util.PreferenceHelper2
import com.nearme.common.util.AppUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The verify-mode order: the first available mode of the stored order (default: screen
 * lock > biometric > picture), skipping the modes asked to leave out; none when nothing is left.
 */
@RunWith(RobolectricTestRunner::class)
class IdentityVerifyUtilTest {

    /** The device's state: screen lock set, biometric enrolled, picture puzzle switched on. */
    private fun device(secure: Boolean, biometric: Boolean = false, picture: Boolean = true) {
        val context = AppUtil.getAppContext()
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        shadowOf(km).setIsKeyguardSecure(secure)
        val bm = context.getSystemService(android.hardware.biometrics.BiometricManager::class.java)
        // BiometricManager is reached through Shadow.extract, and setCanAuthenticate sets whether
        // it reports biometrics as usable.
        org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowBiometricManager>(bm).setCanAuthenticate(biometric)
        PreferenceHelper2.setBoolean(context, "use_picture_verify", picture)
        PreferenceHelper2.setString(context, "_key", "")
    }

    @Test
    fun defaultOrderPrefersTheScreenLock() {
        // Biometrics are usable too, but the screen lock comes first in the default order.
        device(secure = true, biometric = true)
        assertEquals(IdentityVerifyUtil.KEYGUARD_VERIFY_MODE, IdentityVerifyUtil.findAvailableMode(arrayListOf()))
    }

    @Test
    fun withoutAScreenLockThePicturePuzzleIsNext() {
        // Biometric defaults to false here, so without a screen lock the default order passes over
        // biometric and lands on the picture puzzle.
        device(secure = false)
        assertEquals(IdentityVerifyUtil.PICTURE_VERIFY_MODE, IdentityVerifyUtil.findAvailableMode(arrayListOf()))
    }

    @Test
    fun storedOrderWins() {
        device(secure = true)
        IdentityVerifyUtil.saveVerifyModes(listOf(IdentityVerifyUtil.PICTURE_VERIFY_MODE, IdentityVerifyUtil.KEYGUARD_VERIFY_MODE))
        // With the stored order picture then keyguard, picture wins even though a screen lock is
        // set.
        assertEquals(IdentityVerifyUtil.PICTURE_VERIFY_MODE, IdentityVerifyUtil.findAvailableMode(arrayListOf()))
        // leaving the picture out (e.g. cancelled 3 times) falls to the next stored mode
        assertEquals(IdentityVerifyUtil.KEYGUARD_VERIFY_MODE,
            IdentityVerifyUtil.getAvailableModeExcluding(IdentityVerifyUtil.PICTURE_VERIFY_MODE))
    }

    @Test
    fun nothingAvailableGivesNone() {
        // No lock, no biometrics (the default) and picture switched off leaves nothing to choose.
        device(secure = false, picture = false)
        assertEquals(IdentityVerifyUtil.NONE_VERIFY_MODE, IdentityVerifyUtil.findAvailableMode(arrayListOf()))
    }
}
