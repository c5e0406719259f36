/*
 * Builds an AppInstallTask, hands a status code and a result Intent to onInstallFinished, drains
 * the main looper and reads the InstallResult posted to serviceProcessLiveData. One test covers
 * status 0 with a package extra; the other covers status 4 with a message extra.
 */
package com.oplus.appdetail.install.task

import android.content.Intent
import app.installer.InstallResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Result mapping: the installer's commit status (PackageInstaller EXTRA_STATUS and its
 * extras) becomes the InstallResult the result page reads: 0 = success with the installed
 * package, anything else = failure with the code and the installer's message.
 */
@RunWith(RobolectricTestRunner::class)
class InstallResultMappingTest {

    private fun finish(code: Int, extras: Intent): InstallResult {
        // The track id includes the code, so each test's task has its own id.
        val task = AppInstallTask(Intent(), "track-map-$code")
        task.onInstallFinished(code, extras)
        // The result reaches the LiveData through the main looper, so without idling the value
        // read below would be absent and the cast would throw.
        ShadowLooper.idleMainLooper()
        return task.serviceProcessLiveData.value as InstallResult
    }

    @Test
    fun successCarriesTheInstalledPackage() {
        val result = finish(0, Intent().putExtra("android.content.pm.extra.PACKAGE_NAME", "com.example.tiny"))
        println("success: $result")
        assertTrue(result.isSuccess)
        assertEquals(0, result.resultCode)
        assertEquals("com.example.tiny", result.installedPkg)
        assertNull(result.extraMsg)
    }

    @Test
    fun failureCarriesCodeAndReason() {
        val result = finish(4, Intent().putExtra("android.content.pm.extra.STATUS_MESSAGE", "INSTALL_PARSE_FAILED_NOT_APK"))
        println("failure: $result")
        assertFalse(result.isSuccess)
        assertEquals(4, result.resultCode)
        // No package extra was sent here, and a failure is expected to carry no installed package.
        assertNull(result.installedPkg)
        assertEquals("INSTALL_PARSE_FAILED_NOT_APK", result.extraMsg)
    }
}
