package com.nearme.network.monitor.connect;

/**
 * Network kind as seen by the network engine.
 */
public enum InnerNetworkState {
    UNAVAILABLE("unavailable"),
    WIFI("wifi"),
    NET_2G("2g"),
    NET_3G("3g"),
    NET_4G("4g"),
    NET_5G("5g");

    private final String name;

    InnerNetworkState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
