/*
 * Watches Android connectivity for wifi, secondary wifi, cellular and dual-PS cellular networks,
 * and forwards available and lost events to listeners that asked for a matching type.
 * registerNetworkObserver attaches one of three NetworkCallbackWrapper objects to
 * ConnectivityManager, or makes a reflective request. Each wrapper sorts a network into a type
 * from 1 to 4, records it in networkTypeMap under the network's string, and passes it to the
 * shared ObserverDispatcher, which calls only listeners whose getType equals that type. On loss,
 * the recorded type is reused so listeners hear the same type they got on availability. The flags
 * dualPsSupported and primaryWifiSupported turn false after a failed lookup, and that lookup is
 * then skipped.
 */
package com.nearme.network.dual;

import static android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET;
import static android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.nearme.network.util.LogUtility;
import com.nearme.network.util.NetAppUtil;
import com.nearme.network.util.ReflectHelp;
import com.nearme.transaction.BaseTransation;
import com.nearme.transaction.TransactionManager;
import network.SchedulerProvider;
import network.TransactionExecutor;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidNetworkMonitor {
    // Network types used by observers and callbacks
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_MOBILE = 2;
    private static final int TYPE_SUB_WIFI = 3;
    private static final int TYPE_DUALPS = 4;
    /**
     * Delivers base type 2. TYPE_MOBILE registers this same object with requestNetwork, and
     * TYPE_DUALPS registers it with registerNetworkCallback.
     */
    private NetworkCallbackWrapper cellularCallback;
    private Context context;
    protected final ObserverDispatcher observers;
    /**
     * Starts true and is set false when a dual-PS query throws or returns -2. While it is false,
     * resolveNetworkType returns 0 without querying, and nothing here sets it back to true.
     */
    private boolean dualPsSupported;
    /**
     * Works the same way for the reflective isPrimaryWifi lookup in resolvePrimaryWifiType. The
     * first failure turns it off for the life of this monitor.
     */
    private boolean primaryWifiSupported;
    /**
     * Maps Network.toString() to the type last dispatched as available. onCapabilitiesChanged uses
     * the presence of an entry to avoid dispatching twice, and onLost uses the stored value to
     * report the loss under the type listeners were given.
     */
    private ArrayMap<String, Integer> networkTypeMap = new ArrayMap<>(3);

    private boolean receiverRegistered = false;
    private SimStateReceive simStateReceiver;
    /**
     * Set after the TYPE_DUALPS path first registers cellularCallback. This makes the registration
     * happen once even if dual PS is started several times.
     */
    private boolean subWifiCallbackRegistered;
    private NetworkCallbackWrapper subWifiCallback;
    /**
     * Created lazily by notifyNetworkLost on the context's main looper.
     */
    private Handler mainHandler;
    private NetworkCallbackWrapper wifiCallback;

    /**
     * All three wrappers get the same dispatcher as their listener, so every wrapper reaches every
     * registered listener, filtered by type. The SIM receiver is registered here only when QUIC is
     * enabled; otherwise registerSimStateReceiver has to be called separately.
     */
    public AndroidNetworkMonitor(Context context2) {
        primaryWifiSupported = true;
        dualPsSupported = true;
        subWifiCallbackRegistered = false;
        context = context2;
        observers = new ObserverDispatcher();
        cellularCallback = new NetworkCallbackWrapper(TYPE_MOBILE, "cellular", observers, this);
        wifiCallback = new NetworkCallbackWrapper(TYPE_WIFI, "wifi", observers, this);
        subWifiCallback = new NetworkCallbackWrapper(TYPE_SUB_WIFI, "subWifi", observers, this);
        simStateReceiver = new SimStateReceive();
        if (NetAppUtil.isQuicEnabled()) {
            registerSimStateReceiver();
        }
    }

    private void stopDualStaMonitor(Context context2) {
        // Hands dual-PS teardown to the helper; this monitor keeps no state for it.
        OplusDualPsHelper.releaseDualPsNetwork(context2);
    }

    private void startDualStaMonitor(Context context2) {
        // Hands dual-PS setup to the helper; cellular events still arrive through
        // cellularCallback.
        OplusDualPsHelper.requestDualPsNetwork(context2);
    }

    /**
     * Creates the wifi manager class by reflection with this context and calls
     * requestDualStaNetwork with the app's package name. The return value is ignored, so
     * registration goes on whatever that call does.
     */
    private void requestDualStaNetwork(Context context2) {
        Class<?>[] parameterTypes = {String.class};
        Object[] args = {context2.getPackageName()};
        ReflectHelp.invokeMethod(ReflectHelp.newInstance("android.net.wifi.OplusWifiManager", new Class[]{Context.class}, new Object[]{context2}), "requestDualStaNetwork", parameterTypes, args);
    }

    /**
     * Uses registerNetworkCallback, which only listens and does not ask the system to bring wifi
     * up. On SDK 32 and above, setIncludeOtherUidNetworks(true) also reports wifi networks
     * requested by other apps, which lets this callback see secondary wifi started through the
     * reflective request.
     */
    @RequiresApi(api = 21)
    private void registerWifiCallback(ConnectivityManager connectivityManager, NetworkRequest.Builder builder) {
        NetworkRequest.Builder builder2;
        if (isAndroid12OrLater()) {
            builder2 = builder.addCapability(NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_WIFI).setIncludeOtherUidNetworks(true);
        } else {
            builder2 = builder.addCapability(NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        connectivityManager.registerNetworkCallback(builder2.build(), wifiCallback);
    }

    /**
     * On each SIM_STATE_CHANGED broadcast, reads the SIM state on the transaction IO scheduler
     * rather than the broadcast thread, and stores whether it counts as valid.
     */
    public static class SimStateReceive extends BroadcastReceiver {
        private boolean simStateValid = false;

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent == null ? null : intent.getAction();
            if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                // The application context is captured for the background task instead of the
                // receiver's context.
                final Context appContext = context.getApplicationContext();
                TransactionExecutor executor = TransactionManager.getInstance();
                SchedulerProvider provider = TransactionManager.getSchedulers();
                executor.startTransaction(new BaseTransation() {
                    @Override
                    protected Object compute() {
                        // "phone" is the TelephonyManager service name.
                        int state = ((TelephonyManager) appContext.getSystemService("phone")).getSimState();
                        // unknown, absent, PIN/PUK required and network locked count as invalid
                        if (state == 0 || state == 1 || state == 2 || state == 3 || state == 4) {
                            simStateValid = false;
                        } else {
                            simStateValid = true;
                        }
                        LogUtility.warn("network_AndroidNetworkMonitor", "sim state changed, valid ? " + simStateValid);
                        return null;
                    }

                    @Override
                    public int compareTo(Object obj) {
                        return 0;
                    }
                }, provider.io());
            }
        }
    }

    /**
     * Returns 0 on SDK 33 and below, when dual PS is turned off, or for any other result. The
     * query result maps as 0 to 2 and 1 to 4. For example, a query returning 1 gives 4, so
     * isDualPsNetwork is true. A query returning -2 turns the flag off and gives 0, and every
     * later call returns 0 at once.
     */
    @RequiresApi(api = 21)
    private int resolveNetworkType(Network network, Context context2) {
        if (!isAboveAndroid13()) {
            return 0;
        }
        if (!dualPsSupported) {
            LogUtility.warn("network_AndroidNetworkMonitor", "dualPs Android U and later may not be compatible");
            return 0;
        }
        // Starts at -2 so that an exception falls into the same unsupported handling as an
        // explicit -2 result.
        int dualPsType = -2;
        try {
            dualPsType = queryDualPsState(context2, network);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.warn("network_AndroidNetworkMonitor", e.getMessage());
            dualPsSupported = false;
        }
        if (-2 == dualPsType) {
            dualPsSupported = false;
        }
        // 0: regular cellular, 1: dual PS cellular
        if (0 == dualPsType) {
            return 2;
        }
        if (1 == dualPsType) {
            return 4;
        }
        return 0;
    }

    /**
     * Reads the network's current capabilities from the system. It returns false when there is no
     * manager, when the capabilities are null (for example, the network is already gone), or when
     * any Throwable is raised.
     */
    @RequiresApi(api = 21)
    private boolean isNetworkValidated(Network network) {
        boolean validated = false;
        try {
            ConnectivityManager cm = getConnectivityManager(context);
            if (cm == null) {
                return false;
            }
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
                validated = networkCapabilities.hasCapability(NET_CAPABILITY_VALIDATED);
                LogUtility.warn("network_AndroidNetworkMonitor", "has NET_CAPABILITY_VALIDATED : " + validated);
            }
            return validated;
        } catch (Throwable e) {
            LogUtility.warn("network_AndroidNetworkMonitor", "doubleCheckAvailable failed : " + e.getMessage());
            return false;
        }
    }

    /**
     * Same VALIDATED test, but on capabilities that were passed in, so no system query is made.
     */
    @RequiresApi(api = 21)
    private boolean hasValidatedCapability(NetworkCapabilities networkCapabilities) {
        if (networkCapabilities == null) {
            return false;
        }
        boolean validated = networkCapabilities.hasCapability(NET_CAPABILITY_VALIDATED);
        LogUtility.warn("network_AndroidNetworkMonitor", "has NET_CAPABILITY_VALIDATED : " + validated);
        return validated;
    }

    /**
     * "connectivity" is the ConnectivityManager service name. A null context gives null.
     */
    public static ConnectivityManager getConnectivityManager(Context context2) {
        if (context2 != null) {
            return (ConnectivityManager) context2.getSystemService("connectivity");
        }
        return null;
    }

    /**
     * True only from SDK 34 upward. resolveNetworkType depends on this, so dual PS is never
     * reported below that level.
     */
    public static boolean isAboveAndroid13() {
        return Build.VERSION.SDK_INT > 33;
    }

    @RequiresApi(api = 21)
    private int queryDualPsState(Context context2, Network network) {
        return OplusDualPsHelper.isPrimaryCellularNetwork(context2, network);
    }

    private static boolean isKnownNetworkType(int networkType) {
        // True exactly for types 1 to 4. addObserver logs any other type but still adds the
        // listener.
        return isWifiType(networkType) || isSubWifiType(networkType) || isCellularType(networkType) || isDualPsType(networkType);
    }

    /**
     * Safe to call more than once because receiverRegistered blocks a second registration. It does
     * nothing when the context or the receiver is null.
     */
    public void registerSimStateReceiver() {
        Context context2 = context;
        if (context2 != null && simStateReceiver != null && !receiverRegistered) {
            context2.registerReceiver(simStateReceiver, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
            receiverRegistered = true;
        }
    }

    /**
     * Does nothing unless at least one wifi listener exists. Pass true when wifiCallback is
     * already registered, because ConnectivityManager rejects registering the same callback object
     * twice.
     */
    protected void reregisterWifiObserver(boolean unregister) {
        synchronized (observers) {
            if (observers.getWifiCount() > 0) {
                if (unregister) {
                    unregisterNetworkObserver(context, TYPE_WIFI);
                }
                registerNetworkObserver(context, TYPE_WIFI);
            }
        }
    }

    /**
     * Reverses registerNetworkObserver for each type. The sub-wifi callback is unregistered only
     * on SDK 31 and below, because on SDK 32 and above registration never attaches it. TYPE_DUALPS
     * only stops the helper and leaves cellularCallback registered with its flag still set. Every
     * error is logged and swallowed.
     */
    protected void unregisterNetworkObserver(Context context2, int type) {
        LogUtility.warn("network_AndroidNetworkMonitor", "unregisterNetworkObserver : " + type);
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            ConnectivityManager connectivityManager = getConnectivityManager(context);
            if (TYPE_MOBILE == type && cellularCallback != null) {
                connectivityManager.unregisterNetworkCallback(cellularCallback);
            } else if (TYPE_WIFI == type && wifiCallback != null) {
                connectivityManager.unregisterNetworkCallback(wifiCallback);
            } else if (TYPE_SUB_WIFI == type && subWifiCallback != null) {
                // The reflective release runs on SDK 31 and above, the same levels where
                // registration makes the reflective request.
                if (sdkVersion >= 31) {
                    Class<?>[] parameterTypes = {String.class};
                    Object[] args = {context2.getPackageName()};
                    ReflectHelp.invokeMethod(ReflectHelp.newInstance("android.net.wifi.OplusWifiManager", new Class[]{Context.class}, new Object[]{context2}), "releaseDualStaNetwork", parameterTypes, args);
                }
                if (!isAndroid12OrLater()) {
                    connectivityManager.unregisterNetworkCallback(subWifiCallback);
                }
            } else if (TYPE_DUALPS == type) {
                stopDualStaMonitor(context2);
            }
        } catch (Throwable e) {
            LogUtility.warn("network_AndroidNetworkMonitor", "unregisterObserver error " + e + " # " + type);
        }
    }

    @RequiresApi(api = 21)
    public boolean isDualPsNetwork(Network network) {
        return resolveNetworkType(network, context) == 4;
    }

    /**
     * Returns false when there is no manager, the capabilities are null, or an exception is
     * thrown. Only dispatchNetwork calls it, for networks seen by the wifi callback.
     */
    @RequiresApi(api = 21)
    public boolean hasSubWifiCapability(Network network) {
        boolean hasCapability = false;
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm == null) {
            return false;
        }
        try {
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            if (NetAppUtil.isQuicEnabled() && NetAppUtil.isDebuggableCached()) {
                LogUtility.debug("network_AndroidNetworkMonitor", "networkCapabilities:" + networkCapabilities);
            }
            if (networkCapabilities != null) {
                // raw capability ids that mark a secondary wifi network
                if (networkCapabilities.hasCapability(30) || networkCapabilities.hasCapability(22)) {
                    hasCapability = true;
                }
            }
            return hasCapability;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns 1 when the reflective isPrimaryWifi returns true and 3 when it returns false. It
     * returns 0 when turned off or on any exception, including a result that is not a Boolean. An
     * exception also turns the lookup off for good, so later wifi events fall back to capability
     * checks.
     */
    @RequiresApi(api = 21)
    public int resolvePrimaryWifiType(Network network, Context context2) {
        int value;
        if (!primaryWifiSupported) {
            LogUtility.warn("network_AndroidNetworkMonitor", "Android T and later may not be compatible");
            return 0;
        }
        try {
            Object oplusWifiManager = ReflectHelp.newInstance("android.net.wifi.OplusWifiManager", new Class[]{Context.class}, new Object[]{context2});
            Object isPrimaryWifi = ReflectHelp.invokeMethod(oplusWifiManager, "isPrimaryWifi", new Class[]{Network.class}, new Object[]{network});
            if (!((Boolean) isPrimaryWifi).booleanValue()) {
                value = 3;
            } else {
                value = TYPE_WIFI;
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.warn("network_AndroidNetworkMonitor", e.getMessage());
            primaryWifiSupported = false;
            return 0;
        }
    }

    /**
     * Posts onLost2 to the main thread instead of calling it directly. The handler is created
     * inside the lock so two threads cannot each create one.
     */
    void notifyNetworkLost(final Network network, final int type) {
        synchronized (observers) {
            if (mainHandler == null) {
                mainHandler = new Handler(context.getMainLooper());
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtility.warn("network_AndroidNetworkMonitor", "inner onLost network:" + network + ", type :" + type);
                    observers.onLost2(network, type);
                }
            });
        }
    }

    /**
     * True only from SDK 32 upward. SDK 31 therefore takes the older branches both in registration
     * and in the wrapper callbacks.
     */
    public boolean isAndroid12OrLater() {
        return Build.VERSION.SDK_INT > 31;
    }

    /**
     * Type 2 uses requestNetwork with the cellular transport, which asks the system to provide
     * that network. Type 1 only listens. Type 3 on SDK 32 and above makes just the reflective
     * request, and its networks then arrive through wifiCallback. SDK 31 listens for wifi with raw
     * capability 22, and lower levels request capability 30. Type 4 registers the cellular
     * listener once and starts the helper.
     */
    protected void registerNetworkObserver(Context context2, int type) {
        LogUtility.warn("network_AndroidNetworkMonitor", "registerNetworkObserver : " + type);
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            ConnectivityManager connectivityManager = getConnectivityManager(context);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            if (TYPE_MOBILE == type) {
                connectivityManager.requestNetwork(builder.addCapability(NET_CAPABILITY_INTERNET).addTransportType(0).build(), cellularCallback);
            } else if (TYPE_WIFI == type) {
                registerWifiCallback(connectivityManager, builder);
            } else if (TYPE_SUB_WIFI == type) {
                if (isAndroid12OrLater()) {
                    LogUtility.warn("network_AndroidNetworkMonitor", " only request sub wifi with reflect");
                    requestDualStaNetwork(context2);
                } else if (sdkVersion == 31) {
                    // Drops the builder's default capabilities so the request matches only the
                    // wifi transport and raw capability 22.
                    builder.clearCapabilities();
                    builder.addTransportType(1);
                    builder.addCapability(22);
                    NetworkRequest request2 = builder.build();
                    LogUtility.warn("network_AndroidNetworkMonitor", "capabilities:" + Arrays.toString(request2.getCapabilities()) + ", request:" + request2);
                    requestDualStaNetwork(context2);
                    connectivityManager.registerNetworkCallback(request2, subWifiCallback);
                } else {
                    connectivityManager.requestNetwork(builder.addCapability(NET_CAPABILITY_INTERNET).addCapability(30).build(), subWifiCallback);
                }
            } else if (TYPE_DUALPS == type) {
                if (!subWifiCallbackRegistered) {
                    connectivityManager.registerNetworkCallback(builder.addCapability(NET_CAPABILITY_INTERNET).addTransportType(0).build(), cellularCallback);
                    subWifiCallbackRegistered = true;
                }
                startDualStaMonitor(context2);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtility.warn("network_AndroidNetworkMonitor", "registeObserver error " + e);
        }
    }

    /**
     * Only records the listener. System callbacks are attached separately through
     * registerNetworkObserver, and reregisterWifiObserver checks the wifi count kept here. A null
     * listener is logged and ignored.
     */
    void addNetworkObserver(NetworkEventListener observer) {
        if (observer == null) {
            LogUtility.warn("network_AndroidNetworkMonitor", "registeObserver null");
            return;
        }
        synchronized (observers) {
            int networkType = observer.getType();
            if (isWifiType(networkType)) {
                int wifiCount = observers.getWifiCount();
            }
            if (isCellularType(networkType)) {
                int cellularCount = observers.getCellularCount();
            }
            if (isSubWifiType(networkType)) {
                int subWifiCount = observers.getSubWifiCount();
            }
            observers.addObserver(observer);
        }
    }

    /**
     * One instance per base type (1, 2 or 3). It turns system callbacks into refined types before
     * they reach the dispatcher.
     */
    @RequiresApi(api = 21)
    private static class NetworkCallbackWrapper extends ConnectivityManager.NetworkCallback {
        private AndroidNetworkMonitor monitor;
        private NetworkEventListener observer;
        private String networkTag;
        private int networkType;

        NetworkCallbackWrapper(int type, String tag, NetworkEventListener listener, AndroidNetworkMonitor monitor2) {
            networkTag = tag;
            networkType = type;
            observer = listener;
            monitor = monitor2;
            LogUtility.warn("network_AndroidNetworkMonitor", "init NetworkCallbackWrapper " + networkTag);
        }

        /**
         * For example, on SDK 31 and below, a wifi-callback network with raw capability 30 or 22
         * is sent as 3. A cellular network that the helper marks as dual PS on SDK 34 and above is
         * sent as 4. The chosen type is stored before dispatch so that onLost can reuse it.
         */
        private void dispatchNetwork(Network network) {
            if (network == null) {
                return;
            }
            // On SDK 32 and above, the wifi and sub wifi callbacks both ask the reflected manager
            // whether the network is primary. The result is 1 or 3, or 0 when that lookup has
            // failed, in which case the network is classified by its capabilities below.
            if ((networkType == 1 || networkType == 3) && monitor.isAndroid12OrLater()) {
                int type = monitor.resolvePrimaryWifiType(network, monitor.context);
                if (observer != null && type != 0) {
                    LogUtility.warn("network_AndroidNetworkMonitor", "onAvailable network : " + network + "  type:" + type);
                    monitor.networkTypeMap.put(network.toString(), type);
                    observer.onAvailable2(network, type);
                    return;
                }
                // Reached only when the observer is null and the type is nonzero, so there is no
                // one to notify.
                if (type != 0) {
                    return;
                }
            }
            // Fallback classification, used below SDK 32 or when the reflective lookup gives 0.
            int type2 = networkType;
            if (networkType == 1 && monitor.hasSubWifiCapability(network)) {
                type2 = 3;
            }
            if (networkType == 2 && monitor.isDualPsNetwork(network)) {
                type2 = 4;
            }
            if (observer != null) {
                monitor.networkTypeMap.put(network.toString(), type2);
                observer.onAvailable2(network, type2);
            }
        }

        /**
         * Wifi and sub-wifi networks that are not yet validated are skipped here.
         * onCapabilitiesChanged dispatches them later, once VALIDATED appears. Cellular networks
         * are dispatched whether validated or not.
         */
        @Override
        public void onAvailable(@NonNull Network network) {
            LogUtility.warn("network_AndroidNetworkMonitor", networkTag + " onAvailable " + network);
            if (!monitor.isNetworkValidated(network)) {
                if (networkType == 1 || networkType == 3) {
                    return;
                }
            }
            dispatchNetwork(network);
        }

        /**
         * This callback fires many times per network. For example, wifi joins unvalidated, so
         * onAvailable skips it. A later change carrying VALIDATED finds no map entry and
         * dispatches it. Further changes then return early until onLost removes the entry.
         */
        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            if (NetAppUtil.isQuicEnabled() && NetAppUtil.isDebuggableCached()) {
                LogUtility.debug("network_AndroidNetworkMonitor", networkTag + " onCapabilitiesChanged network:" + network + " networkCapabilities:" + networkCapabilities);
            }
            super.onCapabilitiesChanged(network, networkCapabilities);
            if (monitor.networkTypeMap.get(network.toString()) != null) {
                return;
            }
            if (!monitor.hasValidatedCapability(networkCapabilities)) {
                return;
            }
            dispatchNetwork(network);
        }

        @Override
        public void onLost(@NonNull Network network) {
            LogUtility.warn("network_AndroidNetworkMonitor", networkTag + " onLost " + network);
            if ((networkType == 1 || networkType == 3) && monitor.isAndroid12OrLater()) {
                int type = monitor.resolvePrimaryWifiType(network, monitor.context);
                if (observer != null && type != 0) {
                    LogUtility.warn("network_AndroidNetworkMonitor", "onLost network : " + network + "  type:" + type);
                    // The two-argument remove drops the entry only if the stored type equals the
                    // type resolved now. If resolution now gives a different nonzero value, the
                    // entry stays and later onCapabilitiesChanged calls for that network string
                    // are skipped.
                    monitor.networkTypeMap.remove(network.toString(), Integer.valueOf(type));
                    observer.onLost2(network, type);
                }
                if (type != 0) {
                    return;
                }
            }
            // Removes the recorded type whatever its value. If the recorded type differs from this
            // wrapper's base type (for example, 4 recorded by the cellular callback), the loss is
            // reported under the recorded type so the listeners that heard about it are told. With
            // no entry, the base type is used.
            Integer previousType = monitor.networkTypeMap.remove(network.toString());
            if (previousType != null && previousType.intValue() != networkType) {
                LogUtility.warn("network_AndroidNetworkMonitor", networkTag + " onLost real type :" + previousType);
                if (observer != null) {
                    observer.onLost2(network, previousType.intValue());
                }
                return;
            }
            if (observer != null) {
                observer.onLost2(network, networkType);
            }
        }
    }

    private static boolean isDualPsType(int type) {
        return type == 4;
    }

    private static boolean isSubWifiType(int type) {
        return type == 3;
    }

    private static boolean isWifiType(int type) {
        return type == 1;
    }

    private static boolean isCellularType(int type) {
        return type == 2;
    }

    /**
     * Fans events out to listeners by exact type match and keeps per-type counts. The
     * CopyOnWriteArrayList lets dispatch iterate while another thread adds a listener. Nothing
     * here removes listeners or lowers the counts.
     */
    private static class ObserverDispatcher implements NetworkEventListener {
        private int cellularCount = 0;
        private List<NetworkEventListener> observers = new CopyOnWriteArrayList();
        private int subWifiCount = 0;
        private Map<Integer, Integer> typeCounts = new ConcurrentHashMap();
        private int wifiCount = 0;

        ObserverDispatcher() {
        }

        @Override
        public void onAvailable2(Network network, int reason) {
            List<NetworkEventListener> observers2 = observers;
            for (NetworkEventListener observer : observers2) {
                if (reason == observer.getType()) {
                    observer.onAvailable2(network, reason);
                }
            }
        }

        @Override
        public int getType() {
            return 0;
        }

        @Override
        public void onLost2(Network network, int reason) {
            List<NetworkEventListener> observers2 = observers;
            for (NetworkEventListener observer : observers2) {
                if (reason == observer.getType()) {
                    observer.onLost2(network, reason);
                }
            }
        }

        /**
         * Synchronized on the dispatcher itself, the same lock the outer class takes with
         * synchronized (observers). Calling it from addNetworkObserver re-enters that lock.
         */
        public synchronized void addObserver(NetworkEventListener observer) {
            observers.add(observer);
            if (AndroidNetworkMonitor.isWifiType(observer.getType())) {
                wifiCount++;
            }
            if (AndroidNetworkMonitor.isCellularType(observer.getType())) {
                cellularCount++;
            }
            if (AndroidNetworkMonitor.isSubWifiType(observer.getType())) {
                subWifiCount++;
            }
            // Counts every type, including unknown ones, which the three fixed counters leave out.
            Integer c = typeCounts.get(observer.getType());
            Map<Integer, Integer> map = typeCounts;
            map.put(observer.getType(), c == null ? 1 : Integer.valueOf(c.intValue() + 1));
            if (!AndroidNetworkMonitor.isKnownNetworkType(observer.getType())) {
                LogUtility.warn("network_AndroidNetworkMonitor", "addObserver observer " + observer + " type unknown!");
            }
        }

        public int getCellularCount() {
            return cellularCount;
        }

        public int getSubWifiCount() {
            return subWifiCount;
        }

        /**
         * reregisterWifiObserver reads this under the dispatcher lock, so the value matches what
         * addObserver wrote.
         */
        public int getWifiCount() {
            return wifiCount;
        }
    }
}
