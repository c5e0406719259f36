/*
 * Drives PackageParsingV2Activity end to end on an APK built in setUp, with version code 3,
 * version name "1.2" and label "Tiny App". The start helper launches the activity with the APK's
 * file URI, a track id and caller extras. It then waits until the ParsingViewModel publishes a
 * state. One test reads the parse output and the guide intent the activity started. The other
 * installs a newer copy of the package first and checks the version dialog that replaces the
 * guide.
 */
package com.oplus.appdetail.modelv2.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.installer.ParsingResult;

import host.InstallerHost;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Stage, parse and check an APK, then the guide or the dialog its check calls for. */
@RunWith(RobolectricTestRunner.class)
public class PackageParsingV2ActivityTest {
    private Application app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Called before the APK is built, on the same application the activities and
        // InstallerHost.installPackage later use.
        InstallerHost.setUp(app);
        apk = InstallerHost.buildApk("com.example.tiny", 3, "1.2", "Tiny App");
    }

    private PackageParsingV2Activity start(String trackId) throws Exception {
        // The track id put here is expected back on the intent that starts the guide activity, so
        // the activity must pass it along.
        Intent intent = new Intent(app, PackageParsingV2Activity.class)
                .putExtra("srcPackageUri", Uri.fromFile(apk.getAbsoluteFile()))
                .putExtra("installTrackId", trackId)
                .putExtra("appDetailLaunchCaller", "com.android.packageinstaller")
                .putExtra("oplus_extra_pkg_name", "com.android.packageinstaller");
        // setup() drives create, start and resume, which starts the staging and parsing.
        PackageParsingV2Activity activity = Robolectric.buildActivity(PackageParsingV2Activity.class, intent).setup().get();
        // staging, parsing, then the guide and experiment requests (no server here: they fail fast)
        ParsingViewModel vm = new ViewModelProvider(activity).get(ParsingViewModel.class);
        // Waits up to 15000 ms for the first non-null state value.
        InstallerHost.settleUntil(() -> vm.getState().getValue() != null, 15000);
        return activity;
    }

    @Test
    public void parsesAndStartsTheGuide() throws Exception {
        PackageParsingV2Activity activity = start("t5");
        ParsingViewModel vm = new ViewModelProvider(activity).get(ParsingViewModel.class);
        ParsingResult parsed = vm.getParseResult();
        assertNotNull(parsed);
        assertEquals("com.example.tiny", parsed.getApkInfo().getPackageName());
        assertEquals("Tiny App", parsed.getApkInfo().getAppLabel());
        // The version code is held as text, so the comparison is with the string "3".
        assertEquals("3", parsed.getApkInfo().getVersionCode());
        assertEquals("1.2", parsed.getApkInfo().getVersionName());
        // Two ParsingResult types are in play: the imported app.installer one is the parse output,
        // and the fully qualified one is the view model's state. The full name keeps them apart.
        assertTrue(vm.getState().getValue() instanceof com.oplus.appdetail.modelv2.parsing.ParsingResult.ParsingSafeComplete);
        // getNextStartedActivity removes the intent from the shadow application's queue as it
        // returns it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.oplus.appdetail.model.guide.ui.InstallGuideActivity", next.getComponent().getClassName());
        assertEquals("t5", next.getStringExtra("installTrackId"));
    }

    @Test
    public void newerInstalledVersionShowsTheVersionDialog() throws Exception {
        // Installs version code 5, name "2.0", which is newer than the APK's code 3, so the check
        // shows a dialog and not the guide.
        InstallerHost.installPackage(app, "com.example.tiny", 5, "2.0", "apps");
        start("t5b");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The title is read from appcompat's alertTitle view and joins the APK's label with the
        // installed version name.
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("A newer version of Tiny App(2.0) is installed", title.getText().toString());
    }
}
