package com.nearme.network.connect.model;

/**
 * Kind of the active network.
 */
public enum NetworkState {
    UNAVAILABLE("unavailable", 0),
    WIFI("wifi", 1),
    NET_2G("2g", 2),
    NET_3G("3g", 3),
    NET_4G("4g", 4),
    NET_5G("5g", 5);

    private final String name;
    private final int code;

    NetworkState(String name, int code) {
        this.name = name;
        this.code = code;
    }

    /** the number sent for this kind (request header "nw") */
    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
