/*
 * Process-wide singleton that rewrites download URLs through one of four P2P plugins, chosen by a
 * csp id of "3", "5", "6" or "7". launchServer creates and initializes the plugin when needed and
 * then binds the device. The bind callback sets that id's ready flag and notifies waiters on the
 * shared lock. getRealUrl runs under the instance monitor. It returns the original URL on any
 * unmet precondition or thrown error; otherwise it waits for readiness, or for the timeout, and
 * then calls urlRewrite.
 */
package app.p2p;

import app.callback.DataCallback;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import logging.CmLog;

import plugin.rhea.RheaPlugin;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class P2pManager {
    private RheaPlugin sdkPlugin;
    private RheaPlugin plugin001;
    private RheaPlugin plugin002;
    private RheaPlugin plugin003;
    /**
     * Per-id ready flags. Each is set either by the bind callback or by the wait timeout.
     */
    public AtomicBoolean sdkReady = new AtomicBoolean(false);
    public AtomicBoolean plugin001Ready = new AtomicBoolean(false);
    public AtomicBoolean plugin002Ready = new AtomicBoolean(false);
    public AtomicBoolean plugin003Ready = new AtomicBoolean(false);
    /**
     * A single monitor shared by all four ids, so a notify for one id wakes waiters for every id.
     * Each waiter then re-checks its own flag.
     */
    private byte[] lock = new byte[1];
    private boolean initialized;
    /**
     * 24 * 60 * 60 * 1000 = 86400000 ms.
     */
    private long expireMillis = 60L * 60 * 24 * 1000; //缺省1天
    private Context context;
    /**
     * Mutable despite its name; getTimeoutMillis replaces non-positive values with 3000.
     */
    private int TIMEOUT_MILLIS = 3000;
    private Handler handler;

    /**
     * Created eagerly. The constructor starts a dedicated HandlerThread whose looper runs the
     * timeout callbacks.
     */
    public static P2pManager instance = new P2pManager();

    private P2pManager() {
        HandlerThread thread = new HandlerThread("Thread-P2P");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public int getTimeoutMillis() {
        // For example, setTimeoutMillis(0) gives 3000 and setTimeoutMillis(5000) gives 5000.
        return TIMEOUT_MILLIS <= 0 ? 3000 : TIMEOUT_MILLIS;
    }

    /**
     * While a call waits in waitForReady, it keeps holding the instance monitor, since wait()
     * releases only lock. Other getRealUrl calls therefore queue behind it.
     */
    public synchronized String getRealUrl(String origin, String cspId, String isP2p) {
        try {
            if (!initialized) {
                CmLog.warn("cdn-p2p", "getRealUrl failed, please init first");
                return origin;
            }
            if (TextUtils.isEmpty(cspId)) {
                return origin;
            }
            // Only the exact string "1" enables rewriting.
            if (!"1".equals(isP2p)) {
                return origin;
            }

            String pluginName = pluginNameOf(cspId);

            if (pluginName == null) {
                CmLog.error("cdn-p2p", "ERROR: getRealUrl," + "origin : " + origin + ",and pluginName is empty。csp = " + cspId);
                return origin;
            }

            CmLog.warn("cdn-p2p", "getRealUrl,origin : " + origin);
            // This is null if launchServer has not created the plugin yet. urlRewrite then throws,
            // and the catch returns origin.
            RheaPlugin plugin = pluginFor(cspId);

            /*
             * 如果没就绪就等待就绪
             */
            if (!readyFlag(cspId).get()) {
                CmLog.warn("cdn-p2p", "getRealUrl等待初始化完成后换链");
                waitForReady(lock, cspId);
                // Cancels the pending timeout once readiness arrives, so it cannot fire later and
                // force the flag true. Because getRealUrl is synchronized, the only callbacks
                // pending here are the ones this class posts.
                handler.removeCallbacksAndMessages(null);
                CmLog.warn("cdn-p2p", "getRealUrl初始化完成，开始换链");
            }

            final String real = plugin.urlRewrite(pluginName, origin);
            CmLog.warn("cdn-p2p", "getRealUrl,real : " + real);

            return real;
        } catch (Throwable e) {
            return origin;
        }
    }

    private void waitForReady(final Object lock, final String cspId) {
        try {
            synchronized (lock) {
                int timeout = getTimeoutMillis();
                CmLog.warn("cdn-p2p", "等待超时timeout=" + timeout);
                // The timeout is posted before the loop. When it fires, onWaitTimeout sets the
                // flag true even if the plugin never became ready, so later calls for that id no
                // longer wait.
                handler.postDelayed(() -> onWaitTimeout(lock, cspId), timeout);
                // The loop absorbs spurious wakeups and notifies meant for other ids.
                while (!readyFlag(cspId).get()) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for any other id. Callers dereference the result, so the exception lands in
     * their catch blocks.
     */
    private AtomicBoolean readyFlag(String cspId) {
        if ("3".equals(cspId)) {
            return sdkReady;
        } else if ("5".equals(cspId)) {
            return plugin001Ready;
        } else if ("6".equals(cspId)) {
            return plugin002Ready;
        } else if ("7".equals(cspId)) {
            return plugin003Ready;
        }
        return null;
    }

    private RheaPlugin pluginFor(String cspId) {
        if ("3".equals(cspId)) {
            return sdkPlugin;
        } else if ("5".equals(cspId)) {
            return plugin001;
        } else if ("6".equals(cspId)) {
            return plugin002;
        } else if ("7".equals(cspId)) {
            return plugin003;
        }
        return null;
    }

    private void onWaitTimeout(Object lock, String cspId) {
        synchronized (lock) {
            CmLog.warn("cdn-p2p", "getRealUrl等待超时");
            readyFlag(cspId).set(true);
            lock.notifyAll();
        }
    }

    /**
     * Maps "3" to xy_plugin_sdk, "5" to p2p_plugin_001, "6" to p2p_plugin_002 and "7" to
     * p2p_plugin_003; any other id gives null.
     */
    private String pluginNameOf(String cspId) {
        return "3".equals(cspId) ? "xy_plugin_sdk" : "5".equals(cspId) ? "p2p_plugin_001" : "6".equals(cspId) ? "p2p_plugin_002" : "7".equals(cspId) ? "p2p_plugin_003" : null;
    }

    /**
     * Does nothing unless the manager is initialized and the id is not yet ready. An existing
     * plugin binds at once; otherwise the bind is deferred to the init callback.
     */
    public void launchServer(final String cspId) {
        try {
            if (!initialized) {
                CmLog.warn("cdn-p2p", "launch failed, please init first");
                return;
            }

            if (!readyFlag(cspId).get()) {
                CmLog.debug("cdn-p2p", "launch server");
                final String pluginName = pluginNameOf(cspId);

                RheaPlugin plugin = pluginFor(cspId);

                // 已有插件实例，直接启动
                if (plugin != null) {
                    CmLog.warn("cdn-p2p", "已经有实例了，直接调launchServer");
                    plugin.bindDevice(pluginName, "", data -> onLaunchReady(cspId, data));
                    return;
                }

                /*
                 *如果没有，则调用 init
                 */
                ensurePlugin(cspId, null, data -> onPluginInstalled(cspId, pluginName, data));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onPluginInstalled(String cspId, String pluginName, byte[] data) {
        CmLog.warn("cdn-p2p", "初始化回调，通知launch启动localhost");
        // The field is already set by this point, so ensurePlugin returns the existing instance
        // without running init again.
        RheaPlugin plugin = ensurePlugin(cspId, null, null);
        plugin.bindDevice(pluginName, "", data1 -> onLaunchComplete(cspId, data1));
    }

    /**
     * Creates and inits the plugin for the id only on the first call. Later calls return the
     * cached instance, and their config and cb are ignored. Init is given 5000 ms.
     */
    private RheaPlugin ensurePlugin(String cspId, JSONObject config, DataCallback cb) {
        if ("3".equals(cspId)) {
            if (sdkPlugin == null) {
                sdkPlugin = new RheaPlugin("", "YOUR_PLUGIN_APP_KEY", "xy_plugin_sdk", "apk", true, config);
                sdkPlugin.init(context, 5000L, cb);
            }
            return sdkPlugin;
        } else if ("5".equals(cspId)) {
            if (plugin001 == null) {
                plugin001 = new RheaPlugin("", "YOUR_PLUGIN_APP_KEY", "p2p_plugin_001", "apk", true, config);
                plugin001.init(context, 5000L, cb);
            }
            return plugin001;
        } else if ("6".equals(cspId)) {
            if (plugin002 == null) {
                plugin002 = new RheaPlugin("", "YOUR_PLUGIN_APP_KEY", "p2p_plugin_002", "apk", true, config);
                plugin002.init(context, 5000L, cb);
            }

            return plugin002;
        } else if ("7".equals(cspId)) {
            if (plugin003 == null) {
                plugin003 = new RheaPlugin("", "YOUR_PLUGIN_APP_KEY", "p2p_plugin_003", "apk", true, config);
                plugin003.init(context, 5000L, cb);
            }
            return plugin003;
        }

        return null;
    }

    private void onLaunchComplete(String cspId, byte[] data) {
        CmLog.warn("cdn-p2p", "初始化回调，通知launch启动localhost--结束");
        // Setting the flag outside the lock is enough. The waiter checks the flag while holding
        // lock, and notifyAll can run only after that waiter has released lock inside wait().
        readyFlag(cspId).set(true);
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private void onLaunchReady(String cspId, byte[] data) {
        CmLog.warn("cdn-p2p", "初始化回调，通知launch启动localhost--结束");
        // Same effect as onLaunchComplete; this one is reached when the plugin instance already
        // existed.
        readyFlag(cspId).set(true);
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void setExpireMillis(long expireMillis) {
        this.expireMillis = expireMillis;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        // Takes effect at the next waitForReady.
        this.TIMEOUT_MILLIS = timeoutMillis;
    }
}
