/*
 * Walks one built APK through the installer's binder interface in order. Staging copies it,
 * parsing reads back its manifest values, and the risk check reports on its ABI. Install and
 * uninstall are checked against the package manager.
 */
package com.android.packageinstaller.oplus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.android.packageinstaller.oplus.aidl.IAppInstaller;
import com.android.packageinstaller.oplus.aidl.IAppInstallerClient;

import host.InstallerHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The installer service stand-in: stage, parse, install (commit status), uninstall. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallerServiceTest {

    @Test
    public void stagesParsesInstallsAndUninstalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // InstallerHost is set up before the APK is built and before the service is created.
        InstallerHost.setUp(app);
        // The version code 3, the version name and the label given here are what the parse and
        // install assertions expect back.
        File apk = InstallerHost.buildApk("com.example.tiny", 3, "1.2", "Tiny App", "armeabi-v7a");
        // asInterface on a binder from onBind in the same process returns the service object
        // itself, so the calls below run synchronously on this thread.
        IAppInstaller installer = IAppInstaller.Stub.asInterface(
                Robolectric.buildService(AppInstallerService.class).create().get().onBind(null));
        // The one-element array lets the callback hand out the staged bundle; it is read right
        // after the call, which relies on that synchronous delivery.
        final Bundle[] staged = new Bundle[1];
        installer.installStaging(Uri.fromFile(apk), new IAppInstallerClient.Stub() {
            @Override
            public void onStagingFinished(boolean status, Bundle bundle) {
                staged[0] = bundle;
            }
        });
        String path = staged[0].getString("apkPath");
        assertTrue(new File(path).exists());
        Bundle info = installer.parsePackage(path);
        assertEquals("Tiny App", info.getString("appLabel"));
        assertEquals("com.example.tiny", info.getString("packageName"));
        assertEquals(3L, info.getLong("versionCode"));
        assertEquals("1.2", info.getString("versionName"));
        assertEquals(apk.length(), info.getLong("apkSize"));
        assertEquals(0, installer.checkApkRiskInfo(path).getInt("is64Bit"));   // 32-bit libs only
        assertTrue(installer.installApp(path, null, new Bundle()));
        assertEquals(3L, app.getPackageManager().getPackageInfo("com.example.tiny", 0).getLongVersionCode());
        assertEquals(1, installer.uninstallApp("com.example.tiny", null, new Bundle()));
        // Asking for the removed package must throw NameNotFoundException; getting package info
        // back fails the test.
        try {
            app.getPackageManager().getPackageInfo("com.example.tiny", 0);
            throw new AssertionError("still installed");
        } catch (PackageManager.NameNotFoundException expected) {
            // removed
        }
    }
}
