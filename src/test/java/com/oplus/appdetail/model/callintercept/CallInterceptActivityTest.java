/*
 * Builds a small APK with InstallerHost and starts CallInterceptActivity for it, with a source
 * package and MODE_ALLOWED, then settles pending work. If the APK's package is not installed, the
 * page shows a dialog. If versionCode 2 is already installed, the versionCode 3 APK is an update,
 * and the page starts PackageParsingV2Activity and finishes.
 */
package com.oplus.appdetail.model.callintercept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.oplus.appdetail.modelv2.parsing.PackageParsingV2Activity;

import host.InstallerHost;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A restricted install of a new app is blocked; an update routes on. */
@RunWith(RobolectricTestRunner.class)
public class CallInterceptActivityTest {
    private Application app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        InstallerHost.setUp(app);
        // Built before every test, so each test gets an APK for com.example.tiny at versionCode 3,
        // version name 1.2.
        apk = InstallerHost.buildApk("com.example.tiny", 3, "1.2", "Tiny App");
    }

    private CallInterceptActivity start() throws Exception {
        Intent intent = new Intent(app, CallInterceptActivity.class)
                .putExtra("srcPackageUri", Uri.fromFile(apk.getAbsoluteFile()))
                .putExtra("oplus_extra_pkg_name", "com.example.market")
                .putExtra("oplus_extra_app_op_mode", AppOpsManager.MODE_ALLOWED)
                .putExtra("installTrackId", "t3");
        CallInterceptActivity activity = Robolectric.buildActivity(CallInterceptActivity.class, intent).setup().get();
        // Settling lets posted parsing and checking work finish before the tests look at dialogs
        // or started activities.
        InstallerHost.settle();
        return activity;
    }

    @Test
    public void newAppIsBlocked() throws Exception {
        start();
        // getLatestDialog returns the most recent dialog shown anywhere, so the test expects this
        // start to be what showed it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void updateRoutesOn() throws Exception {
        // Installing versionCode 2 first makes the versionCode 3 APK an update of an existing app.
        InstallerHost.installPackage(app, "com.example.tiny", 2, "1.0", "apps");
        CallInterceptActivity activity = start();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageParsingV2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
