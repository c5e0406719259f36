/*
 * Holds a configuration with a long id, lists of package names, brands and channel packages, two
 * int selectors, an effectType and a layerId, and two lists of long group ids. It carries no logic
 * or serialization tags. Each setter stores the passed reference and each getter returns it
 * unchanged.
 */
package com.heytap.cdo.security.domain;

import java.util.List;

public class RiskRemoveInstallConfig {

    /**
     * id is a long here while RiskAwarenessDto uses int, so values above Integer.MAX_VALUE
     * (2147483647) fit only in this class.
     */
    private long id;
    private List<String> pkgName;
    private List<String> brand;
    /**
     * channelSelect, appSelect, effectType and layerId default to 0 when unset, which reads the
     * same as an explicit 0.
     */
    private int channelSelect;
    private List<String> channelPkg;
    private int appSelect;
    private int effectType;
    private int layerId;
    /**
     * expGroupId and compareGroupId hold boxed Long values, so a list may contain null elements,
     * and unboxing one into a long throws NullPointerException.
     */
    private List<Long> expGroupId;
    private List<Long> compareGroupId;

    public int getAppSelect() {
        return appSelect;
    }

    public List<String> getBrand() {
        return brand;
    }

    public List<String> getChannelPkg() {
        return channelPkg;
    }

    public int getChannelSelect() {
        return channelSelect;
    }

    public List<Long> getCompareGroupId() {
        return compareGroupId;
    }

    public int getEffectType() {
        return effectType;
    }

    public List<Long> getExpGroupId() {
        return expGroupId;
    }

    public long getId() {
        return id;
    }

    public int getLayerId() {
        return layerId;
    }

    public List<String> getPkgName() {
        return pkgName;
    }

    public void setAppSelect(final int appSelect) {
        this.appSelect = appSelect;
    }

    public void setBrand(final List<String> brand) {
        this.brand = brand;
    }

    public void setChannelPkg(final List<String> channelPkg) {
        this.channelPkg = channelPkg;
    }

    public void setChannelSelect(final int channelSelect) {
        this.channelSelect = channelSelect;
    }

    public void setCompareGroupId(final List<Long> compareGroupId) {
        this.compareGroupId = compareGroupId;
    }

    public void setEffectType(final int effectType) {
        this.effectType = effectType;
    }

    public void setExpGroupId(final List<Long> expGroupId) {
        this.expGroupId = expGroupId;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setLayerId(final int layerId) {
        this.layerId = layerId;
    }

    public void setPkgName(final List<String> pkgName) {
        this.pkgName = pkgName;
    }

    @Override
    public String toString() {
        return "RiskRemoveInstallConfig{" +
                "pkgName=" + pkgName +
                ", brand=" + brand +
                ", channelSelect=" + channelSelect +
                ", channelPkg=" + channelPkg +
                ", appSelect=" + appSelect +
                ", effectType=" + effectType +
                ", layerId=" + layerId +
                ", expGroupId=" + expGroupId +
                ", compareGroupId=" + compareGroupId +
                '}';
    }
}
