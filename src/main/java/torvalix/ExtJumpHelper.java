/*
 * Static helpers that finish an activity with a result intent for the package installer and build
 * statistic maps from an ExtJumpParam. Both result paths add the auto-delete flag from the shared
 * AutoDeleteSettings singleton, so applyParam should run first for that flag to match the jump
 * parameters. Failures come back as a message string instead of an exception, and null means
 * success.
 */
package torvalix;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nearme.common.util.AppUtil;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;

import app.common.util.AppLog;

import app.detail.util.StatMapHelper;


import java.util.HashMap;
import java.util.Map;

public class ExtJumpHelper {

    private static void putDeleteApkExtra(Intent result) {
        AutoDeleteSettings settings = AutoDeleteSettings.getInstance();
        // The extra is left out entirely when the option is hidden, so the receiver sees no value
        // rather than false.
        if (settings.isShowAutoDeleteApk()) {
            boolean autoDeleteApkSwitch = settings.isAutoDeleteApk();
            AppLog.debug("ExtJumpHelper", "setResultToPackageInstallerAndFinish: autoDeleteApkSwitch=" + autoDeleteApkSwitch);
            result.putExtra("oplus_extra_delete_apk_switch", autoDeleteApkSwitch);
        }
    }

    public static String cancelInstallAndStat(Activity activity) {
        try {
            // Unlike setResultToInstaller, the null check sits inside the try, with the same
            // result string.
            if (activity == null) {
                return "activity null";
            }
            AppLog.warn("appdetail", "cancelInstallAndDoStat");
            Intent result = new Intent();
            putDeleteApkExtra(result);
            // Result code 200 marks a cancel, against 100 in setResultToInstaller, and it carries
            // only the delete flag.
            activity.setResult(200, result);
            activity.finish();
        } catch (Throwable e) {
            AppLog.warn("appdetail", "cancelInstallAndDoStat fail = " + e.getMessage());
            return e.getMessage();
        }
        return null;
    }

    /**
     * Same as InstallStatParams.putChannelPkgInfo (app/stat/InstallStatParams.kt, still pending: it
     * needs the external-jump classes); call that one once it is in. channel_pkg is always written;
     * version code only when above 0, version name only when non-empty.
     */
    private static void putChannelPkgInfo(Map<String, String> statParams, String channelPkg) {
        StatMapHelper.put(statParams, "channel_pkg", channelPkg);
        if (TextUtils.isEmpty(channelPkg)) {
            return;
        }
        // A code of 0 or below is left out of the map.
        int versionCode = AppUtil.getAppVersionCode(AppUtil.getAppContext(), channelPkg);
        if (versionCode > 0) {
            StatMapHelper.put(statParams, "channel_pkg_ver_code", String.valueOf(versionCode));
        }
        String versionName = null;
        try {
            // getPackageInfo throws when the package is not installed; the exception is swallowed,
            // so the name is simply omitted.
            versionName = AppUtil.getAppContext().getPackageManager().getPackageInfo(channelPkg, 0).versionName;
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(versionName)) {
            StatMapHelper.put(statParams, "channel_pkg_ver_name", versionName);
        }
    }

    @NonNull
    public static Map<String, String> buildStatParams(ExtJumpParam extParam, String from) {
        Map<String, String> statParams = new HashMap<>();
        // A null parameter gives an empty, still mutable map rather than null.
        if (extParam == null) {
            return statParams;
        }

        StatMapHelper.put(statParams, "app_file_path", extParam.getAppFilePath());
        putChannelPkgInfo(statParams, extParam.getChannelPkg());
        StatMapHelper.put(statParams, "channel_name", extParam.getChannelName());
        StatMapHelper.put(statParams, "ext_app_name", extParam.getAppName());
        StatMapHelper.put(statParams, "ext_app_size", String.valueOf(extParam.getAppSize()));
        StatMapHelper.put(statParams, "ext_ver_code", extParam.getAppVerCode());
        StatMapHelper.put(statParams, "ext_ver_name", extParam.getAppVerName());
        StatMapHelper.put(statParams, "ext_is_64_bit", extParam.is64Bit());
        StatMapHelper.put(statParams, "ext_p_k", extParam.getPkg());
        StatMapHelper.put(statParams, "safe_recommend_switch", extParam.getSafeRecommendSwitch());
        StatMapHelper.put(statParams, "l_from", from);
        StatMapHelper.put(statParams, "install_track_id", extParam.getInstallTrackId());

        // Looks up the installed version of the target package to tell a fresh install from an
        // update.
        int versionCode = AppUtil.getAppVersionCode(AppUtil.getAppContext(), extParam.getPkg());
        String installType;
        // A negative code is reported as type "0" and zero or above as "1"; for example -1 gives
        // "0" and 35 gives "1", and the raw code is recorded as well.
        if (versionCode < 0) {
            installType = "0";
        } else {
            installType = "1";
        }
        StatMapHelper.put(statParams, "ext_installed_ver_code", String.valueOf(versionCode));
        StatMapHelper.put(statParams, "ext_install_type", installType);
        return statParams;
    }

    @Nullable
    public static String extractExtJumpTag(ExtJumpParam extParam) {
        if (extParam == null) {
            return null;
        } else {
            return extParam.getExtJumpTag();
        }
    }

    public static boolean hasNoPackage(ExtJumpParam extParam) {
        return extParam == null || TextUtils.isEmpty(extParam.getPkg());
    }

    public static String setResultToInstaller(Activity activity, boolean selectMarket, boolean accountAuth, boolean oldStep) {
        // Checked before the try, so a null activity neither logs nor touches the intent.
        if (activity == null) {
            return "activity null";
        }
        try {
            AppLog.warn("appdetail", "set Result to packageinstaller, selectMarket =  " + selectMarket + ", accountAuth = " + accountAuth + ", oldStep = " + oldStep);
            Intent result = new Intent();
            // The three flags are always written, even when false, unlike the delete extra, which
            // depends on settings.
            result.putExtra("oplus_extra_select_market_install", selectMarket);
            result.putExtra("oplus_extra_need_verification", accountAuth);
            result.putExtra("oplus_extra_execute_old_process", oldStep);
            putDeleteApkExtra(result);
            activity.setResult(100, result);
            // setResult must come before finish, or the result would not reach the caller.
            activity.finish();
            return null;
        } catch (Throwable e) {
            AppLog.warn("appdetail", "set Result to packageinstaller fail = " + e.getMessage());
            return e.getMessage();
        }
    }

    public static String setResultToInstallerDefault(Activity activity) {
        // Defaults to no market selection, account verification required and the old process path.
        return setResultToInstaller(activity, false, true, true);
    }
}
