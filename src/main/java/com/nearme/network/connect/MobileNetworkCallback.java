/*
 * Passes a precomputed mobile-network answer to the check's callback, with the manager as source;
 * MobileNetworkCheck posts it to the main thread.
 */
package com.nearme.network.connect;

class MobileNetworkCallback implements Runnable {
    final MobileNetworkCheck check;
    final boolean mobileNetwork;

    MobileNetworkCallback(MobileNetworkCheck check, boolean mobileNetwork) {
        this.check = check;
        this.mobileNetwork = mobileNetwork;
    }

    @Override
    public void run() {
        check.callback.onResult(check.connectivityManager, mobileNetwork);
    }
}
