/*
 * Acts as the device for one run of the app, all driven by system properties: it prepares the
 * server and host, starts the component named by -Dcomponent, and then replays the presses named
 * by -Dclick. Pages are kept in the static pages list in the order they opened. open starts a
 * page, follow opens the app's own activities that the front page started and closes the finished
 * ones, and close delivers results and resumes the page below. After each step the visible texts
 * are printed and the screen saved to PNG, and at the end it reports whether the package the run
 * is about is installed.
 */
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
 * ("key=value;i:count=3;b:flag=true;l:id=7"). The activities that the app then starts in its own
 * package are run the way the device runs them (calling package, referrer, results handed back or
 * forwarded). Prints each page the user would see and saves the last one as target/start.png (the
 * last dialog as target/start-dialog.png). Run with: mvn -Pstart test -Dcomponent=... (see README).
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
        // With no component set the test returns at once, so ordinary test runs pass this class
        // without starting anything.
        if (component.isEmpty()) {
            return;
        }
        // The old dialog screenshot is removed, so the closing message mentions it only if this
        // run made one.
        new File("target/start-dialog.png").delete();
        stubserver.StubServer.start();
        UpgradeHost.prepare();
        PatchHost.prepare();
        hostSetUp(app);
        // The intent is built after hostSetUp, because -Dapk may set the data property there.
        Intent intent = buildIntent(app);
        Class<?> cls = Class.forName(component);
        if (Activity.class.isAssignableFrom(cls)) {
            startActivity(app, cls.asSubclass(Activity.class), intent);
        } else if (Service.class.isAssignableFrom(cls)) {
            Service service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().get();
            // Only the binder is taken; the service is never started through onStartCommand.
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
        // the device: on an unmetered Wi-Fi network, its storage mounted with room to spare, the
        // shared folder the patch job writes to
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        // Reports an active Wi-Fi connection so the app's network checks pass.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Each path reports 1,000,000 blocks as total, free and available, so space checks on
        // external storage and the files folder pass.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getFilesDir(), 1_000_000, 1_000_000, 1_000_000);
        // The return value of mkdirs is ignored, so a failure to create this absolute folder goes
        // unreported.
        new File("/data/oplus/common/user/0").mkdirs();
        // -Dbiometric=none: a device without fingerprint or face hardware
        if ("none".equals(System.getProperty("biometric", ""))) {
            ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(
                    app.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        }
        String caller = System.getProperty("caller", "");
        if (!caller.isEmpty()) {
            String[] c = caller.split(":");
            // "pkg:key" picks the signing key, and a bare "pkg" defaults to "platform"; the caller
            // always gets version 1 and "1.0".
            InstallerHost.installPackage(app, c[0], 1, "1.0", c.length > 1 ? c[1] : "platform");
        }
        String installed = System.getProperty("installed", "");
        if (!installed.isEmpty()) {
            String[] p = installed.split(",");
            // Signed with "apps", the same key buildApk uses, so a built APK of that package has a
            // matching certificate.
            InstallerHost.installPackage(app, p[0], Long.parseLong(p[1]), p[2], "apps");
        }
        // -Dglobal=name=value;...: the device's global settings (e.g. the installer's switches)
        for (String setting : System.getProperty("global", "").split(";")) {
            // An empty property splits into one empty entry, and entries without a name before "="
            // are skipped.
            int eq = setting.indexOf('=');
            if (eq > 0) {
                android.provider.Settings.Global.putString(app.getContentResolver(), setting.substring(0, eq), setting.substring(eq + 1));
            }
        }
        // -Dservice=pkg/class@action: a service of another app on the device that answers the action
        String service = System.getProperty("service", "");
        if (!service.isEmpty()) {
            // The value must contain "@", or s[1] is out of range; the part before it is a
            // flattened "pkg/class" component.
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
            // Fields after the label are taken as ABIs, so "pkg,2,2.0,Label,arm64-v8a" adds one
            // native library.
            String[] abis = a.length > 4 ? java.util.Arrays.copyOfRange(a, 4, a.length) : new String[0];
            File file = InstallerHost.buildApk(a[0], Integer.parseInt(a[1]), a[2], a[3], abis);
            // An explicit -Ddata wins; otherwise the APK's file Uri becomes the intent data used
            // by buildIntent.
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
        // Only the package part of "pkg:key" is used; the package must have been installed by
        // hostSetUp or getApplicationInfo throws.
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
            // About 50 x 20 ms of idling and sleeping gives the call's background work time to
            // post its callback.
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
        // ComponentName(app, name) places the component in the app's own package.
        intent.setComponent(new ComponentName(app, System.getProperty("component")));
        String action = System.getProperty("action", "");
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        // Each "key=value" entry picks its type by prefix: "i:count=3" puts int 3 under "count",
        // "l:" a long, "b:" a boolean, and "u:" a Uri, where the value "apk" means the data
        // property; "s:" or no prefix gives a string.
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

    /**
     * One page the device runs: an activity of the app with its intent; the page its result goes back
     * to (null: none, or the host's caller when [hostResult]) with the request it answers.
     */
    private static final class Page {
        ActivityController<? extends Activity> controller;
        Intent intent;
        Page resultTo;
        /**
         * -1 means the page was not started for a result, so close delivers nothing to resultTo.
         */
        int requestCode = -1;
        /**
         * The intent that started the page, given back to resultTo's receiveResult to identify the
         * request.
         */
        Intent answers;
        boolean hostResult;
        String callingPackage;
        /**
         * Set when a page started with FLAG_ACTIVITY_FORWARD_RESULT took over this page's result,
         * so close does not deliver it a second time.
         */
        boolean handedOn;
        /**
         * Set only when a page on top stopped this one, and close uses it to decide whether to
         * restart the page below.
         */
        boolean paused;
        boolean closed;
    }

    /**
     * Pages are never removed, only marked closed; front() searches from the end for the newest
     * page still open.
     */
    private static final java.util.List<Page> pages = new java.util.ArrayList<>();

    private static void startActivity(Application app, Class<? extends Activity> cls, Intent intent) throws Exception {
        String caller = System.getProperty("caller", "").split(":")[0];
        Page first = new Page();
        first.intent = intent;
        // The first page's result is printed as what the outside caller would receive.
        first.hostResult = true;
        first.callingPackage = caller.isEmpty() ? null : caller;
        open(app, cls, first, false);
        for (String click : System.getProperty("click", "").split(",")) {
            if (click.isEmpty()) {
                continue;
            }
            // a moment passes before each press (the app drops presses that come too fast)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Page front = front();
            if (front == null) {
                System.out.println("== click: " + click + " (no page)");
                continue;
            }
            Activity activity = front.controller.get();
            View root = activity.getWindow().getDecorView();
            Dialog dialog = frontDialog(activity);
            // -Dclick=<text>[,<text>...]: the user presses the dialog button (or list item) with this
            // text, or, without a dialog in front, the page's view with this text (or the clickable
            // row that holds it)
            View target = findByText(dialog != null ? dialog.getWindow().getDecorView() : root, click);
            System.out.println("== click: " + click + (target == null ? " (not found)" : ""));
            if (target == null) {
                continue;
            }
            View pressed = target;
            // Climbs to the nearest clickable ancestor but stops below an AdapterView, so a list
            // row is pressed as an item and not as the whole list.
            while (!pressed.isClickable() && pressed.getParent() instanceof View
                    && !(pressed.getParent() instanceof android.widget.AdapterView)) {
                pressed = (View) pressed.getParent();
            }
            // If no clickable ancestor turned up, the found view is pressed directly as a last
            // resort.
            if (!pressed.isClickable() && !(pressed.getParent() instanceof android.widget.AdapterView)) {
                pressed = target;
            }
            if (pressed.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) pressed.getParent();
                int pos = list.getPositionForView(pressed);
                // performItemClick runs the list's OnItemClickListener with the row's position and
                // id, which a plain performClick on the row would not do.
                list.performItemClick(pressed, pos, list.getItemIdAtPosition(pos));
            } else {
                pressed.performClick();
            }
            pass(1000);
            Page now = front();
            // The front page is taken before follow runs; it is printed only when follow neither
            // opened nor closed a page, since those pages are printed there.
            if (!follow(app) && now != null) {
                Dialog after = frontDialog(now.controller.get());
                // A dialog other than the one just pressed in is new, so it is printed and saved;
                // otherwise the page and any dialog are printed together.
                if (after != null && after != dialog) {
                    System.out.println("== dialog: " + after.getClass().getName());
                    printTexts(after.getWindow().getDecorView(), "  ");
                    saveScreen(after.getWindow().getDecorView(), new File("target/start-dialog.png"));
                } else {
                    print(now.controller.get(), after);
                }
            }
        }
        // the package the run is about (package:<pkg>, or the APK file's package): is it installed now
        Uri data = Uri.parse(System.getProperty("data", ""));
        // For "package:com.example.tiny" the scheme-specific part is the package name; a file Uri
        // is parsed as an archive, and a null archive gives no package.
        String pkg = "package".equals(data.getScheme()) ? data.getSchemeSpecificPart() : null;
        if ("file".equals(data.getScheme())) {
            android.content.pm.PackageInfo archive = app.getPackageManager().getPackageArchiveInfo(data.getPath(), 0);
            pkg = archive == null ? null : archive.packageName;
        }
        if (pkg != null) {
            String listed;
            try {
                android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(pkg, 0);
                listed = "true (version " + info.versionName + ", " + info.getLongVersionCode() + ")";
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                listed = "false";
            }
            System.out.println("== package manager lists " + pkg + ": " + listed);
        }
        printInstallerLog();
        Page front = front();
        if (front != null) {
            // The texts were already printed, so this call only saves the final screen.
            print(front.controller.get(), null, false);
        }
        System.out.println("== screen: target/start.png (the last page shown)"
                + (new File("target/start-dialog.png").isFile() ? ", target/start-dialog.png (the last dialog)" : ""));
    }

    /**
     * The device starts a page: the activity is created with its intent, calling package and (for
     * a page the app started) the app's own package as referrer; the page below is paused. The
     * page runs for -Dwait ms, is printed, and the pages it starts are followed.
     */
    private static void open(Application app, Class<? extends Activity> cls, Page page, boolean fromApp)
            throws Exception {
        // The page below is read before the new page joins the list, since front() would return
        // the new page afterwards.
        Page below = front();
        page.controller = Robolectric.buildActivity(cls, page.intent);
        Activity activity = page.controller.get();
        if (page.callingPackage != null) {
            shadowOf(activity).setCallingPackage(page.callingPackage);
        }
        if (fromApp) {
            // The referrer is written into Activity's private field, so getReferrer reports the
            // app's own package for pages the app started.
            java.lang.reflect.Field referrer = Activity.class.getDeclaredField("mReferrer");
            referrer.setAccessible(true);
            referrer.set(activity, app.getPackageName());
        }
        // A page that is already finishing is left alone; close handles it, and it is not marked
        // as paused.
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.pause().stop();
            below.paused = true;
        }
        // The page joins the list before setup, so it is the front page when follow later looks
        // for who started what.
        pages.add(page);
        page.controller.setup();
        // -Dwait=ms: how long background work (installer service, server requests) may take.
        pass(Integer.parseInt(System.getProperty("wait", "1000")));
        // the device's web engine: a WebView's page is fetched and its client told (WebHost)
        android.webkit.WebView webView = WebHost.find(activity.getWindow().getDecorView());
        if (webView != null && !activity.isFinishing()) {
            // Pages that already finished during setup are not loaded.
            WebHost.load(webView);
            idle();
        }
        print(activity, null);
        // follow may call open again, so a chain of pages the app starts is opened recursively.
        follow(app);
    }

    /**
     * What the device does after each step: the activities the front page started are opened when
     * they are the app's own (others are printed), and finished pages hand their result back and
     * close. True when a page was opened or closed.
     */
    private static boolean follow(Application app) throws Exception {
        boolean changed = false;
        while (true) {
            java.util.List<Intent> started = new java.util.ArrayList<>();
            java.util.List<Integer> codes = new java.util.ArrayList<>();
            Intent next;
            // Both recorded lists are drained completely; each intent is inserted at the front,
            // giving the reverse of the order it was drained in, and the codes list mirrors it
            // with -1 where no for-result record came back.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                        shadowOf(app).getNextStartedActivityForResult();
                started.add(0, next);
                codes.add(0, forResult == null ? -1 : forResult.requestCode);
            }
            Page starter = front();
            for (int i = 0; i < started.size(); i++) {
                Intent intent = started.get(i);
                ComponentName cn = intent.getComponent();
                if (cn == null) {
                    // An implicit intent is resolved through the package manager; an unresolvable
                    // one keeps a null component and is only printed.
                    android.content.pm.ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
                    cn = ri == null ? null : new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                }
                Class<?> cls = null;
                // Only components in the app's own package whose class loads are run as pages.
                if (cn != null && app.getPackageName().equals(cn.getPackageName())) {
                    try {
                        cls = Class.forName(cn.getClassName());
                    } catch (ClassNotFoundException e) {
                        cls = null;
                    }
                }
                // Anything else, or any start made while no page is open, is printed and skipped.
                if (cls == null || !Activity.class.isAssignableFrom(cls) || starter == null) {
                    System.out.println("== started: " + intent + " extras=" + intent.getExtras());
                    continue;
                }
                Page page = new Page();
                page.intent = intent;
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
                    // the starter's caller gets this page's result instead of the starter's
                    page.resultTo = starter.resultTo;
                    page.requestCode = starter.requestCode;
                    page.answers = starter.answers;
                    page.hostResult = starter.hostResult;
                    page.callingPackage = starter.callingPackage;
                    starter.handedOn = true;
                } else if (codes.get(i) >= 0) {
                    // A for-result start sends its result back to the starter with this request
                    // code, and the app itself is the calling package.
                    page.requestCode = codes.get(i);
                    page.answers = intent;
                    page.resultTo = starter;
                    page.callingPackage = app.getPackageName();
                }
                System.out.println("== started: " + intent + " extras=" + intent.getExtras());
                open(app, cls.asSubclass(Activity.class), page, true);
                changed = true;
            }
            boolean closed = false;
            // Every open page is checked, not only the front one, because a page behind the front
            // can also finish.
            for (Page page : new java.util.ArrayList<>(pages)) {
                if (!page.closed && page.controller.get().isFinishing()) {
                    close(page);
                    closed = true;
                }
            }
            // The loop ends only after a round that neither started nor closed anything, since
            // closing a page resumes another that may start more.
            if (!closed && started.isEmpty()) {
                return changed;
            }
            changed = true;
        }
    }

    /** A finished page: its result goes to its caller, it is destroyed, the page below resumes. */
    private static void close(Page page) throws Exception {
        page.closed = true;
        Activity activity = page.controller.get();
        // The result is read from the shadow before destroy.
        int code = shadowOf(activity).getResultCode();
        Intent data = shadowOf(activity).getResultIntent();
        System.out.println("== finished: " + activity.getClass().getName());
        if (!page.handedOn) {
            if (page.hostResult) {
                System.out.println("== result: " + code + " " + data + (data == null ? "" : " extras=" + data.getExtras()));
            } else if (page.resultTo != null && page.requestCode >= 0 && !page.resultTo.closed) {
                shadowOf(page.resultTo.controller.get()).receiveResult(page.answers, code, data);
            }
        }
        try {
            // Errors while tearing down are printed and do not stop the run.
            page.controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            System.out.println("== " + activity.getClass().getSimpleName() + " closing: " + e);
        }
        idle();
        Page front = front();
        // Only a page that open paused is restarted and resumed; it is then printed as the new
        // front.
        if (front != null && front.paused) {
            front.paused = false;
            front.controller.restart().resume();
            idle();
            print(front.controller.get(), null);
        }
    }

    /** The page in front: the last one opened that is still open. */
    private static Page front() {
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (!pages.get(i).closed) {
                return pages.get(i);
            }
        }
        return null;
    }

    /** The dialog showing over [activity] (or over no page), if any. */
    private static Dialog frontDialog(Activity activity) {
        // Only the most recent dialog is considered, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        android.content.Context context = dialog.getContext();
        // The dialog's context is unwrapped to its Activity; a dialog tied to a different activity
        // is ignored, while one tied to no activity is returned.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && context != activity ? null : dialog;
    }

    private static void print(Activity activity, Dialog seen) throws Exception {
        print(activity, seen, true);
    }

    /**
     * Prints a page as the user sees it (when [texts]): its texts and buttons, and a dialog in front
     * (unless [seen]); its screen is saved as target/start.png, the dialog's as target/start-dialog.png.
     */
    private static void print(Activity activity, Dialog seen, boolean texts) throws Exception {
        if (texts) {
            System.out.println("== activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
            printTexts(activity.getWindow().getDecorView(), "  ");
        }
        saveScreen(activity.getWindow().getDecorView(), new File("target/start.png"));
        Dialog dialog = frontDialog(activity);
        if (dialog != null && dialog != seen) {
            if (texts) {
                System.out.println("== dialog: " + dialog.getClass().getName());
                printTexts(dialog.getWindow().getDecorView(), "  ");
            }
            saveScreen(dialog.getWindow().getDecorView(), new File("target/start-dialog.png"));
        }
    }

    /** What the host's installer service stand-in did (its log lines). */
    private static void printInstallerLog() {
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("AppInstallerService")) {
            System.out.println("== host installer: " + item.msg);
        }
    }

    /** [ms] of the device's time pass, while the app's background threads run alongside. */
    private static void pass(long ms) throws InterruptedException {
        // For ms = 1000 this makes 50 steps, each 20 ms of looper time followed by 20 ms of real
        // sleep so background threads can move forward; values that are not a multiple of 20 round
        // up.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        idle();
    }

    private static void idle() {
        // Twenty rounds because tasks that run can post more tasks, and each round also runs the
        // tasks now due.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View findByText(View view, String text) {
        // Only an exact text match counts, and the first match in depth-first order is returned.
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
        // Skips views that are not VISIBLE along with their whole subtree, so hidden texts are
        // never printed.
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
        // A view that has no size yet has not been laid out, so no image is written and any
        // earlier file stays in place.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
