/*
 * Installs a market package and starts StubServer. For each test it caches an ExtJumpParam under a
 * track tag and launches CancelInstallActivity with that tag. start() settles until the page's
 * CancelInstallViewModel reaches a response or error state. The tests then check which layouts are
 * visible and, after back, the result code. The two tests differ only in the package name in the
 * guide data, which yields recommendations for com.example.risky and none for com.example.nocards.
 */
package com.oplus.appdetail.model.cancel

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.oplus.appdetail.R
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.modelv2.helper.ShareDataManager
import host.InstallerHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * From its start: the guide's cancel caches the install's parameters under its tag and
 * starts the install-cancelled page with extra install_ext_jump_tag; the page shows the stand-in
 * server's recommendations and answers the installer 200 (cancelled) on back.
 */
@RunWith(RobolectricTestRunner::class)
class CancelInstallActivityTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        InstallerHost.setUp(app)
        // The market app, at versionCode 9000, is present on the simulated device in every test.
        InstallerHost.installPackage(app, "com.heytap.market", 9000, "9.0", "apps")
        StubServer.start()
    }

    @After
    fun tearDown() {
        StubServer.stop()
    }

    private fun start(tag: String, pkg: String): CancelInstallActivity {
        val guideIntent = Intent()
            .putExtra("installTrackId", tag)
            .setData(Uri.parse("appdetail://details?pkgName=$pkg&appName=Risky&appVersionCode=3"))
        // The cache is filled before the activity starts, since the page finds its parameters only
        // through the tag in install_ext_jump_tag.
        ShareDataManager.cacheExtJumpParam(tag, ExtJumpParam(guideIntent, "com.android.packageinstaller"))
        val intent = Intent(app, CancelInstallActivity::class.java).putExtra("install_ext_jump_tag", tag)
        val activity = Robolectric.buildActivity(CancelInstallActivity::class.java, intent).setup().get()
        InstallerHost.settleUntil({
            // runCatching covers the moment when the ViewModel cannot yet be obtained; settling
            // stops at a response or error state or after 15 seconds.
            val state = runCatching { ViewModelProvider(activity)[CancelInstallViewModel::class.java].state.value }.getOrNull()
            state is CancelState.RequestResponse || state is CancelState.RequestError
        }, 15000)
        return activity
    }

    @Test
    fun showsRecommendationsAndAnswersCancelledOnBack() {
        // Each test uses its own tag, so cached parameters from one cannot be picked up by the
        // other.
        val activity = start("t10", "com.example.risky")

        val state = ViewModelProvider(activity)[CancelInstallViewModel::class.java].state.value
        assertTrue(state is CancelState.RequestResponse)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottom_button_layout).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_install_success).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.suggest_a_scroll_layout).visibility)

        activity.onBackPressed()
        // Idling runs the work that back handling posts, which sets the result and finishes the
        // page.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(200, shadowOf(activity).resultCode)
    }

    @Test
    fun withoutRecommendationsShowsTheMarketEntry() {
        val activity = start("t10b", "com.example.nocards")

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_install_success).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.suggest_a_scroll_layout).visibility)
        // The parent's visibility is read, so the whole container around the market button is
        // expected to be shown.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.market_entry_button).let { it.parent as View }.visibility)
    }
}
