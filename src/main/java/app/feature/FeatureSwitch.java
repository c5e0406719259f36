/*
 * One on/off condition that a feature toggle checks through isEnabled.
 */
package app.feature;

/**
 * One condition of the app's feature toggle (see featureswitch.FeatureSwitchRegistry).
 */
public interface FeatureSwitch {
    boolean isEnabled();
}
