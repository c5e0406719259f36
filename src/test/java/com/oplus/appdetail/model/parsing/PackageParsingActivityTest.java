/*
 * Robolectric tests that go from ChannelBarrageActivity to PackageParsingActivity. setUp registers
 * the install source app with InstallerHost. fromBarrage opens the barrage page, clicks its
 * dialog's positive button and returns the intent that page started. parse builds the parsing page
 * from that intent and waits until it starts another activity or shows a new dialog. Each test
 * builds an APK with InstallerHost.buildApk and checks either the guide intent's data or the
 * dialog shown.
 */
package com.oplus.appdetail.model.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oplus.appdetail.model.entrance.ChannelBarrageActivity;

import host.InstallerHost;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Second page: the older parsing page stages, parses and checks the APK, then the guide or a dialog. */
@RunWith(RobolectricTestRunner.class)
public class PackageParsingActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new application, so the host setup and the source install
        // are repeated before every test.
        InstallerHost.setUp(app);
        // the install source is an installed app
        InstallerHost.installPackage(app, "com.example.market", 1, "1.0", "apps");
    }

    /** The barrage page's "continue" with the op mode allowed: the intent it starts the parsing page with. */
    private Intent fromBarrage(File apk, String trackId) {
        // The op mode given is MODE_ALLOWED, and the caller package is the source app installed in
        // setUp.
        Intent intent = new Intent(app, ChannelBarrageActivity.class)
                .setData(Uri.fromFile(apk.getAbsoluteFile()))
                .putExtra("installTrackId", trackId)
                .putExtra("oplus_extra_pkg_name", "com.example.market")
                .putExtra("oplus_extra_app_op_mode", AppOpsManager.MODE_ALLOWED)
                .putExtra("barrageType", 1);
        Robolectric.buildActivity(ChannelBarrageActivity.class, intent).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent from the application's queue, so parse later
        // sees only activities started after this point.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageParsingActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the parsing page and waits until it has started the guide or shown a dialog. */
    private PackageParsingActivity parse(Intent intent) throws Exception {
        // The latest dialog is saved first, so a dialog left from the barrage page does not end
        // the wait; only a different latest dialog does.
        Dialog before = ShadowDialog.getLatestDialog();
        PackageParsingActivity activity = Robolectric.buildActivity(PackageParsingActivity.class, intent).setup().get();
        // peek leaves the started intent in the queue, so the test can take it afterwards with
        // getNextStartedActivity; the wait gives up after 15000 ms.
        InstallerHost.settleUntil(() -> shadowOf(app).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() != before, 15000);
        return activity;
    }

    @Test
    public void barrageThenParsingStartsTheGuide() throws Exception {
        File apk = InstallerHost.buildApk("com.example.tiny", 3, "1.2", "Tiny App");
        parse(fromBarrage(apk, "t5b1"));
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertNotNull(guide);
        assertEquals("com.oplus.appdetail.model.guide.ui.InstallGuideActivity", guide.getComponent().getClassName());
        // FORWARD_RESULT must be set, so the guide's answer goes to whoever started the parsing
        // page.
        assertTrue((guide.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // The track id given to the barrage page must reach the guide unchanged.
        assertEquals("t5b1", guide.getStringExtra("installTrackId"));
        // what the parse found travels in the guide's data: package, label, version, staged file
        Uri data = guide.getData();
        assertEquals("com.example.tiny", data.getQueryParameter("pkgName"));
        assertEquals("Tiny App", data.getQueryParameter("appName"));
        assertEquals("3", data.getQueryParameter("appVersionCode"));
        assertEquals("1.2", data.getQueryParameter("appVersionName"));
        assertEquals("com.example.market", data.getQueryParameter("channelPkg"));
        String staged = guide.getStringExtra("appFilePath");
        assertNotNull(staged);
        assertTrue(new File(staged).isFile());
        // The staged file must exist, and mPackageUri must be the file Uri of that same path.
        assertEquals(Uri.fromFile(new File(staged)).toString(), data.getQueryParameter("mPackageUri"));
    }

    @Test
    public void newerInstalledVersionShowsTheVersionDialog() throws Exception {
        // Version 5 is already installed and the APK is version 3, so the parse finds an older
        // APK; the title names the installed version name, "2.0".
        InstallerHost.installPackage(app, "com.example.tiny", 5, "2.0", "apps");
        File apk = InstallerHost.buildApk("com.example.tiny", 3, "1.2", "Tiny App");
        PackageParsingActivity activity = parse(fromBarrage(apk, "t5b2"));
        // Null means no guide was started while the dialog is showing.
        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("A newer version of Tiny App(2.0) is installed", title.getText().toString());
        // "cancel" ends the page with the cancel result
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // The negative button finishes the page with 200, the same cancel code the guide uses.
        assertEquals(200, shadowOf(activity).getResultCode());
    }

    @Test
    public void apkWithOnly32BitCodeShowsThe32BitDialog() throws Exception {
        // The only ABI given is armeabi-v7a, so the APK has no 64-bit code.
        File apk = InstallerHost.buildApk("com.example.old32", 4, "0.9", "Old App", "armeabi-v7a");
        parse(fromBarrage(apk, "t5b3"));
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("This app cannot be installed", title.getText().toString());
        ListView list = dialog.getListView();
        // The dialog lists two choices, and the first one is the support entry.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Contact support", list.getAdapter().getItem(0).toString());
    }
}
