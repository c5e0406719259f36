/*
 * Opens InstallGrantActivity for a market package lacking the install right and presses the
 * positive or negative button of its AlertDialog. start() passes the channel package, its display
 * name, MODE_DEFAULT as the current op mode, an originating UID and a track id. After each click
 * InstallerHost.settle() lets posted work run before the next started intent, the app-op mode or
 * the result code is read.
 */
package com.oplus.appdetail.model.grant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.oplus.appdetail.modelv2.parsing.PackageParsingV2Activity;

import host.InstallerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The grant dialog sets the source's install mode through the installer service. */
@RunWith(RobolectricTestRunner.class)
public class InstallGrantActivityTest {
    /**
     * A fixed UID lets the test read the app-op back for the same uid and package pair the
     * activity was given.
     */
    private static final int UID = 10123;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        InstallerHost.setUp(app);
    }

    private InstallGrantActivity start() throws Exception {
        Intent intent = new Intent(app, InstallGrantActivity.class)
                .putExtra("oplus_extra_pkg_name", "com.example.market")
                .putExtra("oplus_extra_channel_name", "Example Market")
                .putExtra("oplus_extra_app_op_mode", AppOpsManager.MODE_DEFAULT)
                .putExtra(Intent.EXTRA_ORIGINATING_UID, UID)
                .putExtra("installTrackId", "t4");
        return Robolectric.buildActivity(InstallGrantActivity.class, intent).setup().get();
    }

    @Test
    public void allowGoesOnToParsing() throws Exception {
        start();
        // The latest dialog is the grant dialog shown during setup; the androidx AlertDialog cast
        // gives access to getButton.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        InstallerHost.settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageParsingV2Activity.class.getName(), next.getComponent().getClassName());
        // "1" on the forwarded intent marks that the user granted the install.
        assertEquals("1", next.getStringExtra("channel_permission_by_user"));
        // default mode: "allow this time" leaves the source's own right off (MODE_ERRORED)
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        assertEquals(AppOpsManager.MODE_ERRORED,
                appOps.unsafeCheckOpNoThrow("android:request_install_packages", UID, "com.example.market"));
    }

    @Test
    public void denyEndsWithClearResult() throws Exception {
        InstallGrantActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        InstallerHost.settle();
        // Denying starts nothing and finishes the activity with result code 401.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(401, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
