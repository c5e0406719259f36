package com.oplus.appdetail.model.guide.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.oplus.appdetail.model.guide.ui.views.ScanGuideView
import com.oplus.appdetail.model.guide.ui.views.TwoButtonGuideView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/**
 * From its start: the parsing activity starts the guide host with the installer's intent.
 * The host reads the install's parameters into the shared view model every guide page reads,
 * then shows the guide page. Without the market app (the test device has none) that is the plain
 * page (app.pellenix.GuideFragment): it asks the stand-in server for its decision and its buttons
 * continue the install (100), open the market or cancel it (200).
 */
@RunWith(RobolectricTestRunner::class)
class InstallGuideActivityTest {

    /**
     * Runs before each test, so the server is already answering when an activity is built.
     */
    @Before
    fun startServer() {
        StubServer.start()
    }

    /**
     * The server is stopped after every test, so no server state carries over to the next test.
     */
    @After
    fun stopServer() {
        StubServer.stop()
    }

    @Test
    fun guideHostReadsTheInstallAndShowsAPageOrAnswersTheInstaller() {
        val data = Uri.parse("appdetail://details?pkgName=com.example.notes&appVersionCode=3&appName=Notes" +
            "&channelPkg=com.example.browser&mPackageUri=file%3A%2F%2F%2Ftmp%2Fnotes.apk")
        val intent = Intent().setData(data)
        // setup() takes the activity through create, start and resume, and the idle afterwards
        // runs the work those steps posted to the main looper.
        val controller = Robolectric.buildActivity(InstallGuideActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()

        // The shared view model's extJumpParam holds the parameters parsed from the data Uri.
        val param = activity.shareViewModel.extJumpParam
        assertEquals("com.example.notes", param.pkg)
        assertEquals("3", param.appVerCode)
        assertEquals("file:///tmp/notes.apk", param.packageUri)
        val page = activity.supportFragmentManager.findFragmentById(com.oplus.appdetail.R.id.install_guide_container)
        println("guide page: $page, finishing=${activity.isFinishing}, result=${shadowOf(activity).resultCode}")
        // Either outcome passes: a fragment in the guide container, or an activity that has
        // already finished with 100.
        assertTrue(page != null || (activity.isFinishing && shadowOf(activity).resultCode == 100))
    }

    /** The job: a package the server finds risky, no market app, each of the three buttons. */
    @Test
    fun noScanGuideShowsTheServerDecisionAndItsButtonsContinueOpenTheMarketOrClose() {
        // The decision is keyed on the package name, and this name gets the risky page (page type
        // 3, danger flag set).
        val pkg = "com.example.crackgame"

        // Continue: the installer goes on (100), with the server's verify switch.
        var guide = openGuide(pkg, "CrackGame")
        val page = guide.view.page
        assertTrue(page is app.guide.ApproveGuideHandler)
        assertEquals(3, page.guideConfig!!.guidePageType)
        assertTrue(page.guideConfig!!.isDangerApp)
        // The risky page uses a view with three buttons rather than TwoButtonGuideView, and its
        // third button is the close button pressed below.
        assertFalse(guide.view.bottomButtons is TwoButtonGuideView)
        assertEquals(View.VISIBLE, guide.view.bottomButtons.thirdButton.visibility)
        // Click handling finishes through the looper, so idle() must run before isFinishing and
        // the result are read.
        guide.view.bottomButtons.firstButton.performClick()
        idle()
        assertTrue(guide.activity.isFinishing)
        assertEquals(100, shadowOf(guide.activity).resultCode)
        val continued = shadowOf(guide.activity).resultIntent
        // Each default is the opposite of the expected value, so a missing extra fails the check.
        // The market flag defaults to true but must be false, and verification defaults to false
        // but must be true.
        assertFalse(continued.getBooleanExtra("oplus_extra_select_market_install", true))
        assertTrue(continued.getBooleanExtra("oplus_extra_need_verification", false))

        // Close: the install is cancelled (200).
        guide = openGuide(pkg, "CrackGame")
        guide.view.bottomButtons.thirdButton.performClick()
        idle()
        assertTrue(guide.activity.isFinishing)
        assertEquals(200, shadowOf(guide.activity).resultCode)

        // Market: the market is started on the server's link, the installer is told the user
        // chose the market.
        guide = openGuide(pkg, "CrackGame")
        guide.view.bottomButtons.secondButton.performClick()
        idle()
        // nextStartedActivity removes and returns the first intent the activity started; null
        // would mean the market was never started.
        val market = shadowOf(guide.activity).nextStartedActivity
        assertNotNull(market)
        assertEquals("com.heytap.market", market.`package`)
        assertEquals("oaps", market.data!!.scheme)
        // The market link carries the installed package as its pkg query parameter.
        assertEquals(pkg, market.data!!.getQueryParameter("pkg"))
        // Picking the market still answers the installer with 100, and the select-market extra is
        // what tells the two continue paths apart.
        assertEquals(100, shadowOf(guide.activity).resultCode)
        assertTrue(shadowOf(guide.activity).resultIntent.getBooleanExtra("oplus_extra_select_market_install", false))
    }

    /** A package the server calls safe gets the basic page: two buttons, the second one cancels. */
    @Test
    fun safePackageGetsTwoButtonsWhoseSecondCancels() {
        val guide = openGuide("com.example.notes", "Notes")
        // A safe package gets page type 6, where the risky one got 3.
        assertEquals(6, guide.view.page.guideConfig!!.guidePageType)
        assertTrue(guide.view.bottomButtons is TwoButtonGuideView)
        // GONE rather than INVISIBLE: the two-button view takes the third button out of the
        // layout.
        assertEquals(View.GONE, guide.view.bottomButtons.thirdButton.visibility)
        guide.view.bottomButtons.secondButton.performClick()
        idle()
        // Here the second button starts nothing, unlike the risky page's second button, which
        // opens the market.
        assertNull(shadowOf(guide.activity).nextStartedActivity)
        assertEquals(200, shadowOf(guide.activity).resultCode)
    }

    /** A failed fetch (server error) still gives a page: the locally built basic page, which continues. */
    @Test
    fun serverErrorFallsBackToTheLocalDefaultPage() {
        // This package name makes the server fail the decision fetch, so the page comes from the
        // local default.
        val guide = openGuide("com.example.broken", "Broken")
        val config = guide.view.page.guideConfig!!
        assertEquals(6, config.guidePageType)
        // The local page's content has no package name; `?: ""` lets a null name and an empty one
        // pass the same check.
        assertEquals("", guide.view.page.guideContent!!.pkgName ?: "")
        guide.view.bottomButtons.firstButton.performClick()
        idle()
        assertEquals(100, shadowOf(guide.activity).resultCode)
        // The default page has no server switches: no verification, the installer's old process.
        val result = shadowOf(guide.activity).resultIntent
        // The defaults are again the opposite of the expected values, so a missing extra fails.
        assertFalse(result.getBooleanExtra("oplus_extra_need_verification", true))
        assertTrue(result.getBooleanExtra("oplus_extra_execute_old_process", false))
    }

    /** Back on the guide page cancels the install (200), as the close button does. */
    @Test
    fun backOnTheGuidePageCancelsTheInstall() {
        val guide = openGuide("com.example.notes", "Notes")
        // Back goes through the activity's own handling; after idle() it must finish with the same
        // 200 that the close button gives.
        guide.activity.onBackPressed()
        idle()
        assertTrue(guide.activity.isFinishing)
        assertEquals(200, shadowOf(guide.activity).resultCode)
    }

    /**
     * Holds the activity, for its result shadow, together with the found ScanGuideView, for its
     * page and buttons.
     */
    private class Guide(val activity: InstallGuideActivity, val view: ScanGuideView)

    /** Starts the host as PackageParsingV2Activity does and waits for the page to show. */
    private fun openGuide(pkg: String, appName: String): Guide {
        val data = Uri.parse("appdetail://details?pkgName=$pkg&appVersionCode=7&appVersionName=1.0" +
            "&appName=$appName&channelPkg=com.example.browser&mPackageUri=file%3A%2F%2F%2Ftmp%2Fguide.apk")
        /**
         * FORWARD_RESULT is the flag the parsing page adds (PackageParsingActivityTest checks it);
         * the result code is still read from this activity's shadow.
         */
        val intent = Intent().setData(data).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        val activity = Robolectric.buildActivity(InstallGuideActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager
            .findFragmentById(com.oplus.appdetail.R.id.install_guide_container)
        /**
         * With no market package installed, the host must choose GuideFragment; ScanGuideTest
         * installs the market and gets the scanning fragment instead.
         */
        assertTrue(fragment is app.pellenix.GuideFragment)
        var view: ScanGuideView? = null
        /**
         * The deadline uses wall-clock time because the server answers on its own thread. Each
         * pass advances the looper clock by 200 ms and then sleeps 50 ms of real time, for at most
         * 15 s.
         */
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            view = findScanGuideView(fragment!!.requireView())
            // page stays null until the decision has arrived and been bound, so it marks the end
            // of the wait.
            if (view?.page != null) break
            Thread.sleep(50)
        }
        /**
         * After a timeout, view or page may be null; this assertion fails with a message before
         * `view!!` could throw.
         */
        assertNotNull("the guide page was not shown", view?.page)
        return Guide(activity, view!!)
    }

    private fun idle() {
        // idleFor advances the looper's clock by 200 ms, so delayed posts due within that time run
        // as well, which a plain idle() would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    /**
     * Searches depth first in child order and returns the first ScanGuideView found, or null when
     * the tree has none.
     */
    private fun findScanGuideView(view: View): ScanGuideView? {
        if (view is ScanGuideView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findScanGuideView(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
