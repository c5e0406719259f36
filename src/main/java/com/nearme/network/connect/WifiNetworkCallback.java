/*
 * Passes a precomputed Wi-Fi answer to the check's callback, with the manager as source, once
 * posted to the main thread.
 */
package com.nearme.network.connect;

class WifiNetworkCallback implements Runnable {

    final WifiNetworkCheck check;
    final boolean wifiNetwork;

    WifiNetworkCallback(WifiNetworkCheck check, boolean wifiNetwork) {
        this.check = check;
        this.wifiNetwork = wifiNetwork;
    }

    @Override
    public void run() {
        check.callback.onResult(check.connectivityManager, wifiNetwork);
    }

}
