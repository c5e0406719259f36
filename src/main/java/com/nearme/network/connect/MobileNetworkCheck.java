/*
 * Queries the current network once, decides whether it is mobile, and hands the boolean to
 * MobileNetworkCallback on the main thread; it runs on the background path the manager chooses.
 */
package com.nearme.network.connect;

import netcallback.ResultCallback;

class MobileNetworkCheck implements Runnable {

    final ConnectivityManagerImpl connectivityManager;
    final ResultCallback callback;

    MobileNetworkCheck(ConnectivityManagerImpl connectivityManager, ResultCallback callback) {
        this.connectivityManager = connectivityManager;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean mobileNetwork = connectivityManager.isMobileNetwork(connectivityManager.getNetworkInfo());
        connectivityManager.runOnUIThread(new MobileNetworkCallback(this, mobileNetwork));
    }
}
