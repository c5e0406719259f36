/*
 * Installs a system package for the security app and registers its APK scan service. The service
 * can then be found by its action through the package manager, and a bind with that action and
 * component returns the service's binder. It follows the same pattern as the installer service in
 * InstallerHost.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.coloros.safecenter.virusscan.ApkVirusScanService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Host side of the risk scan: the platform security app (a system app) with its APK scan service
 * (stand-in stubs/com/coloros/safecenter/virusscan/ApkVirusScanService) answering
 * CHECK_APK_VIRUS, registered for the app's bind like the installer service.
 */
public final class ScanHost {
    public static final String PACKAGE = "com.coloros.safecenter";

    private ScanHost() {
    }

    public static void registerScanService(Application app) {
        ComponentName component = new ComponentName(PACKAGE, ApkVirusScanService.class.getName());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        // FLAG_SYSTEM marks the package as a system app, which lets code that checks for a system
        // scanner accept it.
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        // Adding the service and an intent filter for its action lets resolve and query calls for
        // that action find this component.
        pm.addServiceIfNotPresent(component);
        pm.addIntentFilterForService(component, new IntentFilter(ApkVirusScanService.ACTION));
        Intent intent = new Intent(ApkVirusScanService.ACTION).setComponent(component);
        ApkVirusScanService service = Robolectric.buildService(ApkVirusScanService.class, intent).create().get();
        // A bindService whose intent matches this action and component receives the binder from
        // the service's own onBind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
    }
}
