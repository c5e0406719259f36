/*
 * Plain bean with four fields and their getters and setters, carrying two package lists and two
 * integer control settings. Unlike the guide classes it has no protostuff tags, and it adds only a
 * toString.
 */
package com.heytap.cdo.security.domain.pellenix;

import java.util.List;

public class InstallerBandPkgDto {
    //总的绑定包名控制，0:不配置，1：全部控制，2,部分控制
    private int allChannelPkg;

    private List<String> channelPkgList;

    private List<String> appPkgList;

    /**
     * controlLevel is a bare int with no range enforced here. Both lists are stored by reference
     * and stay null until set, and toString then prints them as null.
     */
    private int controlLevel;

    public int getAllChannelPkg() {
        return allChannelPkg;
    }

    public List<String> getAppPkgList() {
        return appPkgList;
    }

    public List<String> getChannelPkgList() {
        return channelPkgList;
    }

    public int getControlLevel() {
        return controlLevel;
    }

    public void setAllChannelPkg(int allChannelPkg) {
        this.allChannelPkg = allChannelPkg;
    }

    public void setAppPkgList(List<String> appPkgList) {
        this.appPkgList = appPkgList;
    }

    public void setChannelPkgList(List<String> channelPkgList) {
        this.channelPkgList = channelPkgList;
    }

    public void setControlLevel(int controlLevel) {
        this.controlLevel = controlLevel;
    }

    @Override
    public String toString() {
        return "InstallerBandPkgDto{" +
                "allChannelPkg=" + allChannelPkg +
                ", channelPkgList=" + channelPkgList +
                ", appPkgList=" + appPkgList +
                ", controlLevel=" + controlLevel +
                '}';
    }
}
