/*
 * Drives UninstallPackageActivity end to end. setUp starts StubServer, prepares InstallerHost on
 * the application, turns on a global setting and installs the system settings package that the
 * start intent names as the caller. start(pkg) builds the activity with a package: URI and settles
 * pending work. pressButton clicks the page's single button, which in turn triggers uninstalling,
 * closing or asking, depending on the page state. Assertions read the visible text through
 * texts(), the view model's retain info and page state, the package manager and the activity
 * result. tearDown clears the two global package lists that tests may write.
 */
package com.oplus.appdetail.model.uninstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.installer.RetainResult;
import app.uninstall.state.AppRetainInfo;
import app.uninstall.state.UninstallDone;
import app.uninstall.state.UninstallFailed;

import com.oplus.appdetail.model.uninstall.viewmodel.UninstallViewModel;

import host.InstallerHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Uninstall an app from UninstallPackageActivity (data package:<pkg>): retain info through
 * the installer service stand-in, recommendations from the stand-in server, the uninstall through
 * the installer service and its commit broadcast, the success page and the activity result.
 */
@RunWith(RobolectricTestRunner.class)
public class UninstallPackageActivityTest {
    /**
     * The app that installSample builds and installs; LABEL must appear as text on the page.
     */
    private static final String PKG = "com.example.sample";
    private static final String LABEL = "Sample Notes";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        InstallerHost.setUp(app);
        // recommendations are asked for only where the installer reports the prescan switch on
        Settings.Global.putInt(app.getContentResolver(), "oplus_customize_apk_prescan_switch", 1);
        // the system settings app, which starts the page
        InstallerHost.installPackage(app, "com.android.settings", 35, "15", "platform");
    }

    /** The user presses the page's button (a moment after the last press: presses are debounced). */
    private static void pressButton(UninstallPackageActivity activity) throws Exception {
        // Moving the main-looper clock on by one second puts this press past the debounce window
        // of any earlier press; settle then lets the work it starts finish.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(com.oplus.appdetail.R.id.btn_uninstall).performClick();
        InstallerHost.settle();
    }

    @After
    public void tearDown() {
        // Putting null clears values that a test wrote, so a retain or clone entry cannot affect
        // the next test.
        Settings.Global.putString(app.getContentResolver(), "uninstall_retain_packages", null);
        Settings.Global.putString(app.getContentResolver(), "app_clone_packages", null);
    }

    /** The market (recent enough for the clean-up card) and the phone manager's clean service. */
    private void installMarketAndPhoneManager() throws Exception {
        InstallerHost.installPackage(app, "com.heytap.market", 100800, "10.8", "apps");
        Intent clean = new Intent("oplus.intent.action.clear.CLEAN_ABILITY").setPackage("com.coloros.phonemanager");
        ComponentName service = new ComponentName("com.coloros.phonemanager", "com.coloros.phonemanager.CleanService");
        // Registering the service together with a filter for the clean action makes an intent with
        // that action and package resolve to this service.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(clean.getAction()));
    }

    private File installSample() throws Exception {
        // The built APK is at version 3; its file length is later compared with the shown size and
        // with the retain info's total size.
        File apk = InstallerHost.buildApk(PKG, 3, "3.0", LABEL);
        assertTrue(InstallerHost.installThroughInstaller(apk));
        // getPackageInfo throws NameNotFoundException if the install did not register the package,
        // which fails the test during setup.
        app.getPackageManager().getPackageInfo(PKG, 0);
        return apk;
    }

    private ActivityController<UninstallPackageActivity> start(String pkg) throws Exception {
        // The data URI carries the package to uninstall, and the extra names the settings package
        // installed in setUp as the caller.
        Intent intent = new Intent(app, UninstallPackageActivity.class)
                .setData(Uri.parse("package:" + pkg))
                .putExtra("oplus_extra_pkg_name", "com.android.settings");
        ActivityController<UninstallPackageActivity> controller =
                Robolectric.buildActivity(UninstallPackageActivity.class, intent).setup();
        // Runs the work started while the activity was set up, so that the retain info is already
        // available when the test reads it.
        InstallerHost.settle();
        return controller;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Views that are not visible are skipped along with all their children, and empty texts
        // are left out, so the list holds only text a user could see.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static UninstallViewModel viewModel(UninstallPackageActivity activity) {
        // With the activity as owner, ViewModelProvider returns the activity's existing instance,
        // so the test reads the same state the page renders.
        return new ViewModelProvider(activity).get(UninstallViewModel.class);
    }

    @Test
    public void uninstallsTheAppAndShowsTheResultPage() throws Exception {
        installMarketAndPhoneManager();
        File apk = installSample();
        ActivityController<UninstallPackageActivity> controller = start(PKG);
        UninstallPackageActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();

        List<String> page = texts(root);
        assertTrue(page.toString(), page.contains(LABEL));
        // the page writes the size the app's way (binary units, no space)
        String size = com.nearme.common.util.StringResourceUtil.getSizeStringEx(apk.length());
        assertTrue(page + " lacks " + size, page.contains(size));
        // nothing configured for the package: no retain prompt, the default wording
        AppRetainInfo retain = viewModel(activity).getRetainInfo().getValue();
        assertNotNull(retain);
        assertEquals("", retain.getRetainDialogMsg());
        assertEquals(app.getString(com.oplus.appdetail.R.string.uninstall_name_default), retain.getBottomRetainHint());
        // With nothing configured, the total size reported equals the APK file length.
        assertEquals(apk.length(), retain.getAppTotalSize());

        pressButton(activity);

        // The try block turns getPackageInfo around: reaching the throw means the package is still
        // there, while the expected exception lets the test go on.
        try {
            app.getPackageManager().getPackageInfo(PKG, 0);
            throw new AssertionError(PKG + " still installed");
        } catch (PackageManager.NameNotFoundException expected) {
            // the installer service removed it
        }
        assertTrue(viewModel(activity).getPageState().getValue() instanceof UninstallDone);
        List<String> done = texts(root);
        assertTrue(done.toString(), done.contains(app.getString(com.oplus.appdetail.R.string.uninstall_done)));
        // recommendations from the server: the clean-up card names the removed package
        assertTrue(done.toString(), done.contains("Clean up leftovers"));
        assertTrue(done.toString(), done.contains("Free the space " + PKG + " left behind"));
        // and the app list card the card inflater put on the page
        assertTrue(done.toString(), done.contains("Weather") && done.contains("Maps"));
        // The recommendation cards above have to come from this request to the server.
        assertTrue(StubServer.get().getRequests().contains("GET /security/app-recommend/uninstall"));

        // "Done" closes the page with the normal result
        pressButton(activity);
        // The second press on the done page finishes the activity with result code 100.
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
    }

    @Test
    public void retainInfoFromTheInstallerIsAskedBeforeUninstalling() throws Exception {
        installSample();
        // The package is listed in the global retain list and given a message under
        // uninstall_retain_info_ plus the package name; the test expects this message as the
        // retain dialog text.
        Settings.Global.putString(app.getContentResolver(), "uninstall_retain_packages", PKG);
        Settings.Global.putString(app.getContentResolver(), "uninstall_retain_info_" + PKG, "Keep your notes?");
        UninstallPackageActivity activity = start(PKG).get();
        AppRetainInfo retain = viewModel(activity).getRetainInfo().getValue();
        assertEquals("Keep your notes?", retain.getRetainDialogMsg());

        pressButton(activity);
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // cancelling keeps the app and leaves the page
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        InstallerHost.settle();
        assertTrue(activity.isFinishing());
        // No exception is thrown here, so the package is still installed after the cancel.
        app.getPackageManager().getPackageInfo(PKG, 0);
    }

    @Test
    public void minorsModeAsksAParentFirst() throws Exception {
        installSample();
        // Turned back to 0 in the finally block, so a failed assertion cannot leave later tests in
        // minors mode.
        Settings.Secure.putInt(app.getContentResolver(), "minor_mode", 1);
        try {
            UninstallPackageActivity activity = start(PKG).get();
            pressButton(activity);
            androidx.appcompat.app.AlertDialog dialog =
                    (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            // The positive button is expected to start the verify activity for result with request
            // code 999, and the package stays installed until the result arrives.
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            InstallerHost.settle();
            org.robolectric.shadows.ShadowActivity.IntentForResult verify =
                    shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull(verify);
            assertEquals(999, verify.requestCode);
            app.getPackageManager().getPackageInfo(PKG, 0);
            // the parent verified: the uninstall goes on
            shadowOf(activity).receiveResult(verify.intent, 100,
                    new Intent().putExtra("key_authentication_type", 1));
            InstallerHost.settle();
            assertTrue(viewModel(activity).getPageState().getValue() instanceof UninstallDone);
            try {
                app.getPackageManager().getPackageInfo(PKG, 0);
                throw new AssertionError(PKG + " still installed");
            } catch (PackageManager.NameNotFoundException expected) {
                // removed after the verification
            }
        } finally {
            Settings.Secure.putInt(app.getContentResolver(), "minor_mode", 0);
        }
    }

    @Test
    public void retainResultBranches() throws Exception {
        installSample();
        UninstallPackageActivity activity = start(PKG).get();
        UninstallViewModel vm = viewModel(activity);
        // a cloned app
        vm.handleRetainResult(new RetainResult(false, true, "", "0", 7L));
        // handleRetainResult is called directly instead of going through the installer, and settle
        // lets the posted update reach getRetainInfo before it is read.
        InstallerHost.settle();
        assertEquals(app.getString(com.oplus.appdetail.R.string.uninstall_name_clone), vm.getRetainInfo().getValue().getBottomRetainHint());
        // The last argument of the result, 7, comes back as the total size.
        assertEquals(7L, vm.getRetainInfo().getValue().getAppTotalSize());
        // the app's own retain text wins and is asked before uninstalling
        vm.handleRetainResult(new RetainResult(true, false, "Keep data?", "0", 9L));
        InstallerHost.settle();
        // This second result replaces the first, so the hint goes back to the default wording
        // while the app's own message becomes the dialog text.
        assertEquals(app.getString(com.oplus.appdetail.R.string.uninstall_name_default), vm.getRetainInfo().getValue().getBottomRetainHint());
        assertEquals("Keep data?", vm.getRetainInfo().getValue().getRetainDialogMsg());
        // no recommendations without the switch: closing stays enabled
        assertEquals(Boolean.TRUE, vm.getCloseEnabled().getValue());
    }

    @Test
    public void packageOtherAppsRelyOnGetsAWarning() throws Exception {
        // The expected warning is uninstall_popup_whitelist formatted with the package name, so
        // installing this package is all the test needs to set up.
        InstallerHost.installPackage(app, "com.google.android.webview", 1, "1.0", "apps");
        UninstallPackageActivity activity = start("com.google.android.webview").get();
        assertEquals(app.getString(com.oplus.appdetail.R.string.uninstall_popup_whitelist, "com.google.android.webview"),
                viewModel(activity).getRetainInfo().getValue().getRetainDialogMsg());
    }

    @Test
    public void packageNotInstalledEndsInTheFailurePage() throws Exception {
        // This package was never installed, so pressing the button has to end in UninstallFailed,
        // with the page still open.
        UninstallPackageActivity activity = start("com.example.absent").get();
        pressButton(activity);
        Object state = viewModel(activity).getPageState().getValue();
        assertTrue(String.valueOf(state), state instanceof UninstallFailed);
        List<String> page = texts(activity.getWindow().getDecorView());
        assertTrue(page.toString(), page.contains(app.getString(com.oplus.appdetail.R.string.uninstall_failed)));
        assertFalse(activity.isFinishing());
        // the button now closes the page
        pressButton(activity);
        // On the failure page the same button closes the activity with result code 100.
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutTheInstallerServiceTheResultIsAServiceError() throws Exception {
        installSample();
        // After the reset, the page has to bind the installer service named below, and Robolectric
        // is told to refuse that bind.
        InstallerHost.resetInstallManager();
        // the host offers no installer service: binding it fails
        shadowOf(app).declareComponentUnbindable(new ComponentName("com.android.packageinstaller",
                "com.android.packageinstaller.oplus.service.AppInstallerService"));
        UninstallPackageActivity activity = start(PKG).get();
        pressButton(activity);
        // Up to 8 settle rounds, stopping once the activity finishes, because the failed bind may
        // take several rounds of work to reach the result; the expected result code is 404.
        for (int i = 0; i < 8; i++) {
            InstallerHost.settle();
            if (activity.isFinishing()) {
                break;
            }
        }
        assertTrue(activity.isFinishing());
        assertEquals(404, shadowOf(activity).getResultCode());
    }
}
