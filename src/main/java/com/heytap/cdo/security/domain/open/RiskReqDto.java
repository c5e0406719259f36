/*
 * Carries a risk request: risk labels, a channel package, a package, an int risk level and
 * safeguard switch, a real package and app name, and an online flag, each under a protostuff tag
 * from 1 to 8 with plain accessors.
 */
package com.heytap.cdo.security.domain.open;

import io.protostuff.Tag;

import java.util.List;

public class RiskReqDto {
    /**
     * The label list is stored by reference and may be null; toString prints it in List's own
     * format.
     */
    @Tag(1)
    private List<String> riskLabel;
    @Tag(2)
    private String channelPkg;
    @Tag(3)
    private String pkg;
    @Tag(4)
    private int riskLevel;
    /**
     * An int with no range check; unset, it reads 0.
     */
    @Tag(5)
    private int safeGuardSwitch;
    /**
     * realPkgName and realAppName sit apart from pkg; nothing here fills them from pkg or checks
     * that they differ.
     */
    @Tag(6)
    private String realPkgName;
    @Tag(7)
    private String realAppName;
    /**
     * appOnline is a String holding the note's values as text, "1" or "0"; unset, it is null
     * rather than "0", so a null check must come before reading it as online or offline.
     */
    @Tag(8)// 1-上架，0-下架
    private String appOnline;

    /**
     * @return appOnline
     */
    public String getAppOnline() {
        return appOnline;
    }

    /**
     * 设置appOnline
     *
     * @param appOnline appOnline
     */
    public void setAppOnline(String appOnline) {
        this.appOnline = appOnline;
    }

    /**
     * @return realAppName
     */
    public String getRealAppName() {
        return realAppName;
    }

    /**
     * 设置realAppName
     *
     * @param realAppName realAppName
     */
    public void setRealAppName(String realAppName) {
        this.realAppName = realAppName;
    }

    /**
     * @return realPkgName
     */
    public String getRealPkgName() {
        return realPkgName;
    }

    /**
     * 设置realPkgName
     *
     * @param realPkgName realPkgName
     */
    public void setRealPkgName(String realPkgName) {
        this.realPkgName = realPkgName;
    }

    /**
     * @return safeGuardSwitch
     */
    public int getSafeGuardSwitch() {
        return safeGuardSwitch;
    }

    /**
     * 设置safeGuardSwitch
     *
     * @param safeGuardSwitch safeGuardSwitch
     */
    public void setSafeGuardSwitch(int safeGuardSwitch) {
        this.safeGuardSwitch = safeGuardSwitch;
    }


    /**
     * @return riskLevel
     */
    public int getRiskLevel() {
        return riskLevel;
    }

    /**
     * 设置riskLevel
     *
     * @param riskLevel riskLevel
     */
    public void setRiskLevel(int riskLevel) {
        this.riskLevel = riskLevel;
    }

    /**
     * @return riskLabel
     */
    public List<String> getRiskLabel() {
        return riskLabel;
    }

    /**
     * 设置riskLabel
     *
     * @param riskLabel riskLabel
     */
    public void setRiskLabel(List<String> riskLabel) {
        this.riskLabel = riskLabel;
    }

    /**
     * @return channelPkg
     */
    public String getChannelPkg() {
        return channelPkg;
    }

    /**
     * 设置channelPkg
     *
     * @param channelPkg channelPkg
     */
    public void setChannelPkg(String channelPkg) {
        this.channelPkg = channelPkg;
    }

    /**
     * @return pkg
     */
    public String getPkg() {
        return pkg;
    }

    /**
     * 设置pkg
     *
     * @param pkg pkg
     */
    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    /**
     * Prints all eight tagged fields in tag order, quoting the String ones.
     */
    @Override
    public String toString() {
        return "RiskReqDto{" +
                "riskLabel=" + riskLabel +
                ", channelPkg='" + channelPkg + '\'' +
                ", pkg='" + pkg + '\'' +
                ", riskLevel=" + riskLevel +
                ", safeGuardSwitch=" + safeGuardSwitch +
                ", realPkgName='" + realPkgName + '\'' +
                ", realAppName='" + realAppName + '\'' +
                ", appOnline='" + appOnline + '\'' +
                '}';
    }
}
