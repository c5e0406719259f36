/*
 * Sets up process-wide services in two phases. attachBaseContext registers the application context
 * with the utility and network layers and decides whether this is the main process by comparing
 * the process name with the package name. onCreate then configures feature flags, theme, HTTPS
 * checking and login, and in the main process also installs the crash handler, theme manager,
 * force dark and image loader. isMainProcess and processName are shared between the phases, so
 * they must be filled in attachBaseContext before onCreate reads them. Memory callbacks are logged
 * and passed on to AppManager.
 */
package com.oplus.appdetail.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.nearme.common.util.AppUtil;
import com.nearme.common.util.DeviceUtil;
import com.nearme.common.util.OpenIdHelper;
import com.nearme.network.util.NetAppUtil;
import com.oplus.appdetail.R;
import com.oplus.appdetail.model.guide.repository.identity.IdentityVerifyUtil;
import com.oplus.appdetail.model.guide.repository.identity.LoginManager;

import app.crash.CrashHandlerInstaller;
import app.appeal.EnvConfig;
import executor.BackgroundExecutor;
import feature.AlwaysEnabledChecker;
import featureflag.FeatureFlags;
import featureswitch.FeatureSwitchRegistry;
import app.imageloader.ImageLoader;
import app.activity.AppManager;
import app.common.util.AppLog;
import app.router.CdoRouter;
import app.safeguard.SafeguardSwitchManager;
import app.stat.CdoStatManager;
import theme.ForceDarkHelper;
import theme.ThemeManager;
import util.AppSetupHelper;
import app.detail.util.PreferenceHelper2;

import java.util.HashMap;

/**
 * 应用全局初始化类
 */
public class BaseApplication extends Application {

    /**
     * Defaults to true, so if process detection throws, the process is treated as the main one.
     */
    private boolean isMainProcess = true;
    private String processName = "";

    /**
     * Runs its body once per stored preferences: after the first run the flag is saved and later
     * calls do nothing; a switch status of 1 found at that first run is reset to 0.
     */
    private void resetSafeguardSwitchOnce() {
        if (!PreferenceHelper2.getBoolean(this, "appdetail_key_change_mode", false)) {
            if (SafeguardSwitchManager.INSTANCE.loadSwitchStatus() == 1) {
                SafeguardSwitchManager.INSTANCE.setSwitchStatus(0);
            }
            PreferenceHelper2.putBoolean(this, "appdetail_key_change_mode", true);
        }
    }

    private void initOpenIdStatProvider() {
        // Each OpenID stat becomes a simple event carrying the remark and timeout, plus
        // openid_status only when that string is non-empty.
        OpenIdHelper.setOpenIdStatProvider(new OpenIdHelper.IOpenIdStatProvider() {
            @Override
            public void reportOpenIdStat(String str, long j, String str2) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("remark", str);
                hashMap.put("timeout", String.valueOf(j));
                if (!TextUtils.isEmpty(str2)) {
                    hashMap.put("openid_status", str2);
                }
                CdoStatManager.performSimpleEvent("10011", "102", hashMap);
            }
        });
    }

    private void logAppInfo() {
        // Any failure while reading version info is swallowed so logging can never stop startup.
        try {
            AppLog.warn("appdetail", "appdetail_pid = " + android.os.Process.myPid() + " , versionName = " + AppUtil.getAppVersionName(AppUtil.getAppContext()) + " , versionCode = " + AppUtil.getAppVersionCode(AppUtil.getAppContext()));
        } catch (Exception e) {
        }
    }

    private void logPermissions() {
        // Debuggable builds only; logs whether each storage permission is granted
        // (checkSelfPermission returns 0 for granted).
        if (AppUtil.isDebuggable(this)) {
            for (String str : new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}) {
                AppLog.debug("appdetail", "PermissionsInfo " + str + " granted = " + (ContextCompat.checkSelfPermission(this, str) == 0));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        AppUtil.setApplicationContext(this);
        NetAppUtil.setAppContext(this);
        FeatureSwitchRegistry.getInstance().register(new AlwaysEnabledChecker());
        try {
            this.processName = AppUtil.myProcessName(this);
            this.isMainProcess = getApplicationInfo().packageName.equals(this.processName);
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            // In finally so AppManager is told about init even when process detection failed, then
            // with the defaults true and "".
            AppManager.getInstance().onAppInit(this, this.isMainProcess, this.processName);
        }
        IdentityVerifyUtil.removeDeprecatedPasswordMode();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Reapplies the custom theme to the application context after a configuration change so
        // themed resources follow the new configuration.
        AppUtil.getAppContext().setTheme(R.style.CustomTheme);
        com.garberex.appcompat.theme.b_2.i().b(AppUtil.getAppContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        OpenIdHelper.setGUIDClose(true);
        FeatureFlags.init(this);
        // HTTPS_CHECK is "true" only for a production environment in a non-debuggable build; any
        // other combination gives "false".
        System.setProperty("HTTPS_CHECK", (!EnvConfig.isProduction() || AppUtil.isDebuggable(AppUtil.getAppContext())) ? "false" : "true");
        com.garberex.appcompat.theme.a_2.a(this, R.style.CustomTheme);
        LoginManager.getInstance().init(this);
        // Setup that only the main process performs.
        if (this.isMainProcess) {
            CrashHandlerInstaller.install(this);
            ThemeManager.getInstance().init(this);
            // API level 29 and above.
            if (DeviceUtil.getOSIntVersion() >= 29) {
                ForceDarkHelper.enableForceDark();
            }
            // Asks the router for the ImageLoader service in the main process; the returned
            // instance is not kept.
            CdoRouter.getService(ImageLoader.class);
        }
        AppManager.getInstance().onAppAttach(this, this.isMainProcess, this.processName);
        logAppInfo();
        logPermissions();
        AppSetupHelper.init();
        initOpenIdStatProvider();
        // The OpenID fetch runs on a background thread so onCreate does not wait on it; the stat
        // provider is installed just before, so stats raised during this fetch have somewhere to
        // go.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                OpenIdHelper.getOpenId();
            }
        });
        resetSafeguardSwitchOnce();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w("appdetail", "onLowMemory called");
        AppManager.getInstance().onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.w("appdetail", "onTrimMemory called, level = " + level);
        AppManager.getInstance().onTrimMemory(level);
    }
}
