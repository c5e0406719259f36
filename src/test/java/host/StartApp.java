package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the host: the Application is created from the manifest, then the component named by
 * -Dcomponent is started with an intent built from -Daction, -Ddata and -Dextras
 * ("key=value;i:count=3;b:flag=true;l:id=7"). Prints what the user would see and saves
 * target/start.png. Run with: mvn -Pstart test -Dcomponent=... (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application: " + app.getClass().getName());
        String component = System.getProperty("component", "");
        if (component.isEmpty()) {
            return;
        }
        stubserver.StubServer.start();
        UpgradeHost.prepare();
        hostSetUp(app);
        Intent intent = buildIntent(app);
        Class<?> cls = Class.forName(component);
        if (Activity.class.isAssignableFrom(cls)) {
            startActivity(app, cls.asSubclass(Activity.class), intent);
        } else if (Service.class.isAssignableFrom(cls)) {
            Service service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().get();
            Object binder = service.onBind(intent);
            idle();
            System.out.println("== service: " + cls.getName() + " bound: " + binder);
            String call = System.getProperty("call", "");
            if (!call.isEmpty()) {
                callService(app, binder, call, intent.getExtras());
            }
        }
    }

    /**
     * Host side of the install entry (InstallerHost): the platform installer's service stand-in is
     * registered for the app's bind, the platform package "android" is installed, and optionally
     * -Dcaller=pkg[:key] (the calling package, signed with key "platform" or another key name),
     * -Dinstalled=pkg,versionCode,versionName (a package already installed) and
     * -Dapk=pkg,versionCode,versionName,label[,abi...] (an APK file built with aapt; its file: Uri
     * is the intent data unless -Ddata is given).
     */
    private static void hostSetUp(Application app) throws Exception {
        InstallerHost.registerInstallerService(app);
        ScanHost.registerScanService(app);
        InstallerHost.installPlatform(app);
        String caller = System.getProperty("caller", "");
        if (!caller.isEmpty()) {
            String[] c = caller.split(":");
            InstallerHost.installPackage(app, c[0], 1, "1.0", c.length > 1 ? c[1] : "platform");
        }
        String installed = System.getProperty("installed", "");
        if (!installed.isEmpty()) {
            String[] p = installed.split(",");
            InstallerHost.installPackage(app, p[0], Long.parseLong(p[1]), p[2], "apps");
        }
        // -Dglobal=name=value;...: the device's global settings (e.g. the installer's switches)
        for (String setting : System.getProperty("global", "").split(";")) {
            int eq = setting.indexOf('=');
            if (eq > 0) {
                android.provider.Settings.Global.putString(app.getContentResolver(), setting.substring(0, eq), setting.substring(eq + 1));
            }
        }
        // -Dservice=pkg/class@action: a service of another app on the device that answers the action
        String service = System.getProperty("service", "");
        if (!service.isEmpty()) {
            String[] s = service.split("@");
            ComponentName cn = ComponentName.unflattenFromString(s[0]);
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
            shadowOf(app.getPackageManager()).addIntentFilterForService(cn, new android.content.IntentFilter(s[1]));
        }
        String install = System.getProperty("install", "");
        if (!install.isEmpty()) {
            // -Dinstall=pkg,versionCode,versionName,label: an APK built with aapt, installed through
            // the installer service stand-in before the component starts
            String[] a = install.split(",");
            File file = InstallerHost.buildApk(a[0], Integer.parseInt(a[1]), a[2], a[3]);
            System.out.println("== installed through the installer: " + file + " -> "
                    + InstallerHost.installThroughInstaller(file));
        }
        String apk = System.getProperty("apk", "");
        if (!apk.isEmpty()) {
            String[] a = apk.split(",");
            String[] abis = a.length > 4 ? java.util.Arrays.copyOfRange(a, 4, a.length) : new String[0];
            File file = InstallerHost.buildApk(a[0], Integer.parseInt(a[1]), a[2], a[3], abis);
            if (System.getProperty("data", "").isEmpty()) {
                System.setProperty("data", Uri.fromFile(file.getAbsoluteFile()).toString());
            }
            System.out.println("== apk: " + file);
        }
    }

    /**
     * The caller's side of an AIDL service (-Dcall=installApp|getAppIcon|cancelInstall on
     * IAppdetailInstall), made from the uid of -Dcaller with the extras as the Bundle.
     */
    private static void callService(Application app, Object binder, String call, android.os.Bundle args) throws Exception {
        String caller = System.getProperty("caller", "").split(":")[0];
        if (!caller.isEmpty()) {
            org.robolectric.shadows.ShadowBinder.setCallingUid(
                    app.getPackageManager().getApplicationInfo(caller, 0).uid);
        }
        com.oplus.appdetail.IAppdetailInstall service =
                com.oplus.appdetail.IAppdetailInstall.Stub.asInterface((android.os.IBinder) binder);
        try {
            if ("installApp".equals(call)) {
                service.installApp(args, new com.oplus.appdetail.IInstallCallback.Stub() {
                    @Override
                    public void onResult(android.os.Bundle bundle) {
                        System.out.println("== callback onResult: resultCode=" + bundle.getInt("resultCode")
                                + " msg=" + bundle.getString("msg"));
                    }
                });
            } else if ("getAppIcon".equals(call)) {
                System.out.println("== getAppIcon: " + service.getAppIcon(args));
            } else if ("cancelInstall".equals(call)) {
                service.cancelInstall(args);
            }
            for (int i = 0; i < 50; i++) {
                idle();
                Thread.sleep(20);
            }
            System.out.println("== call " + call + " returned");
            printInstallerLog();
        } catch (SecurityException e) {
            System.out.println("== call " + call + " refused: " + e);
        }
    }

    private static Intent buildIntent(Application app) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(app, System.getProperty("component")));
        String action = System.getProperty("action", "");
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        for (String pair : System.getProperty("extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (key.startsWith("i:")) {
                intent.putExtra(key.substring(2), Integer.parseInt(value));
            } else if (key.startsWith("l:")) {
                intent.putExtra(key.substring(2), Long.parseLong(value));
            } else if (key.startsWith("u:")) {
                intent.putExtra(key.substring(2), Uri.parse(value.equals("apk") ? System.getProperty("data", "") : value));
            } else if (key.startsWith("b:")) {
                intent.putExtra(key.substring(2), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key.startsWith("s:") ? key.substring(2) : key, value);
            }
        }
        System.out.println("== intent: " + intent + " extras=" + intent.getExtras());
        return intent;
    }

    private static void startActivity(Application app, Class<? extends Activity> cls, Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        String caller = System.getProperty("caller", "").split(":")[0];
        if (!caller.isEmpty()) {
            shadowOf(controller.get()).setCallingPackage(caller);
        }
        controller.setup();
        // -Dwait=ms: how long background work (installer service, server requests) may take.
        int waitSteps = Integer.parseInt(System.getProperty("wait", "1000")) / 20;
        for (int i = 0; i < waitSteps; i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        Activity activity = controller.get();
        // the device's web engine: a WebView's page is fetched and its client told (WebHost)
        android.webkit.WebView webView = WebHost.find(activity.getWindow().getDecorView());
        if (webView != null && !activity.isFinishing()) {
            WebHost.load(webView);
            idle();
        }
        System.out.println("== activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + dialog.getClass().getName());
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        for (String click : System.getProperty("click", "").split(",")) {
            if (click.isEmpty()) {
                continue;
            }
            // a moment passes before each press (the app drops presses that come too fast)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            dialog = ShadowDialog.getLatestDialog();
            // -Dclick=<text>[,<text>...]: the user presses the dialog button (or list item) with this
            // text, or, without a dialog showing, the page's view with this text.
            boolean onDialog = dialog != null && dialog.isShowing();
            View target = findByText(onDialog ? dialog.getWindow().getDecorView() : root, click);
            System.out.println("== click: " + click + (target == null ? " (not found)" : ""));
            if (target != null) {
                if (target.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
                    int pos = list.getPositionForView(target);
                    list.performItemClick(target, pos, list.getItemIdAtPosition(pos));
                } else {
                    target.performClick();
                }
                for (int i = 0; i < 50; i++) {
                    idle();
                    Thread.sleep(20);
                }
                Dialog after = ShadowDialog.getLatestDialog();
                if (after != null && after != dialog && after.isShowing()) {
                    System.out.println("== dialog: " + after.getClass().getName());
                    printTexts(after.getWindow().getDecorView(), "  ");
                } else {
                    System.out.println("== activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
                    printTexts(root, "  ");
                }
            }
        }
        Uri data = intent.getData();
        if (data != null && "package".equals(data.getScheme())) {
            String pkg = data.getSchemeSpecificPart();
            boolean listed;
            try {
                app.getPackageManager().getPackageInfo(pkg, 0);
                listed = true;
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                listed = false;
            }
            System.out.println("== package manager lists " + pkg + ": " + listed);
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null) {
            System.out.println("== started: " + next + " extras=" + next.getExtras());
            next = shadowOf(app).getNextStartedActivity();
        }
        if (activity.isFinishing()) {
            System.out.println("== result: " + shadowOf(activity).getResultCode() + " " + shadowOf(activity).getResultIntent());
        }
        printInstallerLog();
        saveScreen(root, new File("target/start.png"));
    }

    /** What the host's installer service stand-in did (its log lines). */
    private static void printInstallerLog() {
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("AppInstallerService")) {
            System.out.println("== host installer: " + item.msg);
        }
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + (view instanceof Button ? "[button] " : "") + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void saveScreen(View root, File out) throws Exception {
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("== screen: " + out.getPath());
    }
}
