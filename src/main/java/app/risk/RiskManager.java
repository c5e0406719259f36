/*
 * Lazily created singleton that builds a DataManager from the app context and writes two
 * guard-related values to settings. The holder class defers construction to the first getInstance
 * call, and JVM class initialization ensures it is created only once. Each save method returns
 * false without writing when dataManager was never assigned. Otherwise it returns the result of
 * the SettingsHelper write.
 */
package app.risk;

import android.content.Context;

import com.nearme.common.util.AppUtil;

import app.common.util.AppLog;
import data.DataManager;
import settings.SettingsHelper;

public class RiskManager {

    private DataManager dataManager;

    public static RiskManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void init() {
        Context context = AppUtil.getAppContext();
        dataManager = new DataManager.Builder()
                .context(context)
                .debuggable(AppUtil.isDebuggable(context))
                .build();
    }

    public boolean saveGuardOpenTime(long openTime) {
        if (dataManager == null) {
            AppLog.warn("RiskManager", "addRiskData: dataManager is null");
            return false;
        }

        return SettingsHelper.putLong(AppUtil.getAppContext(), "appdetail_key_super_guard_open_time", openTime);
    }

    public boolean saveSafeguardState(int state) {
        if (dataManager == null) {
            AppLog.warn("RiskManager", "addRiskData: dataManager is null");
            return false;
        }

        return SettingsHelper.putInt(AppUtil.getAppContext(), "install_app_detail_safeguard_state", state);
    }

    /**
     * init runs inside the constructor, so a failure there surfaces as an error from the first
     * getInstance call.
     */
    private RiskManager() {
        init();
    }

    private static class InstanceHolder {
        private static final RiskManager INSTANCE = new RiskManager();
    }
}
