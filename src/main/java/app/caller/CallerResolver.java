/*
 * Reflection-based helpers that identify what launched an Activity: the calling package, the
 * hidden referrer field and a uid for a package. On API 30 and above the uid comes from the
 * package manager for the given package. Below that it is requested from the activity manager
 * service using the activity's token, trying several framework classes in turn. Each reflective
 * path catches failures and returns a fallback value instead of throwing.
 */
package app.caller;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nearme.common.util.ReflectHelp;

import app.common.util.AppLog;

import java.lang.reflect.Method;

public class CallerResolver {
    @NonNull
    public static String getReferrer(Activity activity) {
        String referrer = "";
        try {
            referrer = (String) ReflectHelp.getFieldValue(Activity.class, activity, "mReferrer");
        } catch (Throwable ignored) {
        }
        return referrer;
    }

    public static String getCallingPackage(Activity activity) {
        String pkg = activity.getCallingPackage();
        // Null and empty both become "", so callers need only an emptiness check.
        return !TextUtils.isEmpty(pkg) ? pkg : "";
    }

    private static int getLaunchedFromUid(Activity activity, int errVal) {
        // Asks the activity manager which uid launched this activity's token; errVal comes back
        // when every reflective attempt fails.
        Integer val = invokeActivityService(activity,"getLaunchedFromUid", errVal);
        return val.intValue();
    }

    public static int getPackageUid2(Activity activity, String pkg) {
        int uid;
        // A negative sentinel that no app uid takes, so callers can tell failure from a real uid.
        int ERROR_UID = Integer.MIN_VALUE;
        // Below API 30 pkg is ignored and the uid is whichever one launched the activity.
        if (Build.VERSION.SDK_INT >= 30) {
            uid = ERROR_UID;
            if (!TextUtils.isEmpty(pkg)) {
                try {
                    // An unknown package is logged and leaves uid at ERROR_UID.
                    uid = activity.getPackageManager().getPackageUid(pkg, 1);
                } catch (PackageManager.NameNotFoundException e2) {
                    AppLog.warn("Security", "pkg = " + pkg + " is NameNotFoundException");
                }
            }
        } else {
            uid = getLaunchedFromUid(activity, ERROR_UID);
        }
        return uid;
    }

    public static <T extends Object> T invokeActivityService(Activity activity, String method, T def) {
        T value;
        // A result identical (==) to def marks a failed attempt, so the next service class is
        // tried: two classes up to API 28, three above it, starting with ActivityTaskManager.
        if(Build.VERSION.SDK_INT <= 28) {
            value = invokeServiceMethod(activity, method, def, "android.app.ActivityManager", "getService");
            if(value == def) {
                value = invokeServiceMethod(activity, method, def, "android.app.ActivityManagerNative", "getDefault");
            }
        } else {
            value = invokeServiceMethod(activity, method, def, "android.app.ActivityTaskManager", "getService");
            if(value == def) {
                value = invokeServiceMethod(activity, method, def, "android.app.ActivityManager", "getService");
            }

            if(value == def) {
                value = invokeServiceMethod(activity, method, def, "android.app.ActivityManagerNative", "getDefault");
            }
        }
        return value;
    }

    /**
     * Calls the static accessor mName on clsName to get the service object, then invokes method on
     * it with the token from the hidden getActivityToken. Any exception, including a missing class
     * or method, is logged and returns errVal. The result is cast to T without a check.
     */
    private static <T extends Object>T invokeServiceMethod(Activity activity, String method, T errVal, String clsName, String mName) {
        try {
            Class cls = Class.forName(clsName);
            Method getService = cls.getMethod(mName);
            Object managerInstance = getService.invoke(null, new Object[0]);
            Class otherService = managerInstance.getClass();
            Method invokeMethod = otherService.getMethod(method, IBinder.class);
            Method getToken = Activity.class.getMethod("getActivityToken", new Class[0]);
            IBinder token = (IBinder) getToken.invoke(activity, new Object[0]);
            Object resultObj = invokeMethod.invoke(managerInstance, token);
            return (T) resultObj;
        } catch (Throwable t2) {
            AppLog.warn("Security", clsName + "." + mName + " fail, msg = " + t2.getMessage());
            return errVal;
        }
    }
}
