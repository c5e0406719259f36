/*
 * Keeps one cached view of the current network and tells registered listeners when it changes. On
 * construction it registers itself as the callback of the NetworkHandler from AppEnv.
 * onNetworkStateChanged then compares each new NetInfo with the cached one and, when it differs,
 * stores it and calls every listener. The getters for type, type code, name and detail all read
 * the cache through getCurrentNetInfo, which fetches from the handler on first use, while
 * isNetworkAvailable always asks the handler directly.
 */
package app.network.monitor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nearme.network.monitor.connect.InnerNetworkState;
import com.nearme.network.util.LogUtility;
import com.nearme.network.util.NetAppUtil;
import com.nearme.network.util.Singleton;
import com.nearme.network.util.ToastUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.network.config.AppEnv;
import app.httpdns.HttpDnsPool;
import app.network.state.NetInfo;
import app.network.state.NetInfoUtil;
import app.network.state.NetStateCallback;
import app.network.state.NetworkHandler;

public class NetStateTracker implements NetStateCallback {

    /**
     * getInstance goes through this holder, but the constructor is also public, so a tracker built
     * separately registers its own callback with the handler.
     */
    private static Singleton<NetStateTracker, Void> INSTANCE_HOLDER = new Singleton<NetStateTracker, Void>() {
        @Override
        protected NetStateTracker create(Void v) {
            return new NetStateTracker();
        }
    };

    /**
     * A copy-on-write list, so the notify loop iterates a snapshot and a listener added while it
     * runs takes effect on the next change.
     */
    private List<NetStateListener> listeners;


    private NetworkHandler netHandler;

    private NetInfo currentNetInfo;

    /**
     * Set once the cache has been filled or a change delivered; until then the first accepted
     * network callback always notifies listeners.
     */
    private volatile boolean stateInitialized = false;

    public NetStateTracker() {
        listeners = new CopyOnWriteArrayList<NetStateListener>();
        ensureNetHandler();

    }


    /**
     * Looks up the handler lazily and registers this tracker as its callback once, since
     * netHandler is assigned only after addCallback. When AppEnv has no handler yet, it logs an
     * error (and shows a toast in debuggable builds) and leaves netHandler null, so the next call
     * tries again.
     */
    private NetworkHandler ensureNetHandler() {
        if (netHandler == null) {
            NetworkHandler temp = AppEnv.getNetworkHandler();
            if (temp != null) {
                temp.addCallback(this);
                netHandler = temp;
            } else {
                if (NetAppUtil.isDebuggable()) {
                    ToastUtil.getInstance(NetAppUtil.getAppContext()).show("network init connect failed! Because mConnectivityManager is null");
                }
                LogUtility.error("og-network-state", "error");
            }
        }
        return netHandler;

    }

    /**
     * On first use it queries the handler once and marks the state initialized even if the answer
     * is null; getNetInfo then refetches whenever the cached value is still null.
     */
    private NetInfo getCurrentNetInfo() {

        if (!stateInitialized) {
            NetInfo info = (ensureNetHandler() == null) ? null : ensureNetHandler().getNetworkInfo();
            this.currentNetInfo = info;
            this.stateInitialized = true;
        }
        return getNetInfo();
    }

    public static NetStateTracker getInstance() {
        NetStateTracker mgr = INSTANCE_HOLDER.getInstance(null);
        return mgr;
    }

    /**
     * Null gives "unknown" and an unavailable network gives "none". Wi-Fi gives "STATE<name>", and
     * anything else gives "name<STATE|extra|subtype>".
     */
    public static String describeNetInfo(NetInfo networkInfo) {
        if (networkInfo == null) {
            return "unknown";
        }

        if (!NetInfoUtil.isAvailable(networkInfo)) {
            return "none";
        }

        if (NetInfoUtil.isWifi(networkInfo)) {
            return networkInfo.getState().getName() + "<" + networkInfo.getNetName() + ">";
        }
        return networkInfo.getNetName() + "<" + networkInfo.getState().getName() + "|" + networkInfo.getExtraInfo() + "|" + networkInfo.getSubtypeName() + ">";
    }

    /**
     * Compares only the state name, subtype name and extra info, not the network name; exactly one
     * null side counts as a change.
     */
    private boolean isNetInfoChanged(NetInfo oldInfo, NetInfo newInfo) {
        boolean changed = false;
        if (oldInfo == null && newInfo == null) {
            changed = false;
        } else if (oldInfo == null || newInfo == null) {
            changed = true;
        } else {
            changed = !(equalsNullable(oldInfo.getState().getName(), newInfo.getState().getName())
                    && equalsNullable(oldInfo.getSubtypeName(), newInfo.getSubtypeName()) && equalsNullable(oldInfo.getExtraInfo(), newInfo.getExtraInfo()));
        }
        return changed;
    }

    private boolean equalsNullable(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        } else if (s1 == null || s2 == null) {
            return false;
        }

        return s1.equals(s2);
    }

    private void setCurrentNetInfo(NetInfo aHtNetInfo) {
        this.currentNetInfo = aHtNetInfo;
        this.stateInitialized = true;
    }

    /**
     * Ignored entirely until privacy is agreed, so the cache keeps whatever it had. The first
     * accepted callback always notifies; after that, only a change found by isNetInfoChanged does.
     * The log line reads currentNetInfo before setCurrentNetInfo replaces it, so it shows the old
     * state next to the new one.
     */
    @Override
    public void onNetworkStateChanged(NetworkHandler netManager, @NonNull final NetInfo netInfo) {

        if (!NetAppUtil.isPrivacyAgreed()) {
            LogUtility.debug("og-network-state", "NetStateChange but privacy not agreed");
            return;
        }

        if (!stateInitialized || isNetInfoChanged(getCurrentNetInfo(), netInfo)) {
            LogUtility.debug("og-network-state", "NetStateChange from: " + describeNetInfo(currentNetInfo) + " to: " + describeNetInfo(netInfo));
            setCurrentNetInfo(netInfo);

            for (NetStateListener listener : listeners) {
                if (listener != null) {
                    listener.onNetworkChanged();
                }
            }

        }
    }

    /**
     * A non-empty key cached under "TAP-GSLB-KEY" wins; the file cache is opened with 15 * 1024 *
     * 1024 = 15728640 as its size argument. An empty or missing value falls back to
     * getNetworkName, which may return null.
     */
    public String getGslbKey() {
        String gslbKey = (String)AppEnv.getCacheManager().getFileCache(HttpDnsPool.getCacheKey(), 15 * 1024 * 1024, false, false).get("TAP-GSLB-KEY");
        if (!TextUtils.isEmpty(gslbKey)) {
            return gslbKey;
        }
        return getNetworkName();
    }

    /**
     * Maps the type code: 1 gives "XG_NET", and 0 gives the Wi-Fi name, or "ssid_default" when
     * that name is empty. Codes -1 and 2 give null.
     */
    public String getNetworkName() {
        NetInfo netInfo = getCurrentNetInfo();
        String name = null;
        final int networkTypeCode = getNetworkTypeCode();
        if (networkTypeCode == 1) {
            name = "XG_NET";
        } else if (networkTypeCode == 0 && netInfo != null) {
            if (TextUtils.isEmpty(netInfo.getNetName())) {
                name = "ssid_default";
            } else {
                name = netInfo.getNetName();
            }
        }
        return name;
    }

    /**
     * Empty for no network or an unavailable one, the network name for Wi-Fi, and "extra|subtype"
     * otherwise; a null part is appended as the text "null".
     */
    public String getNetworkDetail() {
        NetInfo netInfo = getCurrentNetInfo();
        if (netInfo == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        if (!NetInfoUtil.isAvailable(netInfo)) {
            return "";
        } else if (NetInfoUtil.isWifi(netInfo)) {
            sb.append(netInfo.getNetName());
            return sb.toString();
        }

        sb.append(netInfo.getExtraInfo());
        sb.append("|");
        sb.append(netInfo.getSubtypeName());
        return sb.toString();
    }

    /**
     * @return 当前状态类型
     */
    public String getNetworkType() {
        // An available Wi-Fi network reports as "wifi", and any other available network by its own
        // name.
        NetInfo netInfo = getCurrentNetInfo();
        String result = "unavailable";
        if (netInfo == null) {
            return "unknown";
        }

        if (NetInfoUtil.isAvailable(netInfo)) {
            result = NetInfoUtil.isWifi(netInfo) ? "wifi" : netInfo.getNetName();
        }

        return result;
    }

    /**
     * unavailable - -1, wifi - 0, other - 1, unknown - 2
     *
     * @return 当前状态码
     */
    public int getNetworkTypeCode() {
        // getNetworkName depends on these exact codes.
        NetInfo netInfo = getCurrentNetInfo();
        int typeCode = -1;
        if (netInfo == null) {
            return 2;
        }

        if (NetInfoUtil.isAvailable(netInfo)) {
            typeCode = NetInfoUtil.isWifi(netInfo) ? 0 : 1;
        }

        return typeCode;
    }

    /**
     * While the cached value is null, each call asks the handler again. The first non-null answer
     * stays cached until a network callback replaces it.
     */
    public NetInfo getNetInfo() {
        if (this.currentNetInfo == null) {
            NetworkHandler netHandler = this.ensureNetHandler();
            if (netHandler != null) {
                currentNetInfo = netHandler.getNetworkInfo();

                Thread thread = Thread.currentThread();
                LogUtility.debug("og-network-state", "CurrentNetState: " + describeNetInfo(currentNetInfo) + ", thread: " + thread.getName() + "_" + thread.getId());

            }
        }

        return currentNetInfo;
    }


    /**
     * Skips the cache and the privacy check and asks the handler on every call. It returns false
     * when there is no handler, no info or the UNAVAILABLE state.
     */
    public boolean isNetworkAvailable() {
        NetworkHandler netHandler = this.ensureNetHandler();
        NetInfo network = netHandler == null ? null : netHandler.getNetworkInfo();
        return network != null && InnerNetworkState.UNAVAILABLE != network.getState();
    }

    /**
     * There is no duplicate check, so a listener added twice is notified twice per change; a null
     * entry is skipped when notifying.
     */
    public void addListener(NetStateListener listener) {
        this.listeners.add(listener);
    }


    public interface NetStateListener {

        void onNetworkChanged();

    }

}
