/*
 * Queries the current network once, decides whether it is Wi-Fi whatever its metering, and posts
 * the boolean through WifiNetworkCallback to the main thread for the caller's callback.
 */
package com.nearme.network.connect;

import netcallback.ResultCallback;

class WifiNetworkCheck implements Runnable {

    final ConnectivityManagerImpl connectivityManager;
    final ResultCallback callback;

    WifiNetworkCheck(ConnectivityManagerImpl connectivityManager, ResultCallback callback) {
        this.connectivityManager = connectivityManager;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean wifiNetwork = connectivityManager.isWifiNetwork(connectivityManager.getNetworkInfo());
        connectivityManager.runOnUIThread(new WifiNetworkCallback(this, wifiNetwork));
    }

}
