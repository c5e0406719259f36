/*
 * Checks the install service's caller gate through its AIDL binder. A caller is switched by
 * pointing the calling uid at an installed package's uid. Refused callers get a SecurityException,
 * and an accepted caller installs an APK that the parsing page staged earlier, then gets a result
 * bundle. setUp resets the host and binds a new service before every test, so no verified uid
 * carries over between tests. The trusted path needs its steps in order: the page must finish
 * parsing under track id "t11" before installApp is called with that same id.
 */
package com.oplus.appdetail.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.oplus.appdetail.IAppdetailInstall;
import com.oplus.appdetail.IInstallCallback;
import com.oplus.appdetail.modelv2.parsing.PackageParsingV2Activity;

import host.InstallerHost;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** A trusted app installs over AIDL; others are refused. */
@RunWith(RobolectricTestRunner.class)
public class AppdetailExternalInstallTest {
    private Application app;
    private IBinder binder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        InstallerHost.setUp(app);
        // The object onBind returns is the service's AIDL implementation, and the second test
        // reads its field "verifiedUids" by reflection, so this binder must be an
        // AppdetailExternalInstall instance.
        binder = Robolectric.buildService(AppdetailInstallService.class).create().get().onBind(new Intent());
    }

    private void callAs(String pkg) throws Exception {
        // ShadowBinder makes Binder.getCallingUid report this uid for the calls that follow. The
        // package must already be installed, or getApplicationInfo throws NameNotFoundException
        // before any call is made.
        ShadowBinder.setCallingUid(app.getPackageManager().getApplicationInfo(pkg, 0).uid);
    }

    /**
     * "installTrackId" must match the id the parsing page staged the APK under, and "pkgName"
     * names the package to install; the service reads only these two keys here.
     */
    private static Bundle args(String trackId, String pkg) {
        Bundle b = new Bundle();
        b.putString("installTrackId", trackId);
        b.putString("pkgName", pkg);
        return b;
    }

    @Test
    public void untrustedCallersAreRefused() throws Exception {
        IAppdetailInstall service = IAppdetailInstall.Stub.asInterface(binder);
        // Signed with the "other" key and absent from the allowed names, so the name check alone
        // should refuse it.
        InstallerHost.installPackage(app, "com.example.other", 1, "1", "other");
        callAs("com.example.other");
        try {
            // The callback is null because the refusal is expected to come before any callback
            // would be used.
            service.installApp(args("t", "com.example.tiny"), null);
            fail("not white-listed caller accepted");
        } catch (SecurityException expected) {
            // refused
        }
        // white-listed name, but not the browser's signing certificate
        InstallerHost.installPackage(app, "com.heytap.browser", 1, "1", "other");
        // The same package uid now carries an allowed name but the "other" certificate, so the
        // refusal must come from the signature check and not the name check.
        callAs("com.heytap.browser");
        try {
            service.getAppIcon(args("t", "com.example.tiny"));
            fail("wrong certificate accepted");
        } catch (SecurityException expected) {
            // refused
        }
    }

    @Test
    public void trustedCallerInstallsAndGetsResult() throws Exception {
        // The browser hands the APK to the parsing page, which stages and parses it under a track id.
        File apk = InstallerHost.buildApk("com.example.tiny", 3, "1.2", "Tiny App");
        Intent intent = new Intent(app, PackageParsingV2Activity.class)
                .putExtra("srcPackageUri", Uri.fromFile(apk.getAbsoluteFile()))
                .putExtra("installTrackId", "t11")
                .putExtra("oplus_extra_pkg_name", "com.heytap.browser");
        PackageParsingV2Activity page = Robolectric.buildActivity(PackageParsingV2Activity.class, intent).setup().get();
        com.oplus.appdetail.modelv2.parsing.ParsingViewModel vm =
                new androidx.lifecycle.ViewModelProvider(page).get(com.oplus.appdetail.modelv2.parsing.ParsingViewModel.class);
        // Waits up to 15 seconds for the view model to publish any state, which marks parsing as
        // done; installApp called before that would find nothing staged under "t11".
        InstallerHost.settleUntil(() -> vm.getState().getValue() != null, 15000);

        // Installed after parsing only so the uid exists for callAs; its certificate still does
        // not match, which is why the field below is set by hand.
        InstallerHost.installPackage(app, "com.heytap.browser", 1, "1", "other");
        callAs("com.heytap.browser");
        // The host cannot hold the browser maker's certificate, so the caller's uid is marked as
        // verified the way the service remembers a caller that passed its check.
        Field verified = AppdetailExternalInstall.class.getDeclaredField("verifiedUids");
        verified.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Integer, Boolean> uids = (Map<Integer, Boolean>) verified.get(binder);
        // With this uid already marked true, the certificate check passes for this caller without
        // the real certificate.
        uids.put(app.getPackageManager().getApplicationInfo("com.heytap.browser", 0).uid, true);

        IAppdetailInstall service = IAppdetailInstall.Stub.asInterface(binder);
        // A one-element array lets the anonymous callback store the bundle where the test can read
        // it.
        final Bundle[] result = new Bundle[1];
        service.installApp(args("t11", "com.example.tiny"), new IInstallCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) {
                result[0] = bundle;
            }
        });
        // At most 10 settle rounds, each about 60 x 15 ms of real sleep, so roughly 9 seconds
        // before the assertion gives up.
        for (int i = 0; i < 10 && result[0] == null; i++) {
            InstallerHost.settle();
        }
        assertNotNull(result[0]);
        // A resultCode of 0 is taken as success here, and version code 3 matches the APK built
        // above, which shows the new package really reached the package manager.
        assertEquals(0, result[0].getInt("resultCode"));
        assertEquals(3L, app.getPackageManager().getPackageInfo("com.example.tiny", 0).getLongVersionCode());
    }
}
