/*
 * Static lookups shared across the app. setApplicationContext must run before getAppContext
 * returns anything; a foreground flag is written through setForeground and read through
 * isForeground. Package queries go through getPackageInfo, which turns a missing package into
 * null, so the public getters return -1 or "" instead of throwing. Region facts come from hidden
 * system properties that getSystemProperties reads by reflection.
 */
package com.nearme.common.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * Application-wide facts: the application context, this app's and other apps' versions and labels,
 * debuggability, process name, region and system properties.
 */
public class AppUtil {

    /**
     * Null until setApplicationContext is called.
     */
    private static Context sAppContext;
    /**
     * Volatile, so a value set on one thread is seen by readers on other threads without locking.
     */
    private static volatile boolean sForeground;

    public static void setApplicationContext(Context context) {
        // Keeping the application context rather than the caller's own context stops this static
        // field from holding an Activity alive after it closes.
        sAppContext = context instanceof Application ? context : context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setForeground(boolean foreground) {
        sForeground = foreground;
    }

    public static boolean isForeground() {
        return sForeground;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isDebuggable(Context context) {
        // A null context counts as not debuggable.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int getAppVersionCode(Context context) {
        return getAppVersionCode(context, context.getPackageName());
    }

    /** The version code of an installed package, or -1 when it is not installed. */
    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? -1 : (int) info.getLongVersionCode();
    }

    public static String getAppVersionName(Context context) {
        return getAppVersionName(context, context.getPackageName());
    }

    /** The version name of an installed package, or "" when it is not installed. */
    public static String getAppVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The label of an installed package, or "" when it is not installed. */
    public static String getApplicationName(Context context, String packageName) {
        // A null context or an empty name returns "" at once, and an uninstalled package returns
        // "" through the catch below.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(info);
            return label == null ? "" : label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String myProcessName(Context context) {
        // From API 28 the platform reports the process name directly; older levels scan the
        // running processes for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Falls back to the package name, which is the default process name, when the service is
        // missing or no running entry matches the pid.
        return context.getPackageName();
    }

    /** The device region: the system property when set, else the default locale's country. */
    public static String getRegion() {
        String region = getSystemProperties("persist.sys.oplus.region", "");
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        // When both the property and the locale's country are empty, the region is "CN"; otherwise
        // it is upper-cased, so "us" becomes "US".
        return TextUtils.isEmpty(region) ? "CN" : region.toUpperCase(Locale.ROOT);
    }

    public static boolean isOversea() {
        // Any region other than "CN" counts as overseas, including one taken from the locale.
        return !"CN".equals(getRegion());
    }

    public static String getSystemProperties(String key, String defValue) {
        try {
            // android.os.SystemProperties is hidden from the public SDK, so it is reached by
            // reflection; any Throwable, even an Error, yields defValue.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defValue);
        } catch (Throwable e) {
            return defValue;
        }
    }

    /** percent % of the app's memory class, in bytes. */
    public static int getMemoryPercenter(Context context, int percent) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the activity service is missing, a memory class of 64 MB is assumed.
        int memoryClassMb = am == null ? 64 : am.getMemoryClass();
        // Multiplies in long before dividing, so the intermediate product does not overflow. For
        // example, a 256 MB class at 25% gives 256*1024*1024*25/100 = 67108864.
        return (int) ((long) memoryClassMb * 1024 * 1024 * percent / 100);
    }
}
