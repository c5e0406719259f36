/*
 * Opens the channel warning page with an APK file URI, an installed source package, an app-op mode
 * and a barrage type, then presses the dialog's buttons or list items and checks which page is
 * started next. With type 1 the dialog has positive and negative buttons; with type 2 it is a list
 * of three choices. Continuing starts the parsing page when the op mode is MODE_ALLOWED and the
 * grant page with MODE_DEFAULT, and the page starts the next one before it finishes. Cancelling
 * starts nothing and finishes with result code 200.
 */
package com.oplus.appdetail.model.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.oplus.appdetail.model.grant.InstallGrantActivity;

import host.InstallerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The channel warnings, then the older parsing page or the grant page. */
@RunWith(RobolectricTestRunner.class)
public class ChannelBarrageActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        InstallerHost.setUp(app);
        // the install source is an installed app
        InstallerHost.installPackage(app, "com.example.market", 1, "1.0", "apps");
    }

    /**
     * setup() runs create, start and resume, so the dialog is already showing when this returns;
     * the package extra names the source installed in setUp.
     */
    private ChannelBarrageActivity start(int barrageType, int opMode) {
        Intent intent = new Intent(app, ChannelBarrageActivity.class)
                .setData(Uri.parse("file:///sdcard/tiny.apk"))
                .putExtra("oplus_extra_pkg_name", "com.example.market")
                .putExtra("oplus_extra_app_op_mode", opMode)
                .putExtra("barrageType", barrageType);
        return Robolectric.buildActivity(ChannelBarrageActivity.class, intent).setup().get();
    }

    @Test
    public void riskWarningContinuesToParsingOrGrant() {
        start(1, AppOpsManager.MODE_ALLOWED);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper; idling it runs that work before the
        // started activity is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.oplus.appdetail.model.parsing.PackageParsingActivity", next.getComponent().getClassName());
        // The APK URI is handed on as srcPackageUri, and a track id is generated for the next
        // page.
        assertEquals(Uri.parse("file:///sdcard/tiny.apk"), next.getParcelableExtra("srcPackageUri"));
        assertNotNull(next.getStringExtra("installTrackId"));
        // FORWARD_RESULT passes this page's caller on, so the parsing page's result goes to the
        // original caller.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        // getNextStartedActivity already removed the earlier intent, so the next check sees only
        // the start from this second page.
        start(1, AppOpsManager.MODE_DEFAULT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // MODE_DEFAULT leads to the grant page instead of the parsing page.
        assertEquals(InstallGrantActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void continueStartsTheNextPageBeforeClosing() {
        ChannelBarrageActivity activity = start(1, AppOpsManager.MODE_ALLOWED);
        // a page that has closed has already answered its caller, so it has no result left to hand on
        boolean[] closedWhenStarting = new boolean[1];
        // Records isFinishing at the moment the next page starts; returning null lets the start go
        // through.
        Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                closedWhenStarting[0] = activity.isFinishing();
                return null;
            }
        };
        InstrumentationRegistry.getInstrumentation().addMonitor(monitor);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Removed so the monitor doesn't outlive this test.
        InstrumentationRegistry.getInstrumentation().removeMonitor(monitor);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // False here and true below shows the order: start the next page first, then finish.
        assertFalse(closedWhenStarting[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void riskWarningCancelGivesCancelResult() {
        ChannelBarrageActivity activity = start(1, AppOpsManager.MODE_ALLOWED);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        // 200 is the result this page sets on cancel, and no next page is started.
        assertEquals(200, shadowOf(activity).getResultCode());
    }

    @Test
    public void newChannelOffersThreeChoices() {
        start(2, AppOpsManager.MODE_ALLOWED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Type 2 shows a list of choices rather than buttons.
        assertEquals(3, list.getAdapter().getCount());
        // "Allow now"
        shadowOf(list).performItemClick(1);
        // Index 1 leads to the parsing page, as continuing does on type 1 with MODE_ALLOWED.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("com.oplus.appdetail.model.parsing.PackageParsingActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
