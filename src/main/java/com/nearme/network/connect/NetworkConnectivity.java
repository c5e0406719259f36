/*
 * Public contract for network state: fresh and cached snapshots, availability and unmetered-Wi-Fi
 * checks, and registration of listeners told of state changes.
 */
package com.nearme.network.connect;

import androidx.annotation.NonNull;

import netcallback.NetworkStateCallback;
import netinfo.NetworkStateSource;

public interface NetworkConnectivity {
    @NonNull
    NetworkStateSource getNetworkInfo();

    @NonNull
    NetworkStateSource getNetworkInfoFromCache();

    boolean isAvailableNetwork(NetworkStateSource networkInfo);

    boolean isWifiNoMeteredNetwork(NetworkStateSource networkInfo);

    void registerNetworkCallback(NetworkStateCallback callback);

    void unRegisterNetworkCallback(NetworkStateCallback callback);
}
