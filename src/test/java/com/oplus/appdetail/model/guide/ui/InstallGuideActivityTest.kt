package com.oplus.appdetail.model.guide.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * Job 6 from its start: the parsing activity starts the guide host with the installer's intent.
 * The host reads the install's parameters into the shared view model every guide page reads,
 * then either shows the guide page or, when no page can be made, hands the installer its default
 * result (100, go on).
 */
@RunWith(RobolectricTestRunner::class)
class InstallGuideActivityTest {

    @Before
    fun startServer() {
        StubServer.start()
    }

    @After
    fun stopServer() {
        StubServer.stop()
    }

    @Test
    fun guideHostReadsTheInstallAndShowsAPageOrAnswersTheInstaller() {
        val data = Uri.parse("appdetail://details?pkgName=com.example.notes&appVersionCode=3&appName=Notes" +
            "&channelPkg=com.example.browser&mPackageUri=file%3A%2F%2F%2Ftmp%2Fnotes.apk")
        val intent = Intent().setData(data)
        val controller = Robolectric.buildActivity(InstallGuideActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()

        val param = activity.shareViewModel.extJumpParam
        assertEquals("com.example.notes", param.pkg)
        assertEquals("3", param.appVerCode)
        assertEquals("file:///tmp/notes.apk", param.packageUri)
        val page = activity.supportFragmentManager.findFragmentById(com.oplus.appdetail.R.id.install_guide_container)
        println("guide page: $page, finishing=${activity.isFinishing}, result=${shadowOf(activity).resultCode}")
        assertTrue(page != null || (activity.isFinishing && shadowOf(activity).resultCode == 100))
    }
}
