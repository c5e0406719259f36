/*
 * Bridges the router's NetworkConnectivity service to the engine's NetworkHandler interface.
 * registerNetStateCallback wraps each NetStateCallback so that connectivity changes arrive
 * converted to NetInfo. getNetworkInfo performs the same conversion on demand for the current
 * state. Both paths share toNetworkInfo, which translates the connection type through
 * toInnerNetworkState and copies the remaining fields.
 */
package app.network.engine;

import androidx.annotation.NonNull;

import app.router.CdoRouter;
import com.nearme.common.util.AppUtil;
import com.nearme.network.connect.model.NetworkState;
import com.nearme.network.monitor.connect.InnerNetworkState;

import netcallback.NetworkStateCallback;
import netmonitor.NetInfo;
import netmonitor.NetStateCallback;
import netmonitor.NetworkHandler;
import netinfo.NetworkStateSource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkStateMonitor implements NetworkHandler {
    private com.nearme.network.connect.NetworkConnectivity connectionManager;
    /**
     * Wrapped callbacks keyed by the caller's hashCode. The map is only used to skip repeat
     * registrations, and nothing in this class removes entries.
     */
    private Map<Integer, NetworkStateCallback> listeners = new ConcurrentHashMap<>();

    public NetworkStateMonitor() {
        this.connectionManager = CdoRouter.getServiceWithContext(
        		com.nearme.network.connect.NetworkConnectivity.class, AppUtil.getAppContext());
    }

    @Override
    public void registerNetStateCallback(final NetStateCallback callback) {
        if (null == callback) {
            return;
        }
        // Duplicates are judged by hashCode alone, so a callback whose hash matches one already
        // registered is ignored.
        int key = callback.hashCode();
        if (listeners.containsKey(key)) {
            return;
        }
        NetworkStateCallback networkStateCallback = new NetworkStateCallback() {
            @Override
            public void onNetworkStateChanged(com.nearme.network.connect.NetworkConnectivity connectivity, @NonNull NetworkStateSource networkState) {
                // Each change is reported with this monitor as the source and the state converted
                // to NetInfo.
                callback.onNetworkStateChanged(NetworkStateMonitor.this,
                        toNetworkInfo(networkState)
                );
            }
        };
        // The wrapper is registered with the connectivity service first, then recorded under the
        // key.
        connectionManager.registerNetworkCallback(networkStateCallback);
        listeners.put(key, networkStateCallback);
    }

    @NonNull
    @Override
    public NetInfo getNetworkInfo() {
        NetworkStateSource networkState = connectionManager.getNetworkInfo();
        return toNetworkInfo(networkState);
    }

    private InnerNetworkState toInnerNetworkState(NetworkState state) {
        // WIFI and NET_5G through NET_2G map one to one; every other constant maps to UNAVAILABLE.
        switch (state) {
            case WIFI:
                return InnerNetworkState.WIFI;
            case NET_5G:
                return InnerNetworkState.NET_5G;
            case NET_4G:
                return InnerNetworkState.NET_4G;
            case NET_3G:
                return InnerNetworkState.NET_3G;
            case NET_2G:
                return InnerNetworkState.NET_2G;
            default:
                return InnerNetworkState.UNAVAILABLE;
        }
    }

    private NetInfo toNetworkInfo(@NonNull NetworkStateSource networkState) {
        // Only the connection type is translated. APN, operator, subtype and extra info are copied
        // as given.
        NetInfo netInfo = new NetInfo(toInnerNetworkState(networkState.getNetworkState()));
        netInfo.setApn(networkState.getApn());
        netInfo.setOperator(networkState.getOperator());
        netInfo.setSubtype(networkState.getSubtype());
        netInfo.setExtraInfo(networkState.getExtraInfo());

        return netInfo;
    }

}
