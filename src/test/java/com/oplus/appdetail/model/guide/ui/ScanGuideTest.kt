package com.oplus.appdetail.model.guide.ui

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.cyviria.TrackEventProvider
import com.oplus.appdetail.model.cancel.CancelInstallActivity
import com.oplus.appdetail.modelv2.guide.fragment.EnhanceGuardFragment
import com.oplus.appdetail.modelv2.guide.view.GuideBottomView
import com.oplus.appdetail.modelv2.guide.view.GuideScanResultView
import host.InstallerHost
import host.ScanHost
import java.io.File
import java.time.Duration
import java.io.FileOutputStream
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/**
 * The scanning guide: with the market installed and a package uri given, the guide host
 * shows EnhanceGuardFragment. It asks the stand-in server for its decision, has the APK scanned by
 * the platform scan service (its stand-in, host/ScanHost) and shows the result with the bottom
 * buttons; continue answers the installer 100, cancel 200 (or opens the cancelled page).
 */
@RunWith(RobolectricTestRunner::class)
class ScanGuideTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubServer.start()
        InstallerHost.setUp(app)
        ScanHost.registerScanService(app)
        InstallerHost.installPackage(app, "com.heytap.market", 1, "1.0", null)
    }

    @After
    fun tearDown() {
        StubServer.stop()
    }

    /** An APK-like zip; when [withAds] its dex names an ad SDK, which the scan service reports. */
    private fun apk(withAds: Boolean): File {
        val file = File.createTempFile("notes", ".apk")
        ZipOutputStream(FileOutputStream(file)).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml")); zip.write(ByteArray(16)); zip.closeEntry()
            zip.putNextEntry(ZipEntry("classes.dex"))
            zip.write((if (withAds) "dex\n035 Lcom/google/android/gms/ads/AdView;" else "dex\n035 Lcom/example/notes/Main;").toByteArray())
            zip.closeEntry()
        }
        return file
    }

    /** The guide as the parsing page starts it: the install's parameters and FORWARD_RESULT. */
    private fun startGuide(apk: File): InstallGuideActivity {
        val data = Uri.parse("appdetail://details?pkgName=com.example.notes&appVersionCode=3&appName=Notes" +
            "&channelPkg=com.example.browser&is64Bit=1&mPackageUri=" + Uri.encode(Uri.fromFile(apk).toString()))
        val intent = Intent().setData(data).putExtra("appFilePath", apk.path)
            .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        return Robolectric.buildActivity(InstallGuideActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper (advancing its clock) while the server, the scan service and the scan's ticker answer. */
    private fun settleUntil(timeoutMs: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /**
     * The risk dialogs "continue" may show first (the server's dialog for the scene, with its
     * countdown): their continue button is pressed once it is enabled, until the guide finishes.
     */
    private fun continueThroughDialogs(activity: InstallGuideActivity, timeoutMs: Long) {
        val label = app.getString(com.oplus.appdetail.R.string.continue_install)
        val end = System.currentTimeMillis() + timeoutMs
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            val dialog = ShadowDialog.getLatestDialog() ?: continue
            if (!dialog.isShowing) continue
            val root = dialog.window?.decorView ?: continue
            val positive = when (dialog) {
                is androidx.appcompat.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                is android.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                else -> null
            }
            val buttons = mutableListOf<Button>()
            collect(root, Button::class.java, buttons)
            (positive?.takeIf { it.isShown && it.isEnabled }
                ?: buttons.firstOrNull { it.isShown && it.isEnabled && it.text.toString().startsWith(label) })?.let {
                println("dialog: ${texts(root)}")
                it.performClick()
            }
        }
    }

    private fun <T : View> collect(view: View, type: Class<T>, into: MutableList<T>) {
        if (type.isInstance(view)) into.add(type.cast(view)!!)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), type, into)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                find(view.getChildAt(i), type)?.let { return it }
            }
        }
        return null
    }

    private fun button(root: View, text: String): View =
        find(root, GuideBottomView::class.java)!!.let { bar ->
            (0 until bar.childCount).map { bar.getChildAt(it) }
                .first { it is TextView && it.visibility == View.VISIBLE && it.text.toString() == text }
        }

    /** Shows the scan's result: the decision came, the APK was scanned, the buttons are bound. */
    private fun scannedGuide(withAds: Boolean): Pair<InstallGuideActivity, View> {
        val activity = startGuide(apk(withAds))
        val page = activity.supportFragmentManager.findFragmentById(com.oplus.appdetail.R.id.install_guide_container)
        assertTrue("scanning guide expected, got $page", page is EnhanceGuardFragment)
        val root = page!!.requireView()
        settleUntil(30_000) { find(root, GuideScanResultView::class.java) != null }
        val result = find(root, GuideScanResultView::class.java)
        assertNotNull("no scan result shown: ${texts(root)}", result)
        println("guide page: ${texts(root)}")
        assertTrue(StubServer.get().requests.contains("GET /api/queryPkgByName/v1"))
        // the result names what the scan found: the ads, or no risk
        val expected = if (withAds) app.getString(com.oplus.appdetail.R.string.risk_ads_detail) else app.getString(com.oplus.appdetail.R.string.guide_safe_result_desc)
        assertTrue(texts(result!!).toString(), texts(result).contains(expected))
        return activity to root
    }

    @Test
    fun continueAnswersTheInstaller100() {
        // a clean APK: no risk dialog comes before the answer
        val (activity, root) = scannedGuide(false)
        button(root, app.getString(com.oplus.appdetail.R.string.guide_continue_install)).performClick()
        continueThroughDialogs(activity, 20_000)
        println("continue: finishing=${activity.isFinishing} result=${shadowOf(activity).resultCode}")
        assertTrue(activity.isFinishing)
        assertEquals(100, shadowOf(activity).resultCode)
    }

    @Test
    fun cancelOpensTheCancelledPageOrAnswers200() {
        val (activity, root) = scannedGuide(true)
        button(root, app.getString(com.oplus.appdetail.R.string.guide_cancel_install)).performClick()
        settleUntil(5_000) { activity.isFinishing }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CancelInstallActivity::class.java.name, started?.component?.className)
        // the cancel click is reported with what the scan found
        app.contentResolver.query(TrackEventProvider.contentUri, arrayOf("data"), "event_id = ?", arrayOf("209"), null)!!.use {
            val reports = generateSequence { if (it.moveToNext()) JSONObject(it.getString(0)) else null }.toList()
            assertTrue(reports.toString(), reports.any { r -> r.optString("scan_state") == "3" && r.optString("risk_id").isNotEmpty() })
        }

        // the server's client config switches the cancelled page off: the installer gets 200 at once
        StubServer.stop()
        val data = Files.createTempDirectory("stubserver").toFile()
        File("stubs/stubserver").copyRecursively(data, overwrite = true)
        val config = File(data, "client-config.properties")
        config.writeText(config.readText().replace("ext.cancelInstallSwitch=1", "ext.cancelInstallSwitch=0"))
        System.setProperty("stubserver.data", data.path)
        val second = try {
            StubServer.start()
            val (guide, root2) = scannedGuide(true)
            button(root2, app.getString(com.oplus.appdetail.R.string.guide_cancel_install)).performClick()
            settleUntil(5_000) { guide.isFinishing }
            guide
        } finally {
            System.clearProperty("stubserver.data")
        }
        assertTrue(second.isFinishing)
        assertEquals(200, shadowOf(second).resultCode)
    }
}
