/*
 * Finds the OS version code and version name through reflection on system classes and system
 * properties, caching each in a static field after the first lookup. The code lookup tries two
 * build classes and then consults the version name. The name lookup tries a static field and then
 * two system properties. On failure the code falls back to 0 and the name to "0"; in debuggable
 * builds on matching-brand devices failures are also logged and shown as a toast. VersionHolder
 * captures both values once, when that nested class is first initialized.
 */
package app.biometric;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.nearme.common.util.AppUtil;
import com.nearme.common.util.DeviceUtil;
import com.nearme.common.util.EraseBrandUtil;
import com.nearme.common.util.ToastUtil;

public class OplusOsVersion {
    /**
     * Null until isDebugMode first runs with an app context available.
     */
    private static Boolean debuggable = null;
    private static Integer oplusVersionCode = null;
    private static String oplusVersionName = null;
    private static String logTag = "market_oplus_build";
    /**
     * Its constants are filled on first access to the holder by calling the caching getters.
     */
    public static class VersionHolder {
        public static final int versionCode = getOplusVersionCode();
        public static final String versionName = getOplusVersionName();
    }
    public static int getOplusVersionCode() {
        // Once loaded the value is kept even when it is the fallback 0, so a failed lookup is not
        // retried.
        if (oplusVersionCode != null) {
            return oplusVersionCode;
        }
        oplusVersionCode = loadOplusVersionCode();
        if (isDebugMode()) {
            Log.i(logTag, "sOplusOsVersionCode: " + oplusVersionCode);
        }
        return oplusVersionCode;
    }

    private static int loadOplusVersionCode() {
        String className = "com.oplus.os.OplusBuild";
        String methodName = "getOplusOSVERSION";
        // 0 doubles as the failure marker: a call that finds nothing, throws or returns a
        // non-Integer yields it.
        int defaultVersion = 0;
        int versionCode = ReflectHelper.invokeStaticMethod(className, methodName, null, null, Integer.class, defaultVersion);
        if (versionCode != defaultVersion) {
            return versionCode;
        }
        // Errors are reported only in debug builds on matching-brand devices at API 30 or higher.
        if (isDebugMode() && DeviceUtil.isBrandOplus() && Build.VERSION.SDK_INT >= 30) {
            reportError("com.oplus.os.OplusBuild's method getOplusOSVERSION() not found!");
        }

        // The second attempt calls a getter on another build class, with a method name built from
        // EraseBrandUtil output.
        methodName = "get" + EraseBrandUtil.decode("") + "VERSION";
        versionCode = ReflectHelper.invokeStaticMethod("com.color.os.ColorBuild", methodName, null, null,Integer.class, defaultVersion);
        if (versionCode != defaultVersion) {
            return versionCode;
        }
        if (isDebugMode() && DeviceUtil.isBrandOplus() && Build.VERSION.SDK_INT >= 30) {
            reportError("com.oplus.os.OplusBuild's method " + methodName + " not found!");
        }
        // Reached only after both reflective calls returned 0; uses the cached name lookup.
        String versionName = getOplusVersionName();
        if (TextUtils.isEmpty(versionName)) {
            if (versionName.startsWith("")) {
                return 3;
            } else if (versionName.startsWith("")) {
                return 4;
            } else if (versionName.startsWith("")) {
                return 5;
            }
        }
        // Reports failure when the name is empty or the "0" fallback.
        if (isDebugMode() && DeviceUtil.isBrandOplus() && (TextUtils.isEmpty(versionName) || versionName.equals(String.valueOf(defaultVersion)))) {
            reportError("getOplusOsVersionInternal failed! defaultVersion: " + defaultVersion);
        }
        return defaultVersion;
    }

    @NonNull
    private static String getOplusVersionName() {
        // An empty name is looked up again on every call, while the "0" fallback is non-empty and
        // so is cached.
        if (!TextUtils.isEmpty(oplusVersionName)) {
            return oplusVersionName;
        }
        oplusVersionName = loadOplusVersionName();
        if (isDebugMode()) {
            Log.i(logTag, "sOplusOsVersionName: " + oplusVersionName);
        }
        return oplusVersionName;
    }

    @NonNull
    private static String loadOplusVersionName() {
        // "0" marks not found at each step, so a real value of "0" cannot be told apart from
        // failure.
        String defaultValue = String.valueOf(0);
        // First source is the static RELEASE field of the nested VERSION class.
        String versionName = ReflectHelper.getStaticField("com.oplus.os.OplusBuild$VERSION", "RELEASE", String.class, defaultValue);
        if (!defaultValue.equals(versionName)) {
            return versionName;
        }
        if (isDebugMode() && DeviceUtil.isBrandOplus() && Build.VERSION.SDK_INT >= 30) {
            reportError("com.oplus.os.OplusBuild$VERSION's static field RELEASE not found!");
        }
        // SystemProperties.get(key, def) is called reflectively and returns def when the property
        // is unset, which lines up with the "0" marker.
        versionName = ReflectHelper.invokeStaticMethod("android.os.SystemProperties", "get", new Class[]{String.class, String.class}, new Object[] {"ro.build.version.oplusrom", defaultValue}, String.class, defaultValue );
        if (!defaultValue.equals(versionName)) {
            return versionName;
        }
        if (isDebugMode() && DeviceUtil.isBrandOplus() && Build.VERSION.SDK_INT >= 30) {
            reportError("SystemProperties: ro.build.version.oplusrom not found!");
        }
        // The last source is a property whose suffix comes from EraseBrandUtil.BRAND_O2.
        String value = "ro.build.version." + EraseBrandUtil.BRAND_O2;
        versionName = ReflectHelper.invokeStaticMethod("android.os.SystemProperties", "get", new Class[]{String.class, String.class}, new Object[] {value, defaultValue}, String.class, defaultValue );
        if (!defaultValue.equals(versionName)) {
            return versionName;
        }
        if (isDebugMode() && DeviceUtil.isBrandOplus()) {
            reportError("getOplusOsVersionNameInternal failed! " + "defaultValue: " + defaultValue);
        }
        return defaultValue;
    }

    private static boolean isDebugMode() {
        // Without an app context the answer is false and is not cached, so a later call with a
        // context still resolves it.
        final Context context = AppUtil.getAppContext();
        if (context == null) {
            return false;
        }
        if (debuggable == null) {
            debuggable = AppUtil.isDebuggable(context);
        }
        return debuggable;
    }

    private static void reportError(@NonNull  String msg) {
        Log.e(logTag, msg);
        Context context = AppUtil.getAppContext();
        // Always logs; the toast also needs a non-empty message and an app context.
        if (!TextUtils.isEmpty(msg) && context != null) {
            ToastUtil.getInstance(context).showQuickToast(msg);
        }
    }
}
