/*
 * Holds two string lists, channel packages and brands, with plain getters and setters that store
 * and return the list references as given.
 */
package com.heytap.cdo.security.domain;

import java.util.List;

public class RiskWhiteConfig {

    /**
     * Both lists stay null until their setter runs, so callers must handle null.
     */
    private List<String> channelPkg;
    private List<String> brand;

    public List<String> getBrand() {
        return brand;
    }

    public List<String> getChannelPkg() {
        return channelPkg;
    }

    public void setBrand(final List<String> brand) {
        this.brand = brand;
    }

    public void setChannelPkg(final List<String> channelPkg) {
        this.channelPkg = channelPkg;
    }

    @Override
    public String toString() {
        return "RiskWhiteConfig{" +
                "channelPkg=" + channelPkg +
                ", brand='" + brand + '\'' +
                '}';
    }
}
