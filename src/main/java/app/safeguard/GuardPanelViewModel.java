/*
 * Holds the state and stat reporting behind the safeguard panel for one package key.
 * showPanelIfNeeded picks a panel type from the switch state and the trigger source. showPanel
 * then shows a non-cancelable bottom panel hosting EnhanceGuardPanelFragment, with at most one per
 * key at a time through pendingPkgs, and reports the trigger. Observers read status text from
 * getStringState and the switch state from getBoolState. setPkgName or refresh must run first so
 * that stat events and the pending check use the right key.
 */
package app.safeguard;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;

import com.oplus.appdetail.modelv2.guide.fragment.EnhanceGuardPanelFragment;

import app.common.lifecycle.LiveDataHolder;
import app.stat.CdoStatManager;
import app.stat.GuideStatReporter;
import app.stat.page.PageStatReporter;
import app.pellenix.BottomPanelFragment;
import config.AppDetailConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuardPanelViewModel extends ViewModel {

    private final LiveDataHolder<String> stringState = new LiveDataHolder<>();
    private final LiveDataHolder<Boolean> boolState = new LiveDataHolder<>();
    private String pkgName;
    /**
     * Keys whose panel is showing: a key is added before show and removed by the dismiss action,
     * which blocks a second panel for the same key.
     */
    private List<String> pendingPkgs = new ArrayList<>(8);

    public GuardPanelViewModel() {
    }

    // Picks the panel mode from the switch state and the trigger source.
    private int computeMode(int source, boolean flag) {
        // Trace: switch off gives 2. With the switch on, source 0 or 2 with flag true gives 4,
        // source 6 gives 4, and any other case gives 3; for example, source 1 with flag true gives
        // 3.
        if (SafeguardSwitchManager.isSafeguardOn()) {
            if ((source == 0 || source == 2) && flag) {
                ;
            } else if (source != 6) {
                return 3;
            }

            return 4;
        } else {
            return 2;
        }
    }

    private void onPanelDismissed(DialogInterface.OnDismissListener listener, BottomPanelFragment panel) {
        if (listener != null) {
            // The listener gets the panel's dialog. The key removed afterwards is whatever pkgName
            // holds at dismiss time.
            listener.onDismiss(panel.getDialog());
        }

        this.pendingPkgs.remove(this.pkgName);
    }

    public LiveDataHolder<String> getStringState() {
        return this.stringState;
    }

    public LiveDataHolder<Boolean> getBoolState() {
        return this.boolState;
    }

    public void setPkgName(String pkgName) { this.pkgName = pkgName; }

    public void handleGuardStatus(String status) {
        // The status string serves both as the key looked up in StatEventIds and as the value
        // posted to observers.
        this.reportEvent(status);
        this.postString(status);
    }

    public void reportShow() {
        // The common map is copied first and the page entries are put over it, so page values win
        // on shared keys; the event is sent with codes 10006 and 1002.
        Map statMap = new HashMap<>(CdoStatManager.getCommonStatMapByTag(AppDetailConfig.getStatId()));
        statMap.putAll(PageStatReporter.getPageStatMap(this.pkgName));
        CdoStatManager.performSimpleEvent("10006", "1002", statMap);
    }

    public void reportTrigger(boolean manualTrigger, int panelType) {
        String tag = AppDetailConfig.getStatId();
        Map<String, String> commonMap = new HashMap<>();
        String dialogType = "";
        commonMap.put("safe_guard_dialog_trig_mode", manualTrigger ? "1" : "2");
        // Maps panel type to dialog type: 1 to 4, 2 to 3, 3 to 1, 4 to 2, 5 to 5, and anything
        // else to an empty string. For example, computeMode's 3 becomes 1.
        if (panelType == 1) {
            dialogType = "4";
        } else if (panelType == 2) {
            dialogType = "3";
        } else if (panelType == 4) {
            dialogType = "2";
        } else if (panelType == 3) {
            dialogType = "1";
        } else if (panelType == 5) {
            dialogType = "5";
        }

        commonMap.put("safe_guard_dialog_trig_mode", manualTrigger ? "1" : "2");
        commonMap.put("safe_guard_dialog_type", dialogType);
        // The trigger fields are stored under this stat tag, the same tag reportShow reads its
        // common map from.
        CdoStatManager.updateCommonStatMapByTag(tag, commonMap);
        Map<String, String> statMap = PageStatReporter.getPageStatMap(this.pkgName);
        // Here the common map is put last, so its values override page entries, the reverse of the
        // order in reportShow.
        statMap.putAll(CdoStatManager.getCommonStatMapByTag(tag));
        CdoStatManager.performSimpleEvent("10006", "1001", statMap);
    }

    public void reportEvent(String key) {
        // A key missing from StatEventIds passes a null event id.
        GuideStatReporter.reportCommonEvent(StatEventIds.eventIds.get(key), AppDetailConfig.getStatId(), this.pkgName, null);
    }

    public void postString(String value) {
        this.stringState.setValue(value);
    }

    public void showPanelIfNeeded(FragmentActivity activity, int source, boolean flag, String extra, DialogInterface.OnDismissListener listener) {
        int mode = this.computeMode(source, flag);
        // A finishing or destroyed activity gets no panel. The computed mode is passed as the
        // panel type, and the trigger is recorded as not manual.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            this.showPanel(activity, false, mode, extra, false, listener);
        }

    }

    public void showPanel(FragmentActivity activity, boolean manualTrigger, int panelType, String extra, boolean extraFlag, DialogInterface.OnDismissListener listener) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // When the fragment manager has saved its state, nothing is shown and nothing is reported.
        if (!manager.isStateSaved()) {
            // A panel already pending for this key stops here, before any report.
            if (this.pendingPkgs.contains(this.pkgName)) {
                return;
            }

            this.pendingPkgs.add(this.pkgName);
            BottomPanelFragment panel = new BottomPanelFragment();
            panel.setCancelable(false);
            EnhanceGuardPanelFragment fragment = EnhanceGuardPanelFragment.newInstance(extra, extraFlag);
            panel.setShowInMaxHeight(true);
            panel.setMainPanelFragment(fragment);
            panel.show(manager, fragment.getTag());
            // Clearing the key on dismiss is what lets the same key show a panel again.
            panel.setOnDismissAction(() -> {
                this.onPanelDismissed(listener, panel);
            });
            this.reportTrigger(manualTrigger, panelType);
        }
    }

    /**
     * On a page's return (resume): the page's stat key becomes the key of later events, and the
     * switch state is read again, so observers see a change made on another screen.
     */
    public void refresh(String pageKey) {
        this.pkgName = pageKey;
        this.boolState.setValue(SafeguardSwitchManager.isSafeguardOn());
    }

    public void setSafeGuardSwitch(boolean enabled) {
        // Observers get the new value before the store changes; on stores status 3 and off stores
        // 0.
        this.boolState.setValue(enabled);
        if (enabled) {
            SafeguardSwitchManager.INSTANCE.setSwitchStatus(3);
        } else {
            SafeguardSwitchManager.INSTANCE.setSwitchStatus(0);
        }

    }
}
