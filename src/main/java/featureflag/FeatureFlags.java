/*
 * Process-wide flags that init fills in from the feature-switch registry, a global setting and the
 * package manager; any thread can then read them through volatile fields. init must run after the
 * registry's switches are registered, because enabled is captured only once and later changes are
 * not reflected. Each lookup that can throw falls back to false.
 */
package featureflag;

import android.content.Context;
import android.provider.Settings;

import featureswitch.FeatureSwitchRegistry;

/**
 * Device-wide flags read once at start-up.
 */
public class FeatureFlags {

    /** The device runs as a shop demo unit (retail/store mode). */
    public static volatile boolean isStoreMode = false;

    /**
     * The app's feature toggle (featureswitch.FeatureSwitchRegistry) as read at start-up, after
     * its conditions are registered; switchValue is the same as 1/0 for logs.
     */
    public static volatile boolean enabled = false;
    public static volatile int switchValue = 0;

    /**
     * The permission centre (com.oplus.securitypermission) is installed, so it can take the
     * permission-review preload of an APK about to be installed.
     */
    public static volatile boolean isPermissionReviewSupported = false;

    /**
     * The device records the ECM package source of installs (the result page then reports
     * whether the app was on the server's ECM white list). Off unless set by the platform check.
     */
    public static volatile boolean isEcmEnabled = false;

    public static void init(Context context) {
        enabled = FeatureSwitchRegistry.getInstance().isEnabled();
        switchValue = enabled ? 1 : 0;
        try {
            // A missing setting reads as 0, so only a stored 1 turns store mode on.
            isStoreMode = Settings.Global.getInt(context.getContentResolver(), "device_demo_mode", 0) == 1;
        } catch (Throwable t) {
            isStoreMode = false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and the
            // catch turns that into false.
            context.getPackageManager().getPackageInfo("com.oplus.securitypermission", 0);
            isPermissionReviewSupported = true;
        } catch (Throwable t) {
            isPermissionReviewSupported = false;
        }
    }
}
