/*
 * Keeps one cached android.net.Network per integer network type and uses it to bind sockets and to
 * set a request's network type. The singleton is built from the app context in a fixed order: it
 * creates the monitor, fills the cache from ConnectivityManager, then registers
 * TypedNetworkListener objects whose onAvailable2/onLost2 callbacks keep the cache current.
 * getNetwork rechecks a cached network's live capabilities before handing it out, and reports
 * networks that fail the check to the monitor. bindSocket records per-type bind failures, and
 * suggestNetworkType reads them to send later requests to DEFAULT until that type binds again or a
 * new network for it arrives.
 */
package com.nearme.network.dual;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nearme.network.util.LogUtility;
import com.nearme.network.util.NetAppUtil;
import com.nearme.transaction.BaseTransation;
import com.nearme.transaction.TransactionManager;

import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import network.SchedulerProvider;
import network.TransactionExecutor;

/**
 * <p>
 * 管理wifi网络 和 cellular 网络的关系，便于统一管理
 */
public class DualNetworkManager {

    /**
     * Created lazily by getInstance; volatile so the double-checked lock there publishes a fully
     * constructed manager to other threads.
     */
    private static volatile DualNetworkManager instance = null;

    private Context context;
    /**
     * Supplies the capability helpers used by matchesNetworkType, receives the listeners and
     * stale-network reports, and must exist before initNetworks runs.
     */
    private AndroidNetworkMonitor monitor;
    /**
     * The setters and initNetworks also mirror these three fields into networksByType.
     */
    private Network wifiNetwork = null;
    private Network cellNetwork = null;
    private Network subWifiNetwork = null;
    /**
     * Set when binding a socket to that type's network throws; cleared by a later successful bind
     * or when a new non-null network of that type is stored. While set, suggestNetworkType answers
     * DEFAULT for that type.
     */
    private boolean wifiFailed;
    private boolean cellFailed;
    private boolean subWifiFailed;
    private SimStateReceive simStateReceiver;
    private NetworkEventListener subCellListener;
    /**
     * Constructed with type 1, but that value is only what getType reports; the callbacks dispatch
     * on the type argument they receive.
     */
    private NetworkEventListener wifiListener = new TypedNetworkListener(1);

    /**
     * Plain HashMap keyed by integer type, written by putNetwork and initNetworks and scanned by
     * findFallbackNetworkType; after onLost2 a key can map to null.
     */
    private Map<Integer, Network> networksByType = new HashMap<Integer, Network>();
    /**
     * Per-type bind failure flags; suggestNetworkType reads a missing key as false.
     */
    private Map<Integer, Boolean> bindFailedByType = new ConcurrentHashMap<Integer, Boolean>();
    private Map<Integer, NetworkEventListener> listenersByType = new ConcurrentHashMap<Integer, NetworkEventListener>();

    /**
     * Lets registerSimReceiver register the receiver with the context at most once.
     */
    private boolean simReceiverRegistered = false;


    private DualNetworkManager(Context context) {
        this.context = context;
        // Built first because initNetworks and matchesNetworkType call into the monitor.
        this.monitor = NetworkMonitorFactory.create(context);
        this.simStateReceiver = new SimStateReceive(this);

        // SIM state broadcasts are listened for only when QUIC is enabled.
        if (NetAppUtil.isQuicEnabled()) {
            registerSimReceiver();
        }

        // Seeds the cache synchronously before the listeners start delivering updates.
        initNetworks(context);
        registerSubCellListener();
        registerDefaultListeners();
    }

    /**
     * Receives SIM_STATE_CHANGED broadcasts and recomputes simValid off the main thread.
     */
    public static class SimStateReceive extends BroadcastReceiver {
        private boolean simValid = false;

        private DualNetworkManager manager;

        public SimStateReceive(DualNetworkManager manager) {
            this.manager = manager;
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = ((intent == null) ? null : intent.getAction());
            // A null intent or any other action is ignored.
            if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                final Context appContext = context.getApplicationContext();
                TransactionExecutor transactionExecutor = TransactionManager.getInstance();
                SchedulerProvider schedulers = TransactionManager.getSchedulers();
				// TelephonyManager is queried in a transaction on the io scheduler instead of
				// inside onReceive.
				transactionExecutor.startTransaction(new BaseTransation(){
                    @Override
                    protected Object compute() {
                        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                        int simState = telephonyManager.getSimState();
                        // Unknown, absent, PIN-locked, PUK-locked and network-locked SIMs count as
                        // invalid; every other state, such as SIM_STATE_READY, counts as valid.
                        if (simState == TelephonyManager.SIM_STATE_UNKNOWN || simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_PIN_REQUIRED || simState == TelephonyManager.SIM_STATE_PUK_REQUIRED || simState == TelephonyManager.SIM_STATE_NETWORK_LOCKED) {
                            simValid = false;
                        } else
                            simValid = true;
                        LogUtility.warn("DualNetworkManager", "sim state changed, valid ? " + simValid);
                        return null;
                    }

                    @Override
                    public int compareTo(Object other) {
                        // Ranks this transaction equal to any other.
                        return 0;
                    }
                }, schedulers.io());

            }
        }
    }

    /**
     * Maps the type of the legacy active NetworkInfo to WIFI or CELLULAR. A missing
     * ConnectivityManager, no active network, or any other type such as Ethernet yields DEFAULT.
     * bindSocket uses this to report the active network's type whenever it does not bind.
     */
    private NetworkType currentNetworkType() {
        ConnectivityManager cm = AndroidNetworkMonitor.getConnectivityManager(context);
        if (cm == null) {
            return NetworkType.DEFAULT;
        }
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkType.WIFI;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NetworkType.CELLULAR;
            }
        }
        return NetworkType.DEFAULT;
    }

    /**
     * The outer unsynchronized check skips the lock once the instance exists; the inner check
     * stops two racing threads from both constructing one.
     */
    public static DualNetworkManager getInstance() {
        if (instance == null) {
            synchronized (DualNetworkManager.class) {
                if (instance == null) {
                    instance = new DualNetworkManager(NetAppUtil.getAppContext());
                }
            }
        }
        return instance;
    }


    /**
     * Returns a cached network only while it still passes matchesNetworkType; otherwise it reports
     * the candidate to the monitor and returns null. DEFAULT never matches, so getNetwork(DEFAULT)
     * always returns null. Example: a cached Wi-Fi network that has lost INTERNET fails the check,
     * goes to notifyNetworkLost, and the caller gets null.
     */
    private synchronized Network getNetwork(NetworkType networkType) {
        if (networkType == null) {
            return null;
        }

        Network result = null;

        if (NetworkType.WIFI == networkType) {
            result = wifiNetwork;
        } else if (NetworkType.CELLULAR == networkType) {
            result = cellNetwork;
        } else if (NetworkType.SUB_WIFI == networkType) {
            result = subWifiNetwork;
        } else {
            // Types without a dedicated field are read from networksByType.
            result = networksByType.get(networkType.getNetType());
        }

        LogUtility.warn("DualNetworkManager", "getNetwork candidate " + result + " # " + networkType);

        // SUB_CELL skips the capability recheck and returns whatever is cached, including null.
        if (networkType == NetworkType.SUB_CELL) {
            return result;
        }

        // a cached network that no longer matches its type is reported to the monitor
        if (matchesNetworkType(result, networkType)) {
            return result;
        } else if (NetworkType.CELLULAR == networkType && null != cellNetwork && NetAppUtil.getConfig().isStaleNetworkNotifyEnabled()) {
            monitor.notifyNetworkLost(cellNetwork, 2);
        } else if (NetworkType.WIFI == networkType && null != wifiNetwork && NetAppUtil.getConfig().isStaleNetworkNotifyEnabled()) {
            monitor.notifyNetworkLost(wifiNetwork, 1);
        } else if (NetworkType.SUB_WIFI == networkType && null != subWifiNetwork && NetAppUtil.getConfig().isStaleNetworkNotifyEnabled()) {
            monitor.notifyNetworkLost(subWifiNetwork, 3);
        } else if (null != result && NetworkType.DEFAULT != networkType) {
            monitor.notifyNetworkLost(result, networkType.getNetType());
        }
        return null;
    }



    /**
     * Each network from getAllNetworks goes into the first of WIFI, CELLULAR, SUB_WIFI and
     * SUB_CELL it matches, and a later network of the same type overwrites an earlier one. A
     * network reporting both TRANSPORT_WIFI and the sub Wi-Fi marker is therefore cached as WIFI.
     * The active network is stored under DEFAULT without any check, and a Throwable keeps whatever
     * was filled before it.
     */
    private void initNetworks(Context context) {
        try {
            ConnectivityManager cm = AndroidNetworkMonitor.getConnectivityManager(context);
            if (cm != null) {
                Network[] networks = cm.getAllNetworks();
                Network defaultNetwork = cm.getActiveNetwork();
                networksByType.put(NetworkType.DEFAULT.getNetType(), defaultNetwork);
                if (networks != null) {
                    for (Network network : networks) {
                        if (matchesNetworkType(network, NetworkType.WIFI)) {
                            wifiNetwork = network;
                            networksByType.put(NetworkType.WIFI.getNetType(), network);
                        } else if (matchesNetworkType(network, NetworkType.CELLULAR)) {
                            cellNetwork = network;
                            networksByType.put(NetworkType.CELLULAR.getNetType(), network);
                        } else if (matchesNetworkType(network, NetworkType.SUB_WIFI)) {
                            subWifiNetwork = network;
                            networksByType.put(NetworkType.SUB_WIFI.getNetType(), network);
                        } else if (matchesNetworkType(network, NetworkType.SUB_CELL)){
                            networksByType.put(NetworkType.SUB_CELL.getNetType(), network);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtility.warn("DualNetworkManager", "init error " + e);
        }
    }


    /**
     * The network must have INTERNET and, on API 28 and later, NOT_ROAMING; the result is then the
     * transport test for the requested type. A null network, no ConnectivityManager, no
     * capabilities, a DEFAULT or unknown type, or any Throwable gives false. Example: on API 29 a
     * roaming cellular network with INTERNET returns false for CELLULAR.
     */
    @SuppressLint("WrongConstant")
    private boolean matchesNetworkType(Network network, NetworkType type) {
        if (network == null) {
            return false;
        }
        boolean hasWifi = false;
        boolean hasCellular = false;
        boolean subWifi = false;
        boolean internet = false;
        // Starts true so devices below API 28 skip the roaming test.
        boolean internetLimit = true;
        boolean subCell = false;

        int APILevel = Build.VERSION.SDK_INT;
        try {
            ConnectivityManager cm = AndroidNetworkMonitor.getConnectivityManager(context);
            if (cm == null) {
                return false;
            }

            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
                hasWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                hasCellular = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                // Before Android 12 the sub Wi-Fi test is transport 8 or a monitor helper; from
                // Android 12 on, the monitor's resolved Wi-Fi type must equal 3.
                if (!monitor.isAndroid12OrLater()) {
                    subWifi = networkCapabilities.hasTransport(8) || monitor.hasSubWifiCapability(network);
                } else {
                    subWifi = 3 == monitor.resolvePrimaryWifiType(network, context);
                }

                // isDualPsNetwork runs only for SUB_CELL lookups on cellular transports, so other
                // lookups skip that call.
                subCell = hasCellular && NetworkType.SUB_CELL == type ? monitor.isDualPsNetwork(network) : false;
                internet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                if (APILevel >= Build.VERSION_CODES.P) {
                    internetLimit = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
                }
            }

            if (internet && internetLimit) {
                if (NetworkType.WIFI == type) {
                    return hasWifi;
                } else if (NetworkType.CELLULAR == type) {
                    return hasCellular;
                } else if (NetworkType.SUB_WIFI == type) {
                    return subWifi;
                } else if (NetworkType.SUB_CELL == type) {
                    return subCell;
                }

                LogUtility.warn("DualNetworkManager", "unknown type for " + network  + " " + type);
            }

        } catch (Throwable e) {
            LogUtility.warn("DualNetworkManager", "unknown type for " + network  + " " + type + " " + e.getMessage());
        }
        return false;
    }



    /**
     * The null check keeps this type-3 listener from being added more than once.
     */
    private void registerSubCellListener() {
        if (subCellListener == null) {
            this.subCellListener = new TypedNetworkListener(3);
            addListener(subCellListener);
        }
    }

    /**
     * Adds the type-1 listener, then calls reregisterWifiObserver(false) on the monitor.
     */
    private void registerDefaultListeners() {
        addListener(wifiListener);
        monitor.reregisterWifiObserver(false);
    }

    /**
     * Stores the network in the field and under key 2. A non-null value clears cellFailed and,
     * through putNetwork, the key's bind flag; null leaves earlier failure marks in place.
     */
    private synchronized void setCellNetwork(Network cellNetwork) {
        this.cellNetwork = cellNetwork;
        if(cellNetwork != null){
            cellFailed = false;
        }
        putNetwork(2, cellNetwork);
    }


    /**
     * Null is stored as an explicit entry rather than removed, so the key still appears in
     * findFallbackNetworkType's scan.
     */
    private synchronized void putNetwork(Integer key, Network network) {
        networksByType.put(key, network);
        if (network != null) {
            bindFailedByType.put(key, false);
        }
    }

    /**
     * Same as setCellNetwork, for key 3 and subWifiFailed.
     */
    private synchronized void setSubWifiNetwork(Network subWifiNetwork) {
        this.subWifiNetwork = subWifiNetwork;

        if(subWifiNetwork != null){
            subWifiFailed = false;
        }

        putNetwork(3, subWifiNetwork);
    }

    /**
     * Same as setCellNetwork, for key 1 and wifiFailed.
     */
    private synchronized void setWifiNetwork(Network wifiNetwork) {
        this.wifiNetwork = wifiNetwork;

        if(wifiNetwork != null){
            wifiFailed = false;
        }

        putNetwork(1, wifiNetwork);
    }

    /**
     * Keeps the requested type while getNetwork still returns a usable network, otherwise takes
     * findFallbackNetworkType's choice, then switches to DEFAULT if that type has a recorded bind
     * failure. Example: WIFI requested with no valid Wi-Fi but a valid cellular network gives
     * CELLULAR, or DEFAULT if cellFailed or cellular's bind flag is set.
     */
    private synchronized NetworkType suggestNetworkType(NetworkType originalRequest) {
        LogUtility.debug("DualNetworkManager", "suggestNetwork expected: " + originalRequest);
        NetworkType suggest = originalRequest;
        if (null == getNetwork(suggest)) {
            // use any other network available
            NetworkType hasOtherNetwork = findFallbackNetworkType(suggest);
            if (null != hasOtherNetwork) {
                suggest = hasOtherNetwork;
            } else {
                suggest = NetworkType.DEFAULT;
            }
        }

        // No entry means no failure has been recorded for that key.
        Boolean bindFailed = bindFailedByType.get(suggest.getNetType());
        if (bindFailed == null) {
            bindFailed = false;
        }
        if ((suggest == NetworkType.CELLULAR && cellFailed) || (suggest == NetworkType.WIFI && wifiFailed)
                || (suggest == NetworkType.SUB_WIFI && subWifiFailed) ||  bindFailed) {
            suggest = NetworkType.DEFAULT;
            LogUtility.warn("DualNetworkManager", "requset network " + originalRequest + " fall back to " + suggest + " due to previous bind fail");
        }

        LogUtility.debug("DualNetworkManager", "suggestNetwork real: " + suggest);
        return suggest;

    }

    /**
     * Returns the first other key in networksByType whose network passes getNetwork, in HashMap
     * iteration order rather than any preference, and DEFAULT when none does. Stale alternatives
     * checked along the way are reported to the monitor by getNetwork. Its only caller,
     * suggestNetworkType, holds the manager lock that also guards writes to this HashMap.
     */
    private NetworkType findFallbackNetworkType(NetworkType originalRequest) {
        int request = originalRequest.getNetType();
        for (Map.Entry<Integer, Network> entry : networksByType.entrySet()) {
            if (null != entry) {
                int type = entry.getKey();
                if (request != type) {
                    NetworkType other = NetworkType.get(type);
                    LogUtility.debug("DualNetworkManager", "suggest other network " + type + ", check " + other);
                    if (null != getNetwork(other)) {
                        return other;
                    }
                }
            }
        }

        return NetworkType.DEFAULT;
    }


    /**
     * Binds the socket to the cached network for the request and returns the type actually used.
     * With no usable network, or a null request, nothing is bound and currentNetworkType() is
     * returned. If Network.bindSocket throws, the type is marked failed in its boolean and in
     * bindFailedByType, and currentNetworkType() is returned as well.
     */
    public NetworkType bindSocket(Socket socket, NetworkType request) {
        NetworkType chosenType = request;
        try {

            LogUtility.debug("DualNetworkManager", "expected bind network : " + chosenType);
            Network network = getNetwork(chosenType);
            if (network != null) {
                network.bindSocket(socket);
                // Success clears the failure marks so suggestNetworkType offers this type again.
                synchronized (this) {
                    if (chosenType == NetworkType.CELLULAR) {
                        cellFailed = false;
                    } else if (chosenType == NetworkType.WIFI) {
                        wifiFailed = false;
                    } else if (chosenType == NetworkType.SUB_WIFI) {
                        subWifiFailed = false;
                    }

                    if (null != chosenType) {
                        bindFailedByType.put(chosenType.getNetType(), false);
                    }

                }
                LogUtility.debug("DualNetworkManager", "real bind network : " + chosenType);
            } else {
                // use default network
                chosenType = currentNetworkType();
                LogUtility.debug("DualNetworkManager", "skip bind network chosenNetwork : " + chosenType);
            }
        } catch (Throwable e) {
            LogUtility.warn("DualNetworkManager", "bind socket error : " + e);
            // These marks make suggestNetworkType send this type to DEFAULT until a later
            // successful bind or a new non-null network for it arrives.
            synchronized (this) {
                if (chosenType == NetworkType.CELLULAR) {
                    cellFailed = true;
                } else if (chosenType == NetworkType.WIFI) {
                    wifiFailed = true;
                } else if (chosenType == NetworkType.SUB_WIFI) {
                    subWifiFailed = true;
                }

                if (null != chosenType) {
                    bindFailedByType.put(chosenType.getNetType(), true);
                }
            }
            chosenType = currentNetworkType();
        }
        return chosenType;
    }


    /**
     * Reads networksByType directly without rechecking capabilities; a null type or absent entry
     * gives null.
     */
    public String getNetworkDescription(NetworkType networkType) {
        if (networkType != null) {
            Network network = networksByType.get(networkType.getNetType());
            if (null != network) {
                return network.toString();
            }
        }
        return null;
    }

    /**
     * Registration is passed straight to the monitor.
     */
    public void addListener(NetworkEventListener networkEventListener) {
        monitor.addNetworkObserver(networkEventListener);
    }


    /**
     * Needs the receiver made in the constructor and registers it for SIM_STATE_CHANGED at most
     * once.
     */
    public void registerSimReceiver() {
        if (this.context != null && this.simStateReceiver != null && !simReceiverRegistered) {
            this.context.registerReceiver(this.simStateReceiver, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
            simReceiverRegistered = true;
        }
    }


    /**
     * Replaces the request's type, read with f() and written with m(), by suggestNetworkType's
     * choice; null requests and DEFAULT requests are left unchanged.
     */
    public synchronized void bindRequest(com.nearme.okhttp3.a_2 request) {
        if (request != null && request.f() != NetworkType.DEFAULT) {
            request.m(suggestNetworkType(request.f()));
        }
    }


    /**
     * Feeds monitor callbacks into the cache. Both callbacks route by their own type parameter,
     * which shadows the field: 1 to Wi-Fi, 2 to cellular, 3 to sub Wi-Fi, and any other value
     * straight into networksByType.
     */
    private class TypedNetworkListener implements NetworkEventListener{
        int type;

        TypedNetworkListener(int type) {
            this.type = type;
        }

        @Override
        public void onAvailable2(Network network, int type) {
            LogUtility.warn("DualNetworkManager", "onAvailable, network:" + network + ",  type:" + type);

            if(1 == type){
                synchronized (DualNetworkManager.this) {
                    setWifiNetwork(network);
                }
            } else if (2 == type) {
                setCellNetwork(network);
            } else if (3 == type) {
                setSubWifiNetwork(network);
            } else {
                // other network types
                putNetwork(type, network);
            }
        }

        /**
         * Stores null for the reported type; failure marks stay as they were because only non-null
         * values reset them.
         */
        @Override
        public void onLost2(Network network, int type) {
            LogUtility.warn("DualNetworkManager", "onLost, network:" + network + ",  type:" + type);

            if(1 == type){
                setWifiNetwork(null);
            } else if (2 == type) {
                synchronized (DualNetworkManager.this) {
                    Network oldCell = cellNetwork;
                    setCellNetwork(null);
                }
            } else if (3 == type) {
                synchronized (DualNetworkManager.this) {
                    setSubWifiNetwork(null);
                }
            } else {
                // other network types
                putNetwork(type, null);
            }
        }

        @Override
        public int getType() {
            return type;
        }
    }


}
