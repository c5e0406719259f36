package com.nearme.network.connect.model;

/**
 * Kind of the active network.
 */
public enum NetworkState {
    UNAVAILABLE("unavailable"),
    WIFI("wifi"),
    NET_2G("2g"),
    NET_3G("3g"),
    NET_4G("4g"),
    NET_5G("5g");

    private final String name;

    NetworkState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
