/*
 * Static helpers around the platform package manager: disabling a component of this app, reading
 * installed version names and codes, checking whether a package is installed, launching an app,
 * and starting the system installer for an APK file. Most failures are caught and turned into an
 * empty string, null, false or no action.
 */
package com.nearme.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares its simple name with the platform class, so the platform type is always written in full
 * below.
 */
public class PackageManager {

    public static final int APP_INSTALL_AUTO = 0;

    public static final int APP_INSTALL_INTERNAL = 1;

    public static final int APP_INSTALL_EXTERNAL = 2;

    public static final int APP_INSTALL_FAILED_SECURITY = -10;

    public PackageManager() {
    }

    /**
     * Disables the component without killing the app; any failure is silently ignored.
     */
    public static void disableAppComponent(Class<?> clz) {
        android.content.pm.PackageManager pm = AppUtil.getAppContext().getPackageManager();
        try {
            ComponentName receiver = new ComponentName(AppUtil.getAppContext(), clz);
            pm.setComponentEnabledSetting(receiver, android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    android.content.pm.PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
        }
    }

    /**
     * Returns "" when the package is not installed or the lookup fails.
     */
    public static String getGameVersion(String pkgName) {
        String str = "";
        android.content.pm.PackageManager pm = AppUtil.getAppContext().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, android.content.pm.PackageManager.GET_ACTIVITIES);
            str = packageInfo.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }
        return str;
    }

    /**
     * Returns {versionName, versionCode as text}, or null for a null name or any lookup failure.
     */
    public static String[] getGameVersionName(Context context, String packageName) {
        String[] result;
        if (packageName == null) {
            return null;
        }
        android.content.pm.PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            result = new String[2];
            result[0] = packageInfo.versionName;
            // For this one package, the version code is divided by 10 with integer division, so
            // 81200 becomes "8120".
            if ("com.nearme.gamecenter".equals(packageName)) {
                packageInfo.versionCode /= 10;
            }
            result[1] = packageInfo.versionCode + "";
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Any installed version counts; the overload below also checks a minimum version code.
     */
    public static boolean isApkHasInstalled(String pkgName) {
        if (pkgName == null) {
            return false;
        }
        android.content.pm.PackageManager pm = AppUtil.getAppContext().getPackageManager();
        try {
            PackageInfo packageInfo = null;
            packageInfo = pm.getPackageInfo(pkgName, 0);
            if (packageInfo == null) {
                return false;
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static void openGame(Context context, String pkgName) {
        android.content.pm.PackageManager packageManager = context.getPackageManager();
        // Nothing happens for an empty package name or a package with no launcher entry; launch
        // failures are only logged.
        if (packageManager == null) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(pkgName)) {
                Intent intent = new Intent();
                Intent launchIntent = packageManager.getLaunchIntentForPackage(pkgName);
                if (launchIntent != null) {
                    launchIntent.addFlags(268435456);
                    // Marks the launch so the started app can tell where the request came from.
                    launchIntent.putExtra("key_launch_from_ogc", true);
                    context.startActivity(launchIntent);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Prefers a content URI from this app's FileProvider with authority package name +
     * ".fileprovider"; if that throws, the plain file URI is used.
     */
    public static void tryNormalInstall(File apkFile) {
        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri data = Uri.fromFile(apkFile);
        try {
            data = FileProvider
                    .getUriForFile(AppUtil.getAppContext(), AppUtil.getPackageName(AppUtil.getAppContext()) + ".fileprovider", apkFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.setDataAndType(data,
                "application/vnd.android.package-archive");
        // Needed because the activity is started from the application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            AppUtil.getAppContext().startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * True only if the package is installed with a version code at or above versionCode; for
     * example, installed 120 and requested 100 gives true, while any failure gives false.
     */
    public static boolean isApkHasInstalled(String pkgName, int versionCode) {
        if (pkgName == null) {
            return false;
        }
        android.content.pm.PackageManager pm = AppUtil.getAppContext().getPackageManager();
        try {
            int installedVersionCode = pm.getPackageInfo(pkgName, 0).versionCode;
            return installedVersionCode >= versionCode;
        } catch (Throwable e) {
        }
        return false;
    }
}
