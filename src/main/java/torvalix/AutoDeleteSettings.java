/*
 * Process-wide singleton holding whether an installed APK is auto-deleted and whether that option
 * is shown, seeded by applyParam. In full-decouple mode the switch is read from and written back
 * to preferences; otherwise it comes from the parameter and stays in memory.
 */
package torvalix;

import com.nearme.common.util.AppUtil;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;

import app.detail.util.PreferenceHelper2;

public class AutoDeleteSettings {

    private boolean autoDeleteApk;
    private boolean showAutoDeleteApk;
    private boolean fullDecouple;

    public boolean isAutoDeleteApk() {
        return autoDeleteApk;
    }

    public void setShowAutoDeleteApk(boolean show) {
        showAutoDeleteApk = show;
    }

    public boolean isShowAutoDeleteApk() {
        return showAutoDeleteApk;
    }

    public void setAutoDeleteApk(boolean auto) {
        autoDeleteApk = auto;
        // Not persisted in the other mode, so the preference keeps its last stored value.
        if (fullDecouple) {
            PreferenceHelper2.putBoolean(AppUtil.getAppContext(), "appdetail_key_auto_delete_apk_switch", autoDeleteApk);
        }
    }

    private AutoDeleteSettings() {
        autoDeleteApk = true;
        showAutoDeleteApk = false;
        fullDecouple = false;
    }

    private static final class SingletonHolder {
        private static AutoDeleteSettings instance = new AutoDeleteSettings();
    }

    public static AutoDeleteSettings getInstance() {
        return SingletonHolder.instance;
    }

    public void applyParam(ExtJumpParam param) {
        if (param == null) {
            return;
        }
        // Must be set before setAutoDeleteApk below, which checks it to decide whether to write.
        fullDecouple = param.isFullDecouple();
        setShowAutoDeleteApk(param.getShowAutoDeleteApk());
        if (fullDecouple) {
            setAutoDeleteApk(PreferenceHelper2.getBoolean(AppUtil.getAppContext(), "appdetail_key_auto_delete_apk_switch", true));
        } else {
            setAutoDeleteApk(param.getAutoDeleteApkSwith());
        }
    }

    public int getResultCode() {
        // Gives 1 only when the option is both shown and on, otherwise 2; shown but off gives 2.
        int result = showAutoDeleteApk && autoDeleteApk ? 1 : 0;
        if (result == 0) {
            return 2;
        } else {
            return 1;
        }
    }
}
