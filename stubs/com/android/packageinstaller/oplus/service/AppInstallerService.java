// Stand-in for the platform installer's AppInstallerService (com.android.packageinstaller,
// action com.android.packageinstaller.appinstaller.service), the host service behind the app's
// IAppInstaller AIDL. It does the work on what the host offers: stages a content:/file: Uri into
// a file under its cache, parses APKs with PackageManager archive parsing, reads settings
// properties, sets the request-install app-op, installs and uninstalls through the host's package
// manager (a PackageHost the host registers) and reports the PackageInstaller status through the
// caller's IntentSender. Sessions are its own: a session is a staged copy committed by path.
// The uninstall retain info (clone apps, retain config, the apps' retain texts) comes from the
// host's global settings.
package com.android.packageinstaller.oplus.service;

import android.app.AppOpsManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.android.packageinstaller.oplus.aidl.IAppInstaller;
import com.android.packageinstaller.oplus.aidl.IAppInstallerClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppInstallerService extends Service {
    private static final String TAG = "AppInstallerService";

    /** The host's package manager: what makes a package installed or removed. */
    public interface PackageHost {
        void install(PackageInfo info, File apk) throws Exception;

        void uninstall(String packageName) throws Exception;
    }

    private static volatile PackageHost packageHost;

    /** Host side: registers the package manager the installs and uninstalls go to. */
    public static void setPackageHost(PackageHost host) {
        packageHost = host;
    }

    private final AtomicInteger nextSessionId = new AtomicInteger(1);
    private final Map<Integer, File> sessions = new ConcurrentHashMap<>();

    private final IAppInstaller.Stub binder = new IAppInstaller.Stub() {
        @Override
        public boolean installStaging(Uri packageUri, IAppInstallerClient client) {
            Bundle bundle = new Bundle();
            boolean ok = false;
            try {
                File staged = stage(packageUri);
                bundle.putString("apkPath", staged.getAbsolutePath());
                ok = true;
            } catch (Exception e) {
                Log.w(TAG, "installStaging " + packageUri + " failed: " + e);
            }
            bundle.putBoolean("showAutoDeleteApk", false);
            Log.i(TAG, "staged " + packageUri + " ok=" + ok + " -> " + bundle.getString("apkPath"));
            try {
                client.onStagingFinished(ok, bundle);
            } catch (Exception e) {
                Log.w(TAG, "onStagingFinished failed: " + e);
            }
            return true;
        }

        @Override
        public String getFilePathFromSession(int sessionId) {
            File file = sessions.get(sessionId);
            return file == null ? null : file.getAbsolutePath();
        }

        @Override
        public Bundle parsePackage(String apkPath) {
            PackageInfo info = parse(apkPath, PackageManager.GET_PERMISSIONS);
            Bundle bundle = new Bundle();
            if (info == null) {
                return bundle;
            }
            bundle.putString("appLabel", String.valueOf(info.applicationInfo.loadLabel(getPackageManager())));
            bundle.putString("packageName", info.packageName);
            bundle.putLong("versionCode", info.getLongVersionCode());
            bundle.putString("versionName", info.versionName);
            bundle.putLong("apkSize", new File(apkPath).length());
            bundle.putBoolean("autoDeleteApkSwitch", false);
            bundle.putStringArray("requestedPermissions", info.requestedPermissions);
            Log.i(TAG, "parsed " + info.packageName + " label=" + bundle.getString("appLabel")
                    + " versionCode=" + info.getLongVersionCode() + " versionName=" + info.versionName);
            return bundle;
        }

        @Override
        public Bundle checkApkRiskInfo(String apkPath) {
            Bundle bundle = new Bundle();
            PackageInfo info = parse(apkPath, PackageManager.GET_ACTIVITIES);
            PackageInfo signed = parse(apkPath, PackageManager.GET_SIGNATURES);
            if (info != null && signed != null) {
                info.signatures = signed.signatures;
            }
            bundle.putString("apkSignature", signatureMd5(info));
            bundle.putInt("is64Bit", is64Bit(apkPath) ? 1 : 0);
            bundle.putBoolean("appHasLaunch", info != null && info.activities != null && info.activities.length > 0);
            return bundle;
        }

        @Override
        public Bitmap parsePackageIcon(String apkPath) {
            PackageInfo info = parse(apkPath, 0);
            if (info == null) {
                return null;
            }
            return toBitmap(info.applicationInfo.loadIcon(getPackageManager()));
        }

        @Override
        public int getSettingsProperty(String name) {
            return Settings.Global.getInt(getContentResolver(), name, 0);
        }

        @Override
        public int createSession(Bundle params) {
            int id = nextSessionId.getAndIncrement();
            sessions.put(id, new File(stagingDir(), "session_" + id + ".apk"));
            return id;
        }

        @Override
        public int writeSession(int sessionId, String apkPath) {
            File target = sessions.get(sessionId);
            if (target == null || apkPath == null) {
                return 0;
            }
            try (InputStream in = new FileInputStream(apkPath)) {
                copy(in, target);
                return 1;
            } catch (Exception e) {
                Log.w(TAG, "writeSession " + sessionId + " failed: " + e);
                return 0;
            }
        }

        @Override
        public int commitSession(int sessionId, IntentSender statusReceiver) {
            File file = sessions.remove(sessionId);
            if (file == null || !file.exists()) {
                return 0;
            }
            install(file, statusReceiver);
            return 1;
        }

        @Override
        public void abandonSession(int sessionId) {
            File file = sessions.remove(sessionId);
            if (file != null) {
                file.delete();
            }
        }

        @Override
        public boolean installApp(String apkPath, IntentSender statusReceiver, Bundle params) {
            if (apkPath == null || !new File(apkPath).exists()) {
                return false;
            }
            install(new File(apkPath), statusReceiver);
            return true;
        }

        @Override
        public int installExistingPackage(String packageName) {
            try {
                getPackageManager().getPackageInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
                return 1;
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }

        @Override
        public void setPermissionsResult(int sessionId, boolean accepted) {
            Log.i(TAG, "setPermissionsResult session=" + sessionId + " accepted=" + accepted);
        }

        @Override
        public void clearCacheApkAndSourceApk(Uri packageUri, String apkPath) {
            if (apkPath != null && apkPath.startsWith(stagingDir().getAbsolutePath())) {
                new File(apkPath).delete();
            }
            if (packageUri != null) {
                if (ContentResolver.SCHEME_FILE.equals(packageUri.getScheme())) {
                    new File(packageUri.getPath()).delete();
                } else if (ContentResolver.SCHEME_CONTENT.equals(packageUri.getScheme())) {
                    try {
                        getContentResolver().delete(packageUri, null, null);
                    } catch (Exception e) {
                        Log.w(TAG, "delete " + packageUri + " failed: " + e);
                    }
                }
            }
        }

        @Override
        public int uninstallApp(String packageName, IntentSender statusReceiver, Bundle params) {
            int status;
            String message;
            try {
                getPackageManager().getPackageInfo(packageName, 0);
                requireHost().uninstall(packageName);
                Log.i(TAG, "uninstalled " + packageName);
                status = PackageInstaller.STATUS_SUCCESS;
                message = "uninstalled";
            } catch (PackageManager.NameNotFoundException e) {
                status = PackageInstaller.STATUS_FAILURE;
                message = "not installed: " + packageName;
            } catch (Exception e) {
                status = PackageInstaller.STATUS_FAILURE;
                message = String.valueOf(e.getMessage());
            }
            report(statusReceiver, status, packageName, message);
            return 1;
        }

        @Override
        public boolean commonInterface(String method, Bundle args, Bundle reply) {
            if ("getPackageSize".equals(method)) {
                try {
                    ApplicationInfo app = getPackageManager().getApplicationInfo(args.getString("packageName"), 0);
                    reply.putLong("onGetPackageSize", app.sourceDir == null ? 0L : new File(app.sourceDir).length());
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
            // Clone apps, the uninstall retain config and the apps' retain texts: the host's settings
            // (Settings.Global "app_clone_packages" and "uninstall_retain_packages", comma lists;
            // "uninstall_retain_info_<package>"), so a host without them answers "not configured".
            String pkg = args == null ? null : args.getString("packageName");
            if ("isAppCloneEnabled".equals(method)) {
                reply.putBoolean("isAppCloneEnabled", listed("app_clone_packages", pkg));
                return true;
            }
            if ("isPkgInUninstallAppConfig".equals(method)) {
                reply.putBoolean("inUninstallAppConfig", listed("uninstall_retain_packages", pkg));
                return true;
            }
            if ("getRetainInfoFromApp".equals(method)) {
                String text = Settings.Global.getString(getContentResolver(), "uninstall_retain_info_" + pkg);
                if (text == null) {
                    return false;
                }
                reply.putString("retainInfoFromApp", text);
                return true;
            }
            return false;
        }

        @Override
        public void setRequestInstallMode(int uid, String packageName, int mode) {
            AppOpsManager appOps = getSystemService(AppOpsManager.class);
            appOps.setMode("android:request_install_packages", uid, packageName, mode);
            Log.i(TAG, "request-install mode of " + packageName + " (uid " + uid + ") = " + mode);
        }
    };

    private boolean listed(String setting, String pkg) {
        String list = Settings.Global.getString(getContentResolver(), setting);
        if (list == null || pkg == null) {
            return false;
        }
        for (String item : list.split(",")) {
            if (item.trim().equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private File stagingDir() {
        File dir = new File(getCacheDir(), "appinstaller_staging");
        dir.mkdirs();
        return dir;
    }

    private File stage(Uri uri) throws Exception {
        File target = File.createTempFile("staged_", ".apk", stagingDir());
        InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IllegalArgumentException("cannot open " + uri);
        }
        try (InputStream stream = in) {
            copy(stream, target);
        }
        return target;
    }

    private static void copy(InputStream in, File target) throws Exception {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    private PackageInfo parse(String apkPath, int flags) {
        if (apkPath == null || !new File(apkPath).exists()) {
            return null;
        }
        PackageInfo info = getPackageManager().getPackageArchiveInfo(apkPath, flags);
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
        }
        return info;
    }

    private static String signatureMd5(PackageInfo info) {
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (Signature signature : info.signatures) {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
                if (sb.length() > 0) {
                    sb.append(',');
                }
                for (byte b : md5) {
                    sb.append(String.format("%02x", b));
                }
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** 64-bit unless the APK carries native code only for 32-bit ABIs. */
    private static boolean is64Bit(String apkPath) {
        boolean has32 = false;
        boolean has64 = false;
        try (ZipFile zip = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("lib/arm64-v8a/") || name.startsWith("lib/x86_64/")) {
                    has64 = true;
                } else if (name.startsWith("lib/armeabi") || name.startsWith("lib/x86/")) {
                    has32 = true;
                }
            }
        } catch (Exception e) {
            return true;
        }
        return has64 || !has32;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    private PackageHost requireHost() {
        PackageHost host = packageHost;
        if (host == null) {
            throw new IllegalStateException("no package manager registered by the host");
        }
        return host;
    }

    private void install(File apk, IntentSender statusReceiver) {
        PackageInfo info = parse(apk.getAbsolutePath(), PackageManager.GET_PERMISSIONS);
        PackageInfo signed = parse(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (info != null && signed != null) {
            info.signatures = signed.signatures;
        }
        if (info == null) {
            report(statusReceiver, PackageInstaller.STATUS_FAILURE_INVALID, null, "cannot parse " + apk);
            return;
        }
        try {
            PackageInfo installed = null;
            try {
                installed = getPackageManager().getPackageInfo(info.packageName, 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // This method refuses only a lower version code. It never compares the APK's
            // signatures with those of the installed package, which the platform's package manager
            // does before it allows an update.
            if (installed != null && installed.getLongVersionCode() > info.getLongVersionCode()) {
                report(statusReceiver, PackageInstaller.STATUS_FAILURE_CONFLICT, info.packageName,
                        "INSTALL_FAILED_VERSION_DOWNGRADE");
                return;
            }
            requireHost().install(info, apk);
            Log.i(TAG, "installed " + info.packageName + " versionCode=" + info.getLongVersionCode());
            report(statusReceiver, PackageInstaller.STATUS_SUCCESS, info.packageName, "INSTALL_SUCCEEDED");
        } catch (Exception e) {
            report(statusReceiver, PackageInstaller.STATUS_FAILURE, info.packageName, String.valueOf(e.getMessage()));
        }
    }

    private void report(IntentSender statusReceiver, int status, String packageName, String message) {
        if (statusReceiver == null) {
            return;
        }
        Intent fillIn = new Intent();
        fillIn.putExtra(PackageInstaller.EXTRA_STATUS, status);
        fillIn.putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message);
        if (packageName != null) {
            fillIn.putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName);
        }
        try {
            statusReceiver.sendIntent(this, 0, fillIn, null, null);
        } catch (IntentSender.SendIntentException e) {
            Log.w(TAG, "status report failed: " + e);
        }
    }

}
