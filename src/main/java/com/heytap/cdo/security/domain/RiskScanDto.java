/*
 * Bundles a set of package names, a riskType string and a set of channel packages, with plain
 * getters and setters.
 */
package com.heytap.cdo.security.domain;

import java.util.Set;

public class RiskScanDto {

    /**
     * Both collections are Sets, so a package name added twice is kept once. Their iteration order
     * depends on the Set implementation the caller passes.
     */
    private Set<String> pkgList;
    private String riskType;
    private Set<String> channelPkg;

    public Set<String> getChannelPkg() {
        return channelPkg;
    }

    public Set<String> getPkgList() {
        return pkgList;
    }

    public String getRiskType() {
        return riskType;
    }

    public void setChannelPkg(final Set<String> channelPkg) {
        this.channelPkg = channelPkg;
    }

    public void setPkgList(final Set<String> pkgList) {
        this.pkgList = pkgList;
    }

    public void setRiskType(final String riskType) {
        this.riskType = riskType;
    }

    @Override
    public String toString() {
        return "RiskScanDto{" +
                "pkgList=" + pkgList +
                ", riskType='" + riskType + '\'' +
                ", channelPkg=" + channelPkg +
                '}';
    }
}
