/*
 * Builds what the device offers the install code: a bound platform installer service, installed
 * packages with real signing certificates, and APK files. Keys and certificates come from keytool,
 * and APKs are packaged with aapt and signed with jarsigner, all under target/host and reused when
 * they already exist. setUp is the usual entry: it clears the app's install manager statics,
 * registers the installer service (whose install and uninstall go to Robolectric's package
 * manager), and installs the "android" package. The external tools run through run, which throws
 * with their output on a non-zero exit.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;

import com.android.packageinstaller.oplus.service.AppInstallerService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The host's side of the install entry: what the device offers the app.
 * <ul>
 * <li>the platform installer's service (stand-in stubs/.../AppInstallerService), registered so
 *     that a bind to com.android.packageinstaller/.oplus.service.AppInstallerService reaches it,
 *     with Robolectric's package manager as the place packages are installed into;</li>
 * <li>packages with signing certificates made by keytool (the platform package "android" and
 *     callers signed with the platform key or another key);</li>
 * <li>APK files built with aapt from a small manifest and signed with jarsigner.</li>
 * </ul>
 */
public final class InstallerHost {
    /**
     * aapt links each manifest against this framework resource APK through -I; the file has to
     * exist on the machine running the tests.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Relative to the working directory, so keys, certificates and APKs persist between runs and
     * are rebuilt only when deleted.
     */
    static final File DIR = new File("target/host");

    private InstallerHost() {
    }

    /** Registers the installer service stand-in for the app's bind. */
    public static void registerInstallerService(Application app) {
        // The action and component match what the app binds to; Robolectric returns the binder
        // only to a bind whose intent matches this one.
        Intent intent = new Intent("com.android.packageinstaller.appinstaller.service");
        intent.setComponent(new ComponentName("com.android.packageinstaller",
                "com.android.packageinstaller.oplus.service.AppInstallerService"));
        AppInstallerService service = Robolectric.buildService(AppInstallerService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        // Kept for installThroughInstaller, so this method has to run first or that call gets a
        // null binder.
        installerBinder = binder;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        AppInstallerService.setPackageHost(new AppInstallerService.PackageHost() {
            @Override
            public void install(PackageInfo info, File apk) {
                // The source paths point at the APK, so code that later reads sourceDir from the
                // package manager finds the file.
                info.applicationInfo.sourceDir = apk.getAbsolutePath();
                info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
                shadowOf(app.getPackageManager()).installPackage(info);
            }

            @Override
            public void uninstall(String packageName) {
                shadowOf(app.getPackageManager()).deletePackage(packageName);
            }
        });
    }

    /** the installer service stand-in's binder, once registered */
    static IBinder installerBinder;

    /**
     * Installs an APK file the way the platform installer does: through the installer service
     * stand-in (IAppInstaller.installApp), which parses it and installs it into the package manager.
     */
    public static boolean installThroughInstaller(File apk) throws Exception {
        // Forwards straight to the service's installApp with the APK path, null as the second
        // argument and an empty Bundle, and returns its boolean result.
        return com.android.packageinstaller.oplus.aidl.IAppInstaller.Stub.asInterface(installerBinder)
                .installApp(apk.getAbsolutePath(), null, new android.os.Bundle());
    }

    /**
     * Test hygiene: the app's install manager is a process-wide object and Robolectric keeps its
     * statics between the tests of one sandbox, so each test starts it unbound again.
     */
    public static void resetInstallManager() throws Exception {
        // The class and fields are looked up by name, so renaming them in the app makes this throw
        // ReflectiveOperationException.
        Class<?> manager = Class.forName("com.oplus.appdetail.install.AppInstallManager");
        java.lang.reflect.Field state = manager.getDeclaredField("serviceState");
        state.setAccessible(true);
        // Putting back the Unbound instance makes the next use of the manager bind again, this
        // time to the service registered for the current test.
        state.set(null, app.installer.Unbound.INSTANCE);
        for (String name : new String[] {"installReceiverRegistered", "uninstallReceiverRegistered"}) {
            java.lang.reflect.Field f = manager.getDeclaredField(name);
            // Both flags are cleared so the receivers are registered anew and not skipped as if
            // still in place from an earlier test.
            f.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicBoolean) f.get(null)).set(false);
        }
    }

    /** Host set-up shared by the tests: installer service, platform package, clean manager. */
    public static void setUp(Application app) throws Exception {
        // The reset comes first, so that no later step runs while the manager still holds state
        // from an earlier test.
        resetInstallManager();
        registerInstallerService(app);
        installPlatform(app);
    }

    /** Runs the main looper while background work (the app's IO coroutines) posts back. */
    public static void settle() throws Exception {
        // About 60 x 15 ms = 900 ms of real time, idling the main looper between sleeps so results
        // posted by background threads are run.
        for (int i = 0; i < 60; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(15);
        }
        // A last idle runs whatever was posted during the final sleep.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until [done] holds or [timeoutMs] passed (server requests, timeouts). */
    public static void settleUntil(java.util.function.BooleanSupplier done, long timeoutMs) throws Exception {
        // Wall-clock deadline. A timeout does not throw; after settle the method simply returns,
        // so callers must check the condition themselves.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        settle();
    }

    /** Installs the platform package "android", signed with the "platform" key. */
    public static void installPlatform(Application app) throws Exception {
        installPackage(app, "android", 35, "15", "platform");
    }

    /** Installs a package (no code) with version and the signing certificate of key [keyName]. */
    public static PackageInfo installPackage(Application app, String pkg, long versionCode, String versionName,
            String keyName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.setLongVersionCode(versionCode);
        info.versionName = versionName;
        // A null key name leaves signatures null, which gives a package with no certificate.
        info.signatures = keyName == null ? null : new Signature[] {new Signature(certificate(keyName))};
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        // The remainder lies in -8999..8999, so Math.abs never overflows and the uid falls in
        // 10000..18999; the same package name always gets the same uid across runs.
        ai.uid = 10000 + Math.abs(pkg.hashCode() % 9000);
        info.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    /** DER certificate of key [name] (made once with keytool). */
    public static byte[] certificate(String name) throws Exception {
        File der = new File(DIR, name + ".der");
        // The certificate is exported only once per key name; later calls read the cached file.
        if (!der.exists()) {
            keystore(name);
            // The keystore is made first, because exporting needs the key pair it holds.
            run("keytool", "-exportcert", "-keystore", new File(DIR, name + ".jks").getPath(), "-storepass", "hostpass",
                    "-alias", name, "-file", der.getPath());
        }
        return Files.readAllBytes(der.toPath());
    }

    private static File keystore(String name) throws Exception {
        File jks = new File(DIR, name + ".jks");
        // Generated only when absent, so one key name keeps one certificate for as long as
        // target/host lasts.
        if (!jks.exists()) {
            DIR.mkdirs();
            run("keytool", "-genkeypair", "-keystore", jks.getPath(), "-storepass", "hostpass", "-keypass", "hostpass",
                    "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "10000",
                    "-dname", "CN=" + name + ",O=host");
        }
        return jks;
    }

    /**
     * Builds an APK (no code, label [label], optional native libraries for [abis]) signed with the
     * "apps" key, under target/host/apks.
     */
    public static File buildApk(String pkg, int versionCode, String versionName, String label, String... abis)
            throws Exception {
        // The folder name holds the package and version code, so com.example.tiny at 3 builds in
        // target/host/apks/com.example.tiny-3 and does not overwrite other versions.
        return buildApk(new File(DIR, "apks/" + pkg + "-" + versionCode), pkg, versionCode, versionName,
                "  <application android:label=\"" + label + "\" android:hasCode=\"false\"/>\n", abis);
    }

    /** The same APK with a launcher activity {@code pkg.MainActivity} (nothing to run, only declared). */
    public static File buildLauncherApk(String pkg, int versionCode, String versionName, String label)
            throws Exception {
        // The "-launcher" suffix keeps this build apart from the plain APK of the same package and
        // version.
        return buildApk(new File(DIR, "apks/" + pkg + "-" + versionCode + "-launcher"), pkg, versionCode,
                versionName, "  <application android:label=\"" + label + "\" android:hasCode=\"false\">\n"
                        + "    <activity android:name=\".MainActivity\" android:exported=\"true\">\n"
                        + "      <intent-filter><action android:name=\"android.intent.action.MAIN\"/>"
                        + "<category android:name=\"android.intent.category.LAUNCHER\"/></intent-filter>\n"
                        + "    </activity>\n  </application>\n");
    }

    private static File buildApk(File dir, String pkg, int versionCode, String versionName, String application,
            String... abis) throws Exception {
        dir.mkdirs();
        File manifest = new File(dir, "AndroidManifest.xml");
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionName + "\">\n"
                + "  <uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\"/>\n"
                + "  <uses-permission android:name=\"android.permission.INTERNET\"/>\n"
                + application
                + "</manifest>\n";
        Files.write(manifest.toPath(), xml.getBytes("UTF-8"));
        File apk = new File(dir, pkg + ".apk");
        // A previous build is removed, so nothing from an earlier run can stand in for a failed
        // aapt.
        apk.delete();
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", FRAMEWORK_RES, "-F", apk.getPath()));
        // Each ABI gets libs/lib/<abi>/libtiny.so holding four bytes, and the libs folder is
        // passed as a trailing aapt argument so its lib/ tree goes into the APK.
        if (abis.length > 0) {
            File libs = new File(dir, "libs");
            for (String abi : abis) {
                File so = new File(libs, "lib/" + abi + "/libtiny.so");
                so.getParentFile().mkdirs();
                Files.write(so.toPath(), new byte[] {0x7f, 'E', 'L', 'F'});
            }
            cmd.add(libs.getPath());
        }
        run(cmd.toArray(new String[0]));
        // Signing has to follow packaging, because jarsigner adds its entries to the finished
        // archive; every built APK carries the "apps" key.
        run("jarsigner", "-keystore", keystore("apps").getPath(), "-storepass", "hostpass", apk.getPath(), "apps");
        return apk;
    }

    static void run(String... cmd) throws Exception {
        // Output is merged and read to its end before waitFor, so a full pipe cannot stall the
        // child; a non-zero exit throws with the command and what it printed.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", cmd) + " failed: " + new String(out));
        }
    }
}
