/*
 * Drives the upgrade flow end to end under Robolectric: each test sets the app's installed version
 * code, asks the UpgradeManager singleton to check, and waits until the recording callback has
 * logged the expected event. setUp prepares UpgradeHost, starts StubServer and attaches the
 * callback. tearDown detaches it and stops the server, so every test begins with a running server
 * and an empty event list. Assertions compare the recorded event strings, the latest toast text
 * and, after a download, the package installer's session count.
 */
package upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.oplus.appdetail.R;

import callback.ScanCallback;
import host.UpgradeHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The version check asks the update stand-in; a newer version held there is downloaded and
 * installed through the SDK's session install (InstallUtilPlatformP); "up to date" otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    /**
     * JUnit makes a new instance for each test, so this list only holds the events of the running
     * test.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Turns each callback into one string in events. Progress is only recorded at 100, so
     * intermediate percentages never appear in asserted lists such as "[start, result 1 51500]".
     */
    private final ScanCallback callback = new ScanCallback() {
        @Override public void onCheckStart() { events.add("start"); }
        @Override public void onCheckResult(int resultCode, int versionCode) { events.add("result " + resultCode + " " + versionCode); }
        @Override public void onCheckFailed() { events.add("failed"); }
        @Override public void onDownloadProgress(int progress) { if (progress == 100) events.add("progress 100"); }
        @Override public void onDownloadSuccess() { events.add("downloaded"); }
        @Override public void onDownloadFailed(int reason) { events.add("download failed " + reason); }
    };

    @Before
    public void setUp() throws Exception {
        UpgradeHost.prepare();
        StubServer.start();
        UpgradeManager.getInstance().setListener(callback);
    }

    @After
    public void tearDown() {
        // UpgradeManager is one shared instance that outlives this test object, so the listener is
        // detached here rather than left pointing at this instance's list.
        UpgradeManager.getInstance().clearListener();
        StubServer.stop();
    }

    /**
     * Reinstalls the app's own PackageInfo through the shadow package manager with the given long
     * version code; the tests rely on the check reading this value.
     */
    private static void setInstalledVersion(long versionCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.setLongVersionCode(versionCode);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Polls for at most 300 rounds, each idling the main looper and then sleeping 10 ms, which is
     * about 3 s plus idling time. On timeout it simply returns, so the assert that follows reports
     * the events seen so far.
     */
    private static void waitFor(List<String> events, String event) throws InterruptedException {
        for (int i = 0; i < 300 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted only in this test, because it is the only one that reaches installation.
        shadowOf(app).grantPermissions(Manifest.permission.INSTALL_PACKAGES);
        setInstalledVersion(51402);

        UpgradeManager.getInstance().checkUpgrade();
        // The installed 51402 is below the server's 51500, so the expected event is code 2 with
        // 51500. When the versions are equal, as in the test below, code 1 is expected.
        waitFor(events, "result 2 51500");
        assertTrue(events.toString(), events.contains("result 2 51500"));

        UpgradeManager.getInstance().startDownload();
        waitFor(events, "downloaded");
        assertTrue(events.toString(), events.contains("progress 100") && events.contains("downloaded"));
        assertEquals(app.getString(R.string.upgrade_download_done_toast), ShadowToast.getTextOfLatestToast());

        // installed through the platform's session installer (InstallUtilPlatformP.installViaPackageSession)
        shadowOf(Looper.getMainLooper()).idle();
        // The looper was idled first so that work posted to the main thread runs; exactly one
        // session must exist afterwards.
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        assertEquals(1, installer.getAllSessions().size());
    }

    @Test
    public void upToDateWhenServerHoldsNothingNewer() throws Exception {
        // Equal to the server's version, so the list must hold only start and result 1, with no
        // download events.
        setInstalledVersion(51500);
        UpgradeManager.getInstance().checkUpgrade();
        waitFor(events, "result 1 51500");
        assertEquals("[start, result 1 51500]", events.toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.upgrade_latest_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkFailsWhenServerIsDown() throws Exception {
        // Stopping the server before the check is what makes the check report failed; tearDown
        // calls stop again afterwards.
        StubServer.stop();
        UpgradeManager.getInstance().checkUpgrade();
        waitFor(events, "failed");
        assertEquals("[start, failed]", events.toString());
    }
}
