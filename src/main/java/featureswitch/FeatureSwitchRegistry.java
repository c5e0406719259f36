/*
 * Keeps one shared list of switches that start-up code adds to. isEnabled evaluates every switch
 * on each call, so the answer follows each switch's current state.
 */
package featureswitch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.feature.FeatureSwitch;

/**
 * The conditions of the app's feature toggle, registered at start-up. The toggle is on when at
 * least one condition is registered and every registered condition is enabled.
 */
public class FeatureSwitchRegistry {

    private static final FeatureSwitchRegistry INSTANCE = new FeatureSwitchRegistry();

    /**
     * Copy-on-write lets isEnabled iterate while another thread registers, without any lock.
     */
    private final List<FeatureSwitch> switches = new CopyOnWriteArrayList<>();

    public static FeatureSwitchRegistry getInstance() {
        return INSTANCE;
    }

    public void register(FeatureSwitch featureSwitch) {
        // Null switches and duplicates (by equals) are not added.
        if (featureSwitch != null && !switches.contains(featureSwitch)) {
            switches.add(featureSwitch);
        }
    }

    public boolean isEnabled() {
        if (switches.isEmpty()) {
            return false;
        }
        for (FeatureSwitch featureSwitch : switches) {
            // Stops at the first disabled switch, so later switches are not asked.
            if (!featureSwitch.isEnabled()) {
                return false;
            }
        }
        return true;
    }
}
