/*
 * Process-wide hub that receives application and activity events and relays each one, in list
 * order, to every AppCallbacks service found through CdoRouter. onAppInit drives startup: it
 * configures logging, then initSdk reads the debug flag, initialises the key-value store and the
 * router, and loads the service list once. Only after that does onAppInit forward the event to the
 * services. onAppAttach registers ActivityStackManager in the main process, and the foreground and
 * background hooks only write info logs.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import androidx.annotation.NonNull;

import app.detail.route.AppDetailLogger;
import app.prefs.MmkvService;
import app.common.util.AppLog;
import app.common.util.StorageDirs;
import app.router.CdoRouter;
import com.nearme.cache.BasicCacheProvider;
import com.nearme.common.util.AppUtil;
import com.nearme.common.util.Singleton;
import com.nearme.log.LogService;
import app.router.config.ConfigBuilder;
import display.ScreenUtils;
import router.AppRouter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppManager implements AppCallbacks {
    /**
     * Lazily creates the single instance; the Void parameter carries nothing, so getInstance
     * passes null.
     */
    private static Singleton<AppManager, Void> singleton = new Singleton<AppManager, Void>() {
        @Override
        protected AppManager create(Void unused) {
            return new AppManager();
        }
    };
    /**
     * Copy-on-write list, so each dispatch loop iterates a snapshot and a concurrent addAll in
     * loadCallbacks cannot cause ConcurrentModificationException. It stays empty until initSdk
     * runs, so events forwarded before onAppInit reach no service.
     */
    private List<AppCallbacks> callbacks = new CopyOnWriteArrayList();

    /**
     * Set from the app's debuggable flag in initSdk; it switches the verbose logs in loadCallbacks
     * and the router's debug, logging and release settings.
     */
    private boolean debuggable = false;
    /**
     * Guards loadCallbacks so the service list is filled only once.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    public static AppManager getInstance() {
        return singleton.getInstance(null);
    }

    private void loadCallbacks() {
        // A null result is tolerated and leaves the list empty; the size shown in the debug log is
        // then 0.
        List<AppCallbacks> allServices = CdoRouter.getAllServices(AppCallbacks.class);
        if (this.debuggable) {
            Log.d("cdo_platform", "initCallbacks: " + allServices + " ,size: " + (allServices == null ? 0 : allServices.size()));
        }
        if (allServices != null) {
            for (AppCallbacks appCallbacks : allServices) {
                if (this.debuggable) {
                    Log.d("cdo_platform", "applicationCallbacks: " + appCallbacks);
                }
            }
            this.callbacks.addAll(allServices);
        }
    }

    private void initSdk(Application application) {
        // Read before the config is built, because the same flag feeds all four builder settings,
        // with release set to its inverse.
        boolean isDebuggable = AppUtil.isDebuggable(AppUtil.getAppContext());
        this.debuggable = isDebuggable;
        MmkvService mmkvService = CdoRouter.getService(MmkvService.class);
        mmkvService.init(application);
        ConfigBuilder build = ConfigBuilder.builder().setDebuggable(this.debuggable).setLoggable(this.debuggable).setLogger(new AppDetailLogger()).setRelease(!this.debuggable).build();
        CdoRouter.init(new AppRouter(AppUtil.getAppContext()), build);
        // compareAndSet lets only the first call load services; later calls still repeat the store
        // and router setup above.
        if (this.initialized.compareAndSet(false, true)) {
            loadCallbacks();
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
        for (AppCallbacks appCallbacks : this.callbacks) {
            appCallbacks.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (AppCallbacks appCallbacks : this.callbacks) {
            appCallbacks.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (AppCallbacks appCallbacks : this.callbacks) {
            appCallbacks.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (AppCallbacks appCallbacks : this.callbacks) {
            appCallbacks.onActivityStopped(activity);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        for (AppCallbacks appCallbacks : this.callbacks) {
            appCallbacks.onConfigurationChanged(configuration);
        }
    }

    @Override
    public void onLowMemory() {
        for (AppCallbacks appCallbacks : this.callbacks) {
            appCallbacks.onLowMemory();
        }
        // The cache release runs after every service has been told, and any Throwable from the
        // lookup or the release is printed and swallowed, so a failing release does not escape
        // this method.
        try {
            BasicCacheProvider basicCacheProvider = CdoRouter.getService(BasicCacheProvider.class);
            basicCacheProvider.tryRelease();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        for (AppCallbacks appCallbacks : this.callbacks) {
            appCallbacks.onTrimMemory(level);
        }
    }

    @Override
    public void onAppAttach(Application application, boolean isMainProcess, String processName) {
        // The activity stack tracker is registered only in the main process; other processes still
        // get the service dispatch below.
        if (isMainProcess) {
            application.registerActivityLifecycleCallbacks(ActivityStackManager.getInstance());
        }
        for (AppCallbacks appCallbacks : this.callbacks) {
            appCallbacks.onAppAttach(application, isMainProcess, processName);
        }
    }

    @Override
    public void onAppInit(Application application, boolean isMainProcess, String processName) {
        LogService.getInstance().setLogServiceInitializer(new AppLog.LogConfig(application, processName, StorageDirs.getDogDir()));
        // Runs after the log initializer is set and fills the callbacks list, which is why the
        // dispatch loop comes last.
        initSdk(application);
        ScreenUtils.setDensityDpi(application.getResources().getDisplayMetrics().densityDpi);
        AppLog.init2(AppUtil.getAppContext());
        for (AppCallbacks appCallbacks : this.callbacks) {
            appCallbacks.onAppInit(application, isMainProcess, processName);
        }
    }

    /**
     * The app went to the background: its last started activity stopped (see ActivityStackManager).
     */
    public void onBackground(Activity activity) {
        AppLog.info("cdo_platform", "app background, last activity: " + activity);
    }

    /**
     * The app came to the foreground: its first activity started.
     */
    public void onForeground(Activity activity) {
        AppLog.info("cdo_platform", "app foreground, activity: " + activity);
    }

    /**
     * The first activity of the process was created (posted after its onCreate).
     */
    public void onFirstActivityAdded(Activity activity) {
        AppLog.info("cdo_platform", "first activity added: " + activity);
    }

    /**
     * The last tracked activity went away; the app has no UI left.
     */
    public void onLastActivityRemoved(Activity activity) {
        AppLog.info("cdo_platform", "last activity removed: " + activity);
    }

    private AppManager() {
    }
}
