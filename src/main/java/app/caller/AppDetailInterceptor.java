/*
 * Static checks for vetting whoever opened an activity. They cover whether a package shares the
 * platform signature, which package launched the activity, whether a package is one of the fixed
 * market names, and whether a host is listed for the current environment. Caller lookup relies on
 * CallerResolver. It first asks for the calling package, then falls back to the referrer, which is
 * accepted only if the package manager lists it under the uid CallerResolver resolves. The lists
 * are filled once in the static initializer and only read after that.
 */
package app.caller;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.router.CdoRouter;

import com.nearme.common.util.AppUtil;

import app.common.util.AppLog;
import app.common.util.EnvironmentConfig;
import app.common.util.SignatureUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class AppDetailInterceptor {

    /**
     * contains() compares whole strings exactly, so any difference in case or spelling fails the
     * check.
     */
    private static final List<String> marketPackages = new ArrayList<>();
    private static final List<String> testHosts = new ArrayList<>();
    private static final List<String> releaseHosts = new ArrayList<>();
    static {
        marketPackages.add("com.heytap.market");
        marketPackages.add("com.oppo.market");
        marketPackages.add("com.oplus.appdetail");
        releaseHosts.add("release-media.example");
        testHosts.add("staging-bucket.example");
        testHosts.add("staging-files.example");
    }

    /**
     * Empty names fail and the app's own package passes at once; any other package passes only if
     * its signature MD5 is non-null and equals that of the "android" package, ignoring case.
     */
    public static boolean isSameSignatureAsLauncher(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        if (TextUtils.equals(packageName, AppUtil.getAppContext().getPackageName())) {
            return true;
        }

        String launcherMd5 = SignatureUtils.getSignatureMd5(AppUtil.getAppContext(), packageName);
        String systemMd5 = SignatureUtils.getSignatureMd5(AppUtil.getAppContext(), "android");
        AppLog.debug("appdetail_intercept", "launcher sign = " + launcherMd5 + ", android sign = " + systemMd5);
        return (launcherMd5 != null) && (launcherMd5.equalsIgnoreCase(systemMd5));
    }

    @Nullable
    public static String getCallerPackage(@NonNull Activity activity) {
        String ret = CallerResolver.getCallingPackage(activity);
        if (!TextUtils.isEmpty(ret)) {
            return ret;
        }
        String pkg = CallerResolver.getReferrer(activity);
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }

        // The referrer alone is not trusted: it counts only if the package list for this uid
        // contains it, so a null or empty list from an unresolvable uid gives null.
        int uid = CallerResolver.getPackageUid2(activity, pkg);

        String[] packages = activity.getPackageManager().getPackagesForUid(uid);
        if (packages != null && packages.length > 0 && Arrays.asList(packages).contains(pkg)) {
            return pkg;
        }

        return null;
    }

    public static boolean isMarketPackage(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        return marketPackages.contains(pkg);
    }

    public static boolean isAllowedHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        EnvironmentConfig environmentConfig = CdoRouter.getService(EnvironmentConfig.class);
        // requireNonNull throws when the router has no EnvironmentConfig, instead of quietly
        // choosing one of the lists.
        if (Objects.requireNonNull(environmentConfig).isReleaseEnv()){
            return releaseHosts.contains(host);
        }
        return testHosts.contains(host);
    }
}
