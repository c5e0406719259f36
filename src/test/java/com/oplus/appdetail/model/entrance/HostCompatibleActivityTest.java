/*
 * Drives HostCompatibleActivity through its three outcomes (forward to parsing, send to the grant
 * page, refuse) and calls AppDetailInterceptor's caller check directly. setUp registers the
 * platform installer package and one other package through InstallerHost, so both resolve as
 * installed callers. start() builds the launch intent with an APK file URI, the channel package
 * and an app-op mode, sets the calling package, and returns the activity after its full setup
 * lifecycle. Each test then reads the next intent started on the application shadow, or the
 * activity's result code when nothing was started.
 */
package com.oplus.appdetail.model.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import app.caller.AppDetailInterceptor;
import com.oplus.appdetail.model.grant.InstallGrantActivity;
import com.oplus.appdetail.modelv2.parsing.PackageParsingV2Activity;

import host.InstallerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** An install request from the platform installer is checked and forwarded. */
@RunWith(RobolectricTestRunner.class)
public class HostCompatibleActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        InstallerHost.setUp(app);
        InstallerHost.installPackage(app, "com.android.packageinstaller", 1, "1", "platform");
        InstallerHost.installPackage(app, "com.example.other", 1, "1", "other");
    }

    private HostCompatibleActivity start(String caller, String channel, int opMode) {
        Intent intent = new Intent(app, HostCompatibleActivity.class)
                .setData(Uri.parse("file:///sdcard/tiny.apk"))
                .putExtra("oplus_extra_pkg_name", channel)
                .putExtra("oplus_extra_app_op_mode", opMode);
        ActivityController<HostCompatibleActivity> c = Robolectric.buildActivity(HostCompatibleActivity.class, intent);
        // The calling package has to be on the shadow before setup(), because the activity has
        // already decided and finished by the time setup() returns, as the checks right after
        // start() show.
        shadowOf(c.get()).setCallingPackage(caller);
        return c.setup().get();
    }

    @Test
    public void trustedCallerIsForwardedToParsing() {
        HostCompatibleActivity activity = start("com.android.packageinstaller", "com.android.packageinstaller", AppOpsManager.MODE_DEFAULT);
        // getNextStartedActivity hands out each started intent once, oldest first, and returns
        // null when none is queued.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PackageParsingV2Activity.class.getName(), next.getComponent().getClassName());
        // FORWARD_RESULT makes the parsing page's result go back to the original caller rather
        // than to this activity, which finishes at once.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertEquals(Uri.parse("file:///sdcard/tiny.apk"), next.getParcelableExtra("srcPackageUri"));
        // The APK URI is moved from the intent data into the srcPackageUri extra, so the data
        // field is expected to be empty.
        assertNull(next.getData());
        assertEquals("com.android.packageinstaller", next.getStringExtra("appDetailLaunchCaller"));
        // The track id is produced by the activity, not passed in, so only its presence is
        // checked.
        assertNotNull(next.getStringExtra("installTrackId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void channelWithoutInstallRightGoesToGrant() {
        // Same caller and mode as the forwarded case, but the channel is a package setUp never
        // installed, so the request goes to the grant page instead.
        start("com.android.packageinstaller", "com.example.market", AppOpsManager.MODE_DEFAULT);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallGrantActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void otherCallerGetsCancel() {
        // Even with MODE_ALLOWED, a caller other than the platform installer gets nothing started
        // and a result code of 200.
        HostCompatibleActivity activity = start("com.example.other", "com.android.packageinstaller", AppOpsManager.MODE_ALLOWED);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(200, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callerCheckBranches() {
        // signed like "android", signed otherwise, not installed, empty, this app itself
        assertTrue(AppDetailInterceptor.isSameSignatureAsLauncher("com.android.packageinstaller"));
        assertTrue(!AppDetailInterceptor.isSameSignatureAsLauncher("com.example.other"));
        assertTrue(!AppDetailInterceptor.isSameSignatureAsLauncher("com.example.missing"));
        assertTrue(!AppDetailInterceptor.isSameSignatureAsLauncher(""));
        // The app's own package passes the check as well.
        assertTrue(AppDetailInterceptor.isSameSignatureAsLauncher(app.getPackageName()));
    }
}
