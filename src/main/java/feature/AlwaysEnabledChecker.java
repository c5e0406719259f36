/*
 * A feature switch that reports enabled in every case.
 */
package feature;

import app.feature.FeatureSwitch;

public class AlwaysEnabledChecker implements FeatureSwitch {

    @Override
    public boolean isEnabled() {
        return true;
    }
}
