/*
 * Installs an APK by one of three routes and reports the outcome to an IPackageInstallObserver: a
 * platform-compat installer, a silent-installer request with a content URI, or a PackageInstaller
 * session that this class writes and commits itself. The use* predicates pick the route from SDK
 * level, device brand and a cached INSTALL_PACKAGES check. Each route first adds a result observer
 * to InstallEventReceiver, then registers a fresh receiver for the result broadcast, and only then
 * starts the install, so the receiver is listening before any result can arrive.
 */
package com.heytap.upgrade.install;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.heytap.upgrade.log.LogHelper;
import com.heytap.upgrade.task.BundleInstallTask;
import com.heytap.upgrade.util.DeviceUtil;
import com.heytap.upgrade.util.ReflectHelp;
import com.heytap.upgrade.util.Util;
import com.heytap.upgrade.util.Utilities;
import com.oplus.compat.content.pm.PackageInstallerNative;
import com.oplus.compat.content.pm.PackageManagerNative;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InstallUtilPlatformP {
    /**
     * The app-platform and session routes send this code for every failure. The silent-installer
     * route sends it for any Throwable it catches.
     */
    public static final int INSTALL_VIA_SESSION_OTHER_EXCEPTION = -20000;
    public static final int INSTALL_SUCCEEDED = 1;
    public static final String TAG = "upgrade_install";
    /**
     * Null until the first check, then holds that result for the rest of the process. synchronized
     * on the method makes concurrent first calls run checkSelfPermission only once.
     */
    private static Boolean hasInstallPackagePermission;

    public static synchronized boolean checkInstallPackagePermission(Context context) {
        if (hasInstallPackagePermission == null) {
            hasInstallPackagePermission = context.checkSelfPermission(
                    Manifest.permission.INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED;
        }
        return hasInstallPackagePermission != null && hasInstallPackagePermission;
    }

    public static String getBroadcastAction(Context context) {
        // The committed PendingIntent and both commit receivers use this string, so they must stay
        // identical. For example, package com.example.app gives
        // "com.example.app.upgrade.ACTION_INSTALL_COMMIT".
        return context.getPackageName() + ".upgrade.ACTION_INSTALL_COMMIT";
    }

    public static boolean useAppPlatform() {
        // SDK above 29 is always required. After that, either brand check or a brand OS version of
        // at least 21 is enough.
        return (Build.VERSION.SDK_INT > 29)
                && (DeviceUtil.isBrandO() || DeviceUtil.isBrandR() || Util.getBrandOSVersion() >= 21);
    }

    public static boolean useOPSilentInstaller(Context context) {
        // All four conditions must hold: SDK above 29, the brand check, the installer package
        // present, and the caller's own package name equal to the hard-coded one.
        return (Build.VERSION.SDK_INT > 29)
                && DeviceUtil.isBrandP(context)
                && Utilities.appExistByPkgName(context, "com.oneplus.gameinstaller")
                && context.getPackageName().equals("com.nearme.gamecenter");
    }

    public static boolean useSessionInstall(Context context) {
        return Build.VERSION.SDK_INT >= 28 && checkInstallPackagePermission(context);
    }

    /**
     * The observer is added before the install and even when apkFile is null, in which case no
     * install starts. Every non-success status becomes INSTALL_VIA_SESSION_OTHER_EXCEPTION, and a
     * RemoteException from the observer is ignored.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void installViaAppPlatform(final Context context, String broadcast, File apkFile, IPackageInstallObserver.Stub observer, final int installFlags)
            throws Exception {
        final int id = InstallEventReceiver.getNewId();
        InstallEventReceiver.addObserver(context, broadcast, new EventResultDispatcher.EventResultObserver() {
            @Override
            public void onResult(int status, int legacyStatus, String message, Intent extras) {
                if (status == PackageInstaller.STATUS_SUCCESS) {
                    try {
                        observer.packageInstalled("", INSTALL_SUCCEEDED);
                    } catch (RemoteException e) {

                    }
                } else {// INSTALL_VIA_SESSION_OTHER_EXCEPTION
                    LogHelper.w(TAG, "install failed for apk " + apkFile.getAbsolutePath() + " status : " + status + " legacyStatus : " + legacyStatus + " message : " + message);
                    try {
                        observer.packageInstalled("", INSTALL_VIA_SESSION_OTHER_EXCEPTION);
                    } catch (RemoteException e) {

                    }
                }
            }
        });
        if (apkFile != null) {
            PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            sessionParams.setSize(apkFile.length());
            // 0x10: install on internal storage, 8: install on external storage
            if ((installFlags & 0x10) != 0) {
                sessionParamssetInstallFlagsInternal(sessionParams);
            } else if ((installFlags & 8) != 0) {
                sessionParamssetInstallFlagsExternal(sessionParams);
            }
            Intent intent = new Intent(getBroadcastAction(context));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(context.getPackageName());
            // The id from getNewId travels on the intent and is also the PendingIntent request
            // code. Each install therefore gets its own PendingIntent, and FLAG_UPDATE_CURRENT
            // cannot overwrite another pending install's extras.
            intent.putExtra("EventResultDispatcher.EXTRA_ID", id);
            registerUseAppPlatformReceiver(context);
            PackageInstallerNative.install(sessionParams, apkFile, PendingIntent.getBroadcast(context, id, intent, Utilities.transformFlag(PendingIntent.FLAG_UPDATE_CURRENT)));
        }
    }

    /**
     * Passes a content URI for apkFile to PackageManagerNative.installPackage and listens for one
     * fixed broadcast action; unlike the other routes, it attaches no id. Success maps to
     * INSTALL_SUCCEEDED, STATUS_FAILURE_STORAGE maps to -4, and any other status passes the raw
     * legacyStatus through.
     */
    public static void installViaOPSilentInstaller(final Context context, String broadcast, final File apkFile, final IPackageInstallObserver.Stub observer) {
        try {
            // The authority is the package name plus ".fileprovider" and must match a FileProvider
            // the app declares. getUriForFile throws IllegalArgumentException for a file outside
            // that provider's paths, and the catch below reports it.
            Uri uriFromFile = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", apkFile);
            InstallEventReceiver.addObserver(context, broadcast, new EventResultDispatcher.EventResultObserver() {
                @Override
                public void onResult(int status, int legacyStatus, String message, Intent extras) {
                    if (status == PackageInstaller.STATUS_SUCCESS) {
                        LogHelper.w("download_install", "install success for apk " + apkFile.getAbsolutePath() + " status : " + status + " legacyStatus : " + legacyStatus + " message : " + message);
                        try {
                            observer.packageInstalled("", INSTALL_SUCCEEDED);
                        } catch (RemoteException e) {

                        }
                    } else if (status == PackageInstaller.STATUS_FAILURE_STORAGE) {
                        LogHelper.w("download_install", "install failed for apk " + apkFile.getAbsolutePath() + " status : " + status + " legacyStatus : " + legacyStatus + " message : " + message);
                        try {
                            observer.packageInstalled("", -4);
                        } catch (RemoteException e) {

                        }
                    } else {
                        LogHelper.w("download_install", "install failed for apk " + apkFile.getAbsolutePath() + " status : " + status + " legacyStatus : " + legacyStatus + " message : " + message);
                        try {
                            observer.packageInstalled("", legacyStatus);
                        } catch (RemoteException e) {

                        }
                    }
                }
            });
            registerUseOPSilentInstallerReceiver(context);
            PackageManagerNative.installPackage(context, uriFromFile);
        } catch (Throwable t) {
            LogHelper.w(TAG, "installViaOPSilentInstaller error : " + t);
            try {
                observer.packageInstalled("", INSTALL_VIA_SESSION_OTHER_EXCEPTION);
            } catch (RemoteException e) {

            }
        }
    }

    /**
     * apkFile must not be null, because its path is read before any other work. The observer key
     * comes from that absolute path, while the id goes on the commit intent. An exception from
     * session.commit at the end is not caught and reaches the caller.
     */
    @TargetApi(28)
    public static void installViaPackageSession(Context context, File apkFile, IPackageInstallObserver.Stub observer, int installFlags) throws EventResultDispatcher.OutOfIdsException {
        int id = InstallEventReceiver.getNewId();
        String broadcast = InstallEventReceiver.getInstallKey(apkFile.getAbsolutePath());
        InstallEventReceiver.addObserver(context, broadcast, (status, legacyStatus, message, extras) -> {
            if (status == PackageInstaller.STATUS_SUCCESS) {
                try {
                    observer.packageInstalled("", INSTALL_SUCCEEDED);
                } catch (RemoteException e) {

                }
            } else { // INSTALL_VIA_SESSION_OTHER_EXCEPTION
                LogHelper.w(TAG, "install failed for apk " + apkFile.getAbsolutePath() + " status : " + status + " legacyStatus : " + legacyStatus + " message : " + message);
                try {
                    observer.packageInstalled("", INSTALL_VIA_SESSION_OTHER_EXCEPTION);
                } catch (RemoteException e) {

                }
            }
        });
        PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        sessionParams.setSize(apkFile.length());
        // 0x10: install on internal storage, 8: install on external storage
        if ((installFlags & 0x10) != 0) {
            sessionParamssetInstallFlagsInternal(sessionParams);
        } else if ((installFlags & 8) != 0) {
            sessionParamssetInstallFlagsExternal(sessionParams);
        }
        PackageInstaller.Session session = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // An exception from createSession, openSession or the copy lands in the catch below,
            // which reports failure and returns before any commit.
            int sessionId = context.getPackageManager().getPackageInstaller().createSession(sessionParams);
            session = context.getPackageManager().getPackageInstaller().openSession(sessionId);
            Log.w(TAG, "apk " + apkFile.getAbsolutePath() + " sessionId : " + sessionId);
            if (session == null) {
                context.getPackageManager().getPackageInstaller().abandonSession(sessionId);
                observer.packageInstalled("", INSTALL_VIA_SESSION_OTHER_EXCEPTION);
                return;
            }
            in = new FileInputStream(apkFile);
            // Writes the whole file as one entry from offset 0, declaring its full length, and
            // copies in 16 KiB chunks until read returns -1.
            out = session.openWrite("PackageInstaller", 0, apkFile.length());
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            session.fsync(out);
        } catch (Exception e) {
            Log.w(TAG, "installViaPackageSession error : " + e);
            if (session != null) {
                session.close();
            }
            try {
                observer.packageInstalled("", INSTALL_VIA_SESSION_OTHER_EXCEPTION);
            } catch (RemoteException re) {

            }
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "close output stream error : " + e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException err) {
                    Log.w(TAG, "close input stream error : " + err);
                }
            }
        }
        // session is non-null here, because the null case and every exception returned early. The
        // receiver is registered just before commit so the result broadcast is not missed.
        registerUseSessionInstallReceiver(context);
        Intent intent = new Intent(getBroadcastAction(context));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        intent.putExtra("EventResultDispatcher.EXTRA_ID", id);
        session.commit(PendingIntent.getBroadcast(context, id, intent, Utilities.transformFlag(PendingIntent.FLAG_UPDATE_CURRENT)).getIntentSender());
    }

    public static void registerUseAppPlatformReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(getBroadcastAction(context));
        String permission = BundleInstallTask.getDefaultInstallCommitPermission(context);
        // Only senders holding the permission from BundleInstallTask can deliver the commit
        // result. registerUseSessionInstallReceiver below does the same.
        context.registerReceiver(new InstallEventReceiver(), intentFilter, permission, null);
    }

    public static void registerUseOPSilentInstallerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter("oneplus.intent.action.SILENT_INSTALL");
        context.registerReceiver(new InstallEventReceiver(), intentFilter);
    }

    public static void registerUseSessionInstallReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(getBroadcastAction(context));
        String permission = BundleInstallTask.getDefaultInstallCommitPermission(context);
        context.registerReceiver(new InstallEventReceiver(), intentFilter, permission, null);
    }

    /**
     * Both helpers call a no-argument method of the given name on the params through
     * ReflectHelp.invoke. What happens if that method is missing depends on ReflectHelp.
     */
    private static void sessionParamssetInstallFlagsExternal(PackageInstaller.SessionParams sessionParams) {
        ReflectHelp.invoke(sessionParams, "setInstallFlagsExternal", null, null);
    }

    private static void sessionParamssetInstallFlagsInternal(PackageInstaller.SessionParams sessionParams) {
        ReflectHelp.invoke(sessionParams, "setInstallFlagsInternal", null, null);
    }

}
