/*
 * Runs the parsing page on a built APK to obtain the guide's intent, retargets that intent at
 * InstallFinishActivity, and waits for the install state and recommendations held in
 * PkgInstallViewModel. Installs go through AppInstallerService with a package host set in setUp,
 * which writes the package into Robolectric's package manager with a launcher activity, so the
 * Open button has something to start. Tests cover a successful install and launch, a refused
 * downgrade, an intent with no track id, a rebuild after recreate, and a package with no
 * recommendation cards. StubServer is started before each test and stopped after it.
 */
package com.oplus.appdetail.model.finish

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.android.packageinstaller.oplus.service.AppInstallerService
import com.oplus.appdetail.R
import com.oplus.appdetail.model.install.viewmodel.InstallCancelled
import com.oplus.appdetail.model.install.viewmodel.InstallFailed
import com.oplus.appdetail.model.install.viewmodel.PkgInstallViewModel
import com.oplus.appdetail.modelv2.parsing.PackageParsingV2Activity
import host.InstallerHost
import java.io.File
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
import stubserver.StubServer

/**
 * From its start: the guide, on "continue" in full-decouple mode, retargets its intent
 * (installTrackId, appdetail://details?...) at InstallFinishActivity; the page installs the staged
 * APK through the platform installer's service and shows the result with its buttons and cards.
 */
@RunWith(RobolectricTestRunner::class)
class InstallFinishActivityTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        InstallerHost.setUp(app)
        // the device's package manager also learns the installed app's launcher activity
        AppInstallerService.setPackageHost(object : AppInstallerService.PackageHost {
            // Points the package at the staged APK file before registering it, so its info names a
            // real source path.
            override fun install(info: PackageInfo, apk: File) {
                info.applicationInfo!!.sourceDir = apk.absolutePath
                info.applicationInfo!!.publicSourceDir = apk.absolutePath
                shadowOf(app.packageManager).installPackage(info)
                // Each installed package gets a MainActivity with a MAIN/LAUNCHER filter; the Open
                // button's start is checked against this component.
                val launcher = ComponentName(info.packageName, info.packageName + ".MainActivity")
                shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
                shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
                    IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            }

            // Uninstalls remove the package from the same package manager.
            override fun uninstall(packageName: String) {
                shadowOf(app.packageManager).deletePackage(packageName)
            }
        })
        StubServer.start()
    }

    @After
    fun tearDown() {
        StubServer.stop()
    }

    /** The parsing page stages and parses the APK and starts the guide; the guide's intent. */
    private fun parseAndGuide(apk: File, trackId: String): Intent {
        // The source and caller extras both name the platform installer package, as when it hands
        // an APK to this app.
        val intent = Intent(app, PackageParsingV2Activity::class.java)
            .putExtra("srcPackageUri", Uri.fromFile(apk.absoluteFile))
            .putExtra("installTrackId", trackId)
            .putExtra("appDetailLaunchCaller", "com.android.packageinstaller")
            .putExtra("oplus_extra_pkg_name", "com.android.packageinstaller")
        // setup() runs the page's lifecycle; parsing goes on in the background until the guide is
        // started.
        Robolectric.buildActivity(PackageParsingV2Activity::class.java, intent).setup()
        var guide: Intent? = null
        InstallerHost.settleUntil({
            // Keeps the first intent found, since nextStartedActivity removes it from the queue
            // and a later call would return null or a different start.
            guide = guide ?: shadowOf(app).nextStartedActivity
            guide != null
        }, 20000)
        assertNotNull("the parsing page starts the guide", guide)
        return guide!!
    }

    /** The guide's "continue" in full-decouple mode: its intent retargeted at the result page. */
    private fun startResultPage(guide: Intent, pkg: String, label: String): InstallFinishActivity {
        // Only the component changes; the guide's extras and data, installTrackId among them,
        // reach the result page unchanged.
        guide.component = ComponentName(app, InstallFinishActivity::class.java)
        val activity = Robolectric.buildActivity(InstallFinishActivity::class.java, guide).setup().get()
        // InstallCancelled and InstallFailed are the two end states waited for; the install runs
        // during this wait.
        InstallerHost.settleUntil({ resultState(activity) is InstallCancelled || resultState(activity) is InstallFailed }, 20000)
        // the recommendations and the game type arrive after the install result
        InstallerHost.settleUntil({ viewModel(activity)?.recommendLoadedLive?.value == true }, 10000)
        return activity
    }

    /**
     * Buttons are TextViews and are included; ViewGroups are walked depth first, so the list holds
     * every text in tree order, hidden views included.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * runCatching returns null instead of throwing when the provider can't be made for the
     * activity.
     */
    private fun viewModel(activity: InstallFinishActivity): PkgInstallViewModel? =
        runCatching { ViewModelProvider(activity)[PkgInstallViewModel::class.java] }.getOrNull()

    /**
     * Null when there is no view model or no state has been posted yet.
     */
    private fun resultState(activity: InstallFinishActivity) = viewModel(activity)?.installStateLive?.value

    @Test
    fun installsFromTheGuideAndOpensTheInstalledApp() {
        // A market package is installed first; the recommendation card for the installed state
        // expects it.
        InstallerHost.installPackage(app, "com.heytap.market", 9000, "9.0", "apps")
        // Version code 3, version name 1.2 and label "Finish App", with a launcher activity.
        val apk = InstallerHost.buildLauncherApk("com.example.finish", 3, "1.2", "Finish App")
        val activity = startResultPage(parseAndGuide(apk, "t9"), "com.example.finish", "Finish App")

        assertTrue(resultState(activity) is InstallCancelled)   // the page's name for "installed"
        // Version 3 in the package manager shows the APK went through the package host.
        assertEquals(3L, app.packageManager.getPackageInfo("com.example.finish", 0).longVersionCode)
        // the app's details come from the parsing page's guide intent
        val texts = texts(activity.window.decorView)
        // "Version 1.2" is built from the version name carried in the guide intent.
        assertTrue(texts.toString(), texts.containsAll(listOf("Finish App", "Version 1.2")))
        val success = activity.findViewById<View>(R.id.layout_install_success)
        assertEquals(View.VISIBLE, success.visibility)
        assertEquals("Installed", activity.findViewById<TextView>(R.id.process_finish_title).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_bottom_button).visibility)
        // the stand-in server's card for the installed state is shown (the market is installed)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.suggest_a_scroll_layout).visibility)
        assertTrue(activity.findViewById<android.view.ViewGroup>(R.id.install_done_suggest_a).childCount > 0)

        val open = activity.findViewById<TextView>(R.id.launch_button)
        assertEquals("Open", open.text.toString())
        // The click starts the launcher component the package host registered, then finishes the
        // page with result code 100.
        open.performClick()
        val started = shadowOf(app).nextStartedActivity
        assertNotNull(started)
        assertEquals(ComponentName("com.example.finish", "com.example.finish.MainActivity"), started.component)
        assertTrue(activity.isFinishing)
        assertEquals(100, shadowOf(activity).resultCode)
    }

    @Test
    fun installerFailureShowsItsReason() {
        val apk = InstallerHost.buildLauncherApk("com.example.older", 3, "1.2", "Older App")
        val guide = parseAndGuide(apk, "t9f")
        // a newer version arrives between the guide and the install: the installer refuses to downgrade
        InstallerHost.installPackage(app, "com.example.older", 7, "7.0", "apps")
        val activity = startResultPage(guide, "com.example.older", "Older App")

        val state = resultState(activity)
        assertTrue(state is InstallFailed)
        assertEquals(PackageInstaller.STATUS_FAILURE_CONFLICT, (state as InstallFailed).errorCode)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.failure_layout).visibility)
        assertEquals("Not installed", activity.findViewById<TextView>(R.id.title_fail).text.toString())
        // For this conflict code the test expects the inconsistent-certificates message.
        assertEquals(activity.getString(R.string.install_failed_inconsistent_certificates),
            activity.findViewById<TextView>(R.id.fail_msg).text.toString())
        // The refused install left version 7 in place.
        assertEquals(7L, app.packageManager.getPackageInfo("com.example.older", 0).longVersionCode)
        val done = activity.findViewById<TextView>(R.id.done_button)
        assertEquals(View.VISIBLE, done.visibility)
        // On failure only Done is shown; Open is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.launch_button).visibility)
    }

    @Test
    fun withoutTrackIdTheAppIsTreatedAsInstalled() {
        InstallerHost.installPackage(app, "com.example.notrack", 3, "1.2", "apps")
        // No installTrackId extra, only a details URI with pkgName and appName; the page shows the
        // installed state without running an install.
        val intent = Intent(app, InstallFinishActivity::class.java)
            .setData(Uri.parse("appdetail://details?pkgName=com.example.notrack&appName=NoTrack"))
        val activity = Robolectric.buildActivity(InstallFinishActivity::class.java, intent).setup().get()
        // Only the recommendations are waited for, since no install runs.
        InstallerHost.settleUntil({ viewModel(activity)?.recommendLoadedLive?.value == true }, 10000)

        assertTrue(resultState(activity) is InstallCancelled)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_install_success).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.failure_layout).visibility)
    }

    @Test
    fun theResultPageIsBuiltAgainAfterARotation() {
        InstallerHost.installPackage(app, "com.example.turned", 3, "1.2", "apps")
        val intent = Intent(app, InstallFinishActivity::class.java)
            .setData(Uri.parse("appdetail://details?pkgName=com.example.turned&appName=Turned"))
        // The controller is kept so the same activity can be recreated.
        val controller = Robolectric.buildActivity(InstallFinishActivity::class.java, intent).setup()
        InstallerHost.settleUntil({ viewModel(controller.get())?.recommendLoadedLive?.value == true }, 10000)

        // the kept view model already holds the result when the new page binds to it
        controller.recreate()
        val activity = controller.get()
        // Waits until the recreated page has built its layout again.
        InstallerHost.settleUntil({ activity.findViewById<View>(R.id.layout_install_success) != null }, 10000)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_install_success).visibility)
        assertEquals("Installed", activity.findViewById<TextView>(R.id.process_finish_title).text.toString())
    }

    @Test
    fun withoutRecommendationsThePageHasNoCards() {
        // the stand-in server holds no cards for com.example.nocards
        InstallerHost.installPackage(app, "com.example.nocards", 3, "1.2", "apps")
        // The same URI-only start as above, for a package with no cards.
        val intent = Intent(app, InstallFinishActivity::class.java)
            .setData(Uri.parse("appdetail://details?pkgName=com.example.nocards&appName=NoCards"))
        val activity = Robolectric.buildActivity(InstallFinishActivity::class.java, intent).setup().get()
        InstallerHost.settleUntil({ viewModel(activity)?.recommendLoadedLive?.value == true }, 10000)

        val vm = viewModel(activity)!!
        // No card and simpleMktLive false leave the suggestion area hidden while the success
        // layout and bottom buttons still show.
        assertTrue(vm.cardLive.value == null)
        assertEquals(false, vm.simpleMktLive.value)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.suggest_a_scroll_layout).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_install_success).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_bottom_button).visibility)
    }
}
