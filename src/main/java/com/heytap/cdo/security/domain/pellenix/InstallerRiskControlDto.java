/*
 * Plain bean pairing two package lists with two integer control values, exposed through getters,
 * setters and a toString. It applies no validation and no defaults beyond Java's 0 and null.
 */
package com.heytap.cdo.security.domain.pellenix;

import java.util.List;

public class InstallerRiskControlDto {

    private List<String> channelPkgList;
    /**
     * controlMiddle and controlHigh are independent ints; nothing here orders them or checks their
     * range, so each reads 0 until set.
     */
    private int controlMiddle;
    private int controlHigh;
    private List<String> installPkgList;

    public List<String> getChannelPkgList() {
        return channelPkgList;
    }

    public int getControlHigh() {
        return controlHigh;
    }

    public int getControlMiddle() {
        return controlMiddle;
    }

    public List<String> getInstallPkgList() {
        return installPkgList;
    }

    public void setChannelPkgList(List<String> channelPkgList) {
        this.channelPkgList = channelPkgList;
    }

    public void setControlHigh(int controlHigh) {
        this.controlHigh = controlHigh;
    }

    public void setControlMiddle(int controlMiddle) {
        this.controlMiddle = controlMiddle;
    }

    public void setInstallPkgList(List<String> installPkgList) {
        this.installPkgList = installPkgList;
    }

    @Override
    public String toString() {
        return "InstallerRiskControlDto{" +
                "channelPkgList=" + channelPkgList +
                ", controlMiddle=" + controlMiddle +
                ", controlHigh=" + controlHigh +
                ", installPkgList=" + installPkgList +
                '}';
    }
}
