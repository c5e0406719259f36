/*
 * Reads the registry's current answer on each call, so it can differ from the value FeatureFlags
 * stored at start-up.
 */
package feature;

import featureswitch.FeatureSwitchRegistry;

/**
 * Whether the app's optional UI features are on (see FeatureSwitchRegistry).
 */
public class FeatureToggle {
    public static boolean isEnabled() {
        return FeatureSwitchRegistry.getInstance().isEnabled();
    }
}
