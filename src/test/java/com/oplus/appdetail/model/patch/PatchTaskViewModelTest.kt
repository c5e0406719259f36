/*
 * Tests PatchTaskViewModel's patch job on its own and when started from the scanning guide. setUp
 * skips the tests unless the shared folder exists or can be made, then starts StubServer, reports
 * mounted storage with free space, registers InstallerHost's installer service and sets a
 * connected Wi-Fi network. runJob gives the view model an ExtJumpParam and a GuideResult that
 * names a patch, starts the job and polls until getTimeoutMillis is no longer positive. Results
 * are read from CdoStatManager's stats for the track id and from the package_ files in patchDir.
 * The guide test reads the install task's diff path through reflection.
 */
package com.oplus.appdetail.model.patch

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.stat.CdoStatManager
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import java.io.File
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.toList
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import stubserver.StubServer

/**
 * From the guide's result the patch job digests the APK being installed, asks the stand-in
 * server (GET /security/patch/obit) for a patch for that digest, downloads it (Range requests) and
 * merges it; the merged file is the new APK. With a broken patch the merge fails, no merged file is
 * kept and the original APK stays the one to install.
 */
@RunWith(RobolectricTestRunner::class)
class PatchTaskViewModelTest {

    /**
     * The folder where merged APKs named package_* are looked for after each job.
     */
    private val patchDir = File("/data/oplus/common/user/0/com.oplus.appdetail")

    @Before
    fun setUp() {
        // the device's shared folder the job writes merged APKs to
        assumeTrue("needs /data/oplus/common/user/0", File("/data/oplus/common/user/0").let { it.isDirectory || it.mkdirs() })
        StubServer.start()
        // the download engine's storage condition
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Total, free and available blocks are each set to 1,000,000 for both the external storage
        // and the app's files folder, so a storage check finds space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000)
        ShadowStatFs.registerStats(AppUtil.getAppContext().filesDir, 1_000_000, 1_000_000, 1_000_000)
        // The job's log lines go to standard output, next to the printed stats and requests.
        ShadowLog.stream = System.out
        // the installer service the merged APK is handed to (AppInstallManager.reCreateSession)
        host.InstallerHost.registerInstallerService(AppUtil.getAppContext() as android.app.Application)
        val cm = AppUtil.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active network is a connected Wi-Fi network, so any connectivity check the download
        // makes passes.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    @After
    fun tearDown() {
        StubServer.stop()
    }

    private fun runJob(pkg: String, trackId: String): Pair<File, File> {
        // Both paths come from the package name: the -1 file is the APK being installed, and the
        // -2 file is what the merge must produce.
        val oldApk = File("target/patch/$pkg-1.apk").absoluteFile
        val newApk = File("target/patch/$pkg-2.apk").absoluteFile
        host.PatchHost.prepare()
        val intent = Intent().setData(Uri.parse("appdetail://details?pkgName=$pkg&appVersionCode=2"))
            .putExtra("installTrackId", trackId)
            .putExtra("appFilePath", oldApk.path)
        val param = ExtJumpParam(intent, null)
        // appFilePath is set on the param itself as well as given as an intent extra.
        param.appFilePath = oldApk.path
        val result = GuideResult().apply {
            patchObit = "1"
            patchDigest = "digest_v2"
            // patchTimeout is 60000, the same 60 s that the wait loop below allows.
            patchTimeout = "60000"
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // ViewModelProvider returns the same instance for the same activity and class, and the
        // param is set on it before startPatch runs.
        val vm = androidx.lifecycle.ViewModelProvider(activity).get(PatchTaskViewModel::class.java)
        vm.setExtJumpParam(param)
        PatchTaskViewModel.startPatch(activity, result)
        val deadline = System.currentTimeMillis() + 60_000
        // The loop stops once getTimeoutMillis is no longer positive or after 60 s of wall time;
        // it asserts nothing, so failures only show in the checks that follow.
        Thread.sleep(200)
        while (vm.getTimeoutMillis() > 0 && System.currentTimeMillis() < deadline) {
            // the query's listener answers on the main thread
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        println("$pkg stats: ${CdoStatManager.getCommonStatMapByTag(trackId)}")
        println("requests: ${StubServer.get().requests}")
        return oldApk to newApk
    }

    @Test
    fun patchMakesTheNewApkAndABrokenPatchKeepsTheOriginal() {
        val (_, newApk) = runJob("com.example.patchdemo", "track-patch-1")
        val stats = CdoStatManager.getCommonStatMapByTag("track-patch-1")
        // A good patch gives replace_status "0"; the broken one below gives "4".
        assertEquals("0", stats["replace_status"])
        val merged = patchDir.listFiles()!!.filter { it.name.startsWith("package_") }
        println("merged: ${merged.map { it.path + " " + it.length() }}")
        // Exactly one package_ file must exist, and its bytes must equal the expected -2 APK.
        assertEquals(1, merged.size)
        assertArrayEquals(newApk.readBytes(), merged[0].readBytes())
        assertTrue(StubServer.get().requests.contains("GET /security/patch/obit"))
        // Both the patch query and the patch file download must have reached the server.
        assertTrue(StubServer.get().requests.contains("GET /security/patch/file"))

        val (oldApk2, _) = runJob("com.example.patchbroken", "track-patch-2")
        val stats2 = CdoStatManager.getCommonStatMapByTag("track-patch-2")
        assertEquals("4", stats2["replace_status"])
        // After a failed merge the original APK is still in place as the file to install.
        assertTrue(oldApk2.isFile)
        // This also covers the file merged by the first run, so after the second run no non-empty
        // package_ file may remain in the folder.
        assertTrue(patchDir.listFiles()!!.none { it.name.startsWith("package_") && it.length() > 0 })
    }

    /**
     * From the guide: the scanning guide (InstallGuideActivity with the market installed)
     * gets a decision naming a patch for the APK being installed, starts the patch job, and the
     * merged APK is handed to the install task (AppInstallManager.reCreateSession), so it is the
     * file the install writes.
     */
    @Test
    fun scanGuideStartsThePatchJobAndTheInstallTakesTheMergedApk() {
        val app = AppUtil.getAppContext() as android.app.Application
        val pkg = "com.example.patchdemo"
        val trackId = "track-guide-patch"
        val oldApk = File("target/patch/$pkg-1.apk").absoluteFile
        val newApk = File("target/patch/$pkg-2.apk").absoluteFile
        host.PatchHost.prepare()
        // The market package makes the guide choose the scanning fragment, and the scan service
        // answers its scan.
        host.InstallerHost.installPackage(app, "com.heytap.market", 1, "1.0", null)
        host.ScanHost.registerScanService(app)
        val intent = Intent().setData(Uri.parse("appdetail://details?pkgName=$pkg&appVersionCode=2&appName=Demo" +
                "&channelPkg=com.example.browser&is64Bit=1&mPackageUri=" + Uri.encode(Uri.fromFile(oldApk).toString())))
            .putExtra("installTrackId", trackId)
            .putExtra("appFilePath", oldApk.path)
        // the parsing page has opened the install task and fetched the decision for this install
        com.oplus.appdetail.install.AppInstallManager.startInstallTask(Intent(intent), trackId, false)
        val param = ExtJumpParam(intent, null)
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        val preload = kotlinx.coroutines.GlobalScope.async(kotlinx.coroutines.Dispatchers.IO) {
            com.oplus.appdetail.model.guide.repository.netrequest.GuideRepository().loadDataFlow(
                com.oplus.appdetail.model.guide.repository.netrequest.GuideRequestParamHelper.transferToRequestParam(param),
                true, isPreload = true
            ).toList()
        }
        // This wait has no deadline; it idles the main looper until the preload's answer has been
        // delivered.
        while (!preload.isCompleted) {
            // the answer comes back through the main looper
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }

        val guide = Robolectric.buildActivity(
            com.oplus.appdetail.model.guide.ui.InstallGuideActivity::class.java, intent).setup().get()
        // installTasks is private, so reflection reads it from the AppInstallManager object; its
        // entries are keyed by track id.
        val tasks = com.oplus.appdetail.install.AppInstallManager::class.java.getDeclaredField("installTasks")
            .apply { isAccessible = true }.get(com.oplus.appdetail.install.AppInstallManager) as Map<*, *>
        val task = tasks[trackId] as com.oplus.appdetail.install.task.AppInstallTask
        val deadline = System.currentTimeMillis() + 60_000
        // apkDiffFilePath is set once the merged file is handed to the task; the wait gives up
        // after 60 s.
        while (task.apkDiffFilePath == null && System.currentTimeMillis() < deadline) {
            // the decision, the scan and the patch query answer through the main looper
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
        println("guide patch stats: ${CdoStatManager.getCommonStatMapByTag(trackId)}, diff=${task.apkDiffFilePath}")

        assertTrue(guide.supportFragmentManager.fragments.any {
            it is com.oplus.appdetail.modelv2.guide.fragment.EnhanceGuardFragment })
        assertEquals("0", CdoStatManager.getCommonStatMapByTag(trackId)["replace_status"])
        val merged = File(task.apkDiffFilePath!!)
        assertArrayEquals(newApk.readBytes(), merged.readBytes())
        // getTargetApkFile must return the merged path, which makes the merged APK the file the
        // install writes.
        assertEquals(merged.path, task.getTargetApkFile())
    }
}
